/*
 * Shows and sends the messages of one chat conversation through the EaseMob chat manager. initData
 * works out the conversation id, topic id and title from the launching intent, then builds the
 * menu and the list adapter. onResume reloads the whole conversation into the adapter and
 * registers a listener that reloads it again on every event; onPause unregisters that listener.
 * Text typed in the box, and text returned by the plan, notification, order and examine forms, all
 * goes through sendText, which sends to the same conversation id and refreshes the list. chatType,
 * toChatUsername and topicid are set once in initData and read by every later handler.
 */
package com.zalroro.qyxh.ui.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMEventListener;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifierEvent;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.zalroro.netclient.RequestOpt;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.actionbar.QY_ActionBar;
import com.zalroro.qyxh.base.BaseActionBarActivity;
import com.zalroro.qyxh.cache.RequestManager;
import com.zalroro.qyxh.db.ContactManager;
import com.zalroro.qyxh.entity.ChatBean;
import com.zalroro.qyxh.entity.Em_Apns_Ext;
import com.zalroro.qyxh.entity.MyClubBean;
import com.zalroro.qyxh.entity.MyMeetBean;
import com.zalroro.qyxh.entity.MyThemeBean;
import com.zalroro.qyxh.entity.Result;
import com.zalroro.qyxh.entity.User;
import com.zalroro.qyxh.menu.ChatActivityMenu;
import com.zalroro.qyxh.task.ResponseHandler;
import com.zalroro.qyxh.ui.dialogs.ChatItemDialog;
import com.zalroro.qyxh.utils.CommonUtils;
import com.zalroro.qyxh.utils.IConstants;
import com.zalroro.qyxh.utils.UrlConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面
 * <p>
 * chatType: 1 单聊, 2 群聊, 3 话题, 4 会议, 5 社团. The target comes from "intent_bbsuserid" (a user
 * id, or a group id with chatType 2) or from "intent_object" (ChatBean, MyThemeBean, MyMeetBean or
 * MyClubBean). Every type other than 1 is a group conversation keyed by the chat group id.
 */
public class ChatActivity extends BaseActionBarActivity<QY_ActionBar> {

	private static final String TAG = ChatActivity.class.getSimpleName();

	// Request codes of the forms; BaseActivity uses 333, 334 and 1124-1126.
	private static final int REQUEST_CODE_PLAN = 11;
	private static final int REQUEST_CODE_NOTIFICATION = 12;
	private static final int REQUEST_CODE_ORDER = 13;
	private static final int REQUEST_CODE_EXAMINE = 14;

	private ListView lvMessages;
	private EditText etSend;
	private Button btnSend;
	private Button btnPlan, btnNotification, btnOrder, btnExamine;
	/**
	 * Container of the examine button; initData hides the whole container in group chats.
	 */
	private View llBtnExamine;

	/**
	 * Drop-down for the action bar's right button; setListener handles its item positions 0, 1 and
	 * 2.
	 */
	private ChatActivityMenu menu;
	/**
	 * Holds the list that refreshMessages takes from the conversation; it is created in initData,
	 * so refreshMessages must not run before initData.
	 */
	private MessageAdapter adapter;

	/** 对话类型 */
	private int chatType;
	/** 传入的对象，转给计划、通知、指令、审批界面 */
	private Serializable chatObject;
	/** 会话id：单聊为对方的用户id，其余为聊天群组id */
	private String toChatUsername;
	/** 话题id，群组详情和聊天文件使用 */
	private String topicid;
	/**
	 * Action bar title; stays null for a group opened by id alone, and the default chat title then
	 * remains.
	 */
	private String title;

	/**
	 * 新建群聊的聊天界面：群组id与话题id来自门户的答复
	 */
	public static Intent getGroupChatIntent(Context context, String name, String groupId, String topicid) {
		ChatBean chatBean = new ChatBean();
		chatBean.name = name;
		chatBean.bbsuserid = groupId;
		chatBean.topicid = topicid;
		// chatType is set both on the bean and as an extra; initData reads the type only from the
		// extra and takes the id, topic and name from the bean.
		chatBean.chatType = 2;
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra("chatType", 2);
		intent.putExtra("intent_object", chatBean);
		return intent;
	}

	@Override
	protected void onLoadActionBar() {
		QY_ActionBar actionBar = new QY_ActionBar(mContext);
		setActionBar(actionBar);
		actionBar.showActions(true, true, false, true);
		// The right slot shows the more icon, whose click opens the drop-down menu in setListener.
		actionBar.setBarViews(R.drawable.icon_back, R.string.title_chat, 0, R.drawable.more_actionbar);
	}

	@Override
	protected void onLoadContent() {
		setContentView(R.layout.activity_chat);
	}

	@Override
	protected void initViews() {
		lvMessages = (ListView) findViewById(R.id.list);
		etSend = (EditText) findViewById(R.id.et_sendmessage);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnPlan = (Button) findViewById(R.id.btn_plan);
		btnNotification = (Button) findViewById(R.id.btn_notification);
		btnOrder = (Button) findViewById(R.id.btn_order);
		btnExamine = (Button) findViewById(R.id.btn_examine);
		llBtnExamine = findViewById(R.id.ll_btn_examine_chat);
	}

	@Override
	protected void initData() {
		// Defaults to one-to-one when the extra is missing.
		chatType = getIntent().getIntExtra("chatType", 1);
		chatObject = getIntent().getSerializableExtra("intent_object");

		// Each bean type keeps its group id, topic id and title in fields of its own; the three
		// non-ChatBean types have their topic id converted to a String by concatenation.
		if (chatObject instanceof ChatBean) {
			ChatBean chatBean = (ChatBean) chatObject;
			toChatUsername = chatBean.bbsuserid;
			topicid = chatBean.topicid;
			title = chatBean.name;
		} else if (chatObject instanceof MyThemeBean) {
			MyThemeBean themeBean = (MyThemeBean) chatObject;
			toChatUsername = themeBean.imgrpid;
			topicid = themeBean.topicid + "";
			title = themeBean.dialoggrpname;
		} else if (chatObject instanceof MyMeetBean) {
			MyMeetBean meetBean = (MyMeetBean) chatObject;
			toChatUsername = meetBean.groupid_hx;
			topicid = meetBean.topicid + "";
			title = meetBean.columnname;
		} else if (chatObject instanceof MyClubBean) {
			MyClubBean clubBean = (MyClubBean) chatObject;
			toChatUsername = clubBean.groupid_hx;
			topicid = clubBean.topicid + "";
			title = clubBean.clubname;
		} else {
			// Without a bean only the id arrives, so topicid stays null here and is looked up from
			// the messages below.
			toChatUsername = getIntent().getStringExtra("intent_bbsuserid");
			if (chatType == 1) {
				User user = ContactManager.getInstance().getContact(toChatUsername);
				// Falls back to the raw id when the contact is unknown or has no nickname.
				title = user != null && !TextUtils.isEmpty(user.getNick()) ? user.getNick() : toChatUsername;
			}
		}
		if (chatType == 1) {
			// Chat user names are lower case, as the share page keys its conversations.
			toChatUsername = toChatUsername.toLowerCase();
		}
		if (TextUtils.isEmpty(topicid)) {
			// A notice click brings only the id: the topic comes with the messages' push attribute.
			topicid = getTopicidOfMessages();
		}
		// The server red point is cleared only when a topic is known; otherwise no request is
		// sent.
		if (!TextUtils.isEmpty(topicid)) {
			clearRedPoint();
		}

		if (!TextUtils.isEmpty(title)) {
			getQYActionBar().setTitle(title);
		}
		// Both examine forms refuse groups, so the button is offered in one-to-one chats only.
		llBtnExamine.setVisibility(chatType == 1 ? View.VISIBLE : View.GONE);

		// The second argument tells the menu whether this is a group conversation, which is true
		// for every type but 1.
		menu = new ChatActivityMenu(mContext, chatType != 1);

		// The adapter is created only after toChatUsername is final, because refreshMessages reads
		// the conversation by that id.
		adapter = new MessageAdapter();
		lvMessages.setAdapter(adapter);
	}

	/**
	 * 会话中最近一条带em_apns_ext的消息的话题id，没有时为null
	 */
	private String getTopicidOfMessages() {
		// Walks from the newest message back, so the latest push attribute wins; with three
		// messages it checks index 2, then 1, then 0.
		List<EMMessage> messages = EMChatManager.getInstance().getConversation(toChatUsername).getAllMessages();
		for (int i = messages.size() - 1; i >= 0; i--) {
			try {
				// A message without the attribute throws and the loop moves on to the next older
				// one; an attribute that is present is parsed as JSON into Em_Apns_Ext.
				Em_Apns_Ext ext = new Gson().fromJson(messages.get(i).getStringAttribute(IConstants.EM_APNS_EXT), Em_Apns_Ext.class);
				if (ext != null && !TextUtils.isEmpty(ext.topicid)) {
					return ext.topicid;
				}
			} catch (EaseMobException e) {
				// This message has no push attribute.
			}
		}
		return null;
	}

	/**
	 * 清除小红点：会话已读
	 */
	private void clearRedPoint() {
		// Asynchronous request to the red point url of topicid; this screen neither waits for nor
		// uses its result.
		RequestManager.getInstance(mContext).getNetClient()
				.executeAsync(new ResponseHandler(mContext, UrlConstants.getDeleteChatRedPointUrl(topicid), new RequestOpt()) {
					@Override
					protected void initRequestOpt() {
						super.initRequestOpt();
						// Sends the request as PUT rather than the handler's default type.
						setHttpRequestType(RequestOpt.HTTP_REQUEST_TYPE_PUT);
					}
				});
	}

	/** 新消息到达时刷新列表 */
	private EMEventListener eventListener = new EMEventListener() {
		@Override
		public void onEvent(EMNotifierEvent event) {
			// Reloads the whole conversation on any event; nothing here filters events by
			// conversation.
			refreshMessages();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads first so messages that arrived while paused appear, then starts listening for
		// new ones.
		refreshMessages();
		EMChatManager.getInstance().registerEventListener(eventListener);
	}

	@Override
	protected void onPause() {
		// Unregisters before super, so no event refreshes the list after the screen leaves the
		// foreground.
		EMChatManager.getInstance().unregisterEventListener(eventListener);
		super.onPause();
	}

	@Override
	protected void setListener() {
		final QY_ActionBar actionBar = getQYActionBar();
		actionBar.setOnLeftMenuClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionBar.setOnRightMenuClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.showAsDropDown(actionBar.getRightBtn());
			}
		});
		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				menu.dismiss();
				// Positions follow the menu's item order: 0 details, 1 clear history, 2 chat
				// files.
				switch (position) {
				case 0:
					// 成员资料或群组详情
					if (chatType == 1) {
						Intent intent = new Intent(mContext, PersonalSpaceActivity.class);
						intent.putExtra("intent_bbsuserid", toChatUsername);
						openActivity(intent);
					} else {
						Intent intent = new Intent(mContext, GroupDetailActivity.class);
						// Group details take the topic id as the intent action and the chat type
						// as an int extra.
						intent.setAction(topicid);
						intent.putExtra("intent_int", chatType);
						openActivity(intent);
					}
					break;
				case 1:
					// 清空聊天记录
					EMChatManager.getInstance().clearConversation(toChatUsername);
					// Reloads so the emptied conversation shows at once.
					refreshMessages();
					break;
				case 2:
					// 聊天文件
					Intent intent = new Intent(mContext, JS_SelectUserActivity.class);
					intent.setAction(JS_SelectUserActivity.ACTION_CHAT_FILES);
					// Chat files are keyed by topic id, which is passed under the user-id extra
					// name.
					intent.putExtra("intent_bbsuserid", topicid);
					openActivity(intent);
					break;
				default:
					break;
				}
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText(etSend.getText().toString());
				// The box is cleared even when sendText drops empty text.
				etSend.setText("");
			}
		});

		btnPlan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// null is passed because only the examine form receives a company list.
				startForm(SendPlanActivity.class, REQUEST_CODE_PLAN, null);
			}
		});
		btnNotification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startForm(SendNotificationActivity.class, REQUEST_CODE_NOTIFICATION, null);
			}
		});
		btnOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startForm(SendOrderActivity.class, REQUEST_CODE_ORDER, null);
			}
		});
		btnExamine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The examine form lists the companies it can be sent to, so they are fetched first.
				showProgressDialog(getString(R.string.progress_waiting));
				RequestManager.getInstance(mContext).getNetClient()
						.executeAsync(new ResponseHandler(mContext, UrlConstants.HTTP_REST_ENTLIST, new RequestOpt()) {
							@Override
							protected void onStatusSuccess(Result result) {
								// The server's data goes to the form as the entDoclist extra.
								startForm(SendNewExamineActivity.class, REQUEST_CODE_EXAMINE, result.getData());
							}
						});
			}
		});

		lvMessages.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				EMMessage message = adapter.getItem(position);
				// Only text messages have a long-press menu; returning false leaves the long press
				// on other types unhandled.
				if (message.getType() != EMMessage.Type.TXT) {
					return false;
				}
				showItemDialog(message);
				return true;
			}
		});

		lvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any tap on the list closes the keyboard, but only file rows open something.
				hideSoftKeyboard();
				EMMessage message = adapter.getItem(position);
				// 文件消息：下载并打开
				if (message.getType() == EMMessage.Type.FILE) {
					Intent intent = new Intent(mContext, ShowNormalFileActivity.class);
					// The whole file body is passed to the viewer.
					intent.putExtra("msgbody", (FileMessageBody) message.getBody());
					openActivity(intent);
				}
			}
		});
	}

	/**
	 * 文字消息的长按菜单：复制、删除、转发
	 */
	private void showItemDialog(final EMMessage message) {
		// The text is read once, before the dialog shows, and all three choices use it.
		final String content = ((TextMessageBody) message.getBody()).getMessage();
		final ChatItemDialog dialog = new ChatItemDialog(mContext);
		dialog.show();
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// Positions follow the dialog's items: 0 copy, 1 delete, 2 forward.
				switch (position) {
				case 0:
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					// The text serves as both the clip label and the clip content.
					clipboard.setPrimaryClip(ClipData.newPlainText(content, content));
					break;
				case 1:
					// Removes the message from the local conversation by its id, then reloads the
					// list.
					EMChatManager.getInstance().getConversation(toChatUsername).removeMessage(message.getMsgId());
					refreshMessages();
					break;
				case 2:
					Intent intent = new Intent(mContext, JS_SelectUserActivity.class);
					intent.setAction(JS_SelectUserActivity.ACTION_SHARE_FRIENDS);
					// Forwarding passes only the text, not the message itself.
					intent.putExtra("intent_share_content", content);
					openActivity(intent);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Starts a form for a result with the conversation id as the action and this chat's extras.
	 */
	private void startForm(Class<?> clazz, int requestCode, String entDoclist) {
		Intent intent = new Intent(mContext, clazz);
		intent.setAction(toChatUsername);
		intent.putExtra("chatType", chatType);
		// A chat opened by id alone has no bean, so the form then gets only the action and
		// chatType.
		if (chatObject != null) {
			intent.putExtra("intent_object", chatObject);
		}
		if (entDoclist != null) {
			intent.putExtra("entDoclist", entDoclist);
		}
		// The result comes back in onActivityResult under requestCode.
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled form, or one that returns no data, sends nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// 计划、通知、指令、审批发出后，把返回的内容发到会话中
		switch (requestCode) {
		case REQUEST_CODE_PLAN:
			// A missing extra gives null, which sendText drops as empty.
			sendText(data.getStringExtra(SendPlanActivity.INTENT_DATA_PLAN));
			break;
		case REQUEST_CODE_NOTIFICATION:
			sendText(data.getStringExtra(SendNotificationActivity.INTENT_DATA_NOTIFICATION));
			break;
		case REQUEST_CODE_ORDER:
			sendText(data.getStringExtra(SendOrderActivity.INTENT_DATA_ORDER));
			break;
		case REQUEST_CODE_EXAMINE:
			sendText(data.getStringExtra(SendNewExamineActivity.INTENT_DATA_EXAMINE));
			break;
		default:
			break;
		}
	}

	/**
	 * 发送文本消息，内容为空时不发送
	 */
	private void sendText(String content) {
		if (TextUtils.isEmpty(content)) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// Every type but 1 goes to a group; one-to-one keeps the message's default chat type.
		if (chatType != 1) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		// The recipient is the user id for one-to-one chats and the group id otherwise.
		message.setReceipt(toChatUsername);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String error) {
				// The toast is posted to the UI thread from inside the send callback.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, R.string.send_fail, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		// The message is in the conversation as soon as it is sent, whatever the outcome.
		refreshMessages();
	}

	private void refreshMessages() {
		// Takes the conversation's full list on each call, so the adapter mirrors the chat
		// manager's current state.
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter.setMessages(conversation.getAllMessages());
		// Scrolls to the newest row: with 5 messages the selection goes to index 4.
		lvMessages.setSelection(adapter.getCount() - 1);
	}

	/**
	 * 消息列表：文字和文件消息，发出的和收到的各用一种行布局
	 */
	class MessageAdapter extends BaseAdapter {

		/**
		 * Four row types, one for each direction and kind; getViewTypeCount returns this count so
		 * ListView recycles only rows with the same layout.
		 */
		private static final int TYPE_SENT_TXT = 0;
		private static final int TYPE_RECEIVED_TXT = 1;
		private static final int TYPE_SENT_FILE = 2;
		private static final int TYPE_RECEIVED_FILE = 3;

		/**
		 * Starts empty so getCount works before the first refresh.
		 */
		private List<EMMessage> messages = new ArrayList<EMMessage>();

		public void setMessages(List<EMMessage> messages) {
			// The given list reference is kept; no copy is made here.
			this.messages = messages;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			EMMessage message = getItem(position);
			// Anything that is not a file, including pictures and voice, uses the text row types.
			boolean sent = message.direct == EMMessage.Direct.SEND;
			if (message.getType() == EMMessage.Type.FILE) {
				return sent ? TYPE_SENT_FILE : TYPE_RECEIVED_FILE;
			}
			return sent ? TYPE_SENT_TXT : TYPE_RECEIVED_TXT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			int type = getItemViewType(position);
			// A recycled view always has this row's type because getItemViewType separates them,
			// so the layout is chosen only when inflating.
			if (convertView == null) {
				int layout;
				switch (type) {
				case TYPE_SENT_FILE:
					layout = R.layout.hx_row_sent_file;
					break;
				case TYPE_RECEIVED_FILE:
					layout = R.layout.hx_row_received_file;
					break;
				case TYPE_RECEIVED_TXT:
					layout = R.layout.hx_row_received_message;
					break;
				default:
					layout = R.layout.hx_row_sent_message;
					break;
				}
				convertView = View.inflate(mContext, layout, null);
			}
			// Only received rows show the sender id.
			if (type == TYPE_RECEIVED_TXT || type == TYPE_RECEIVED_FILE) {
				((TextView) convertView.findViewById(R.id.tv_userid)).setText(message.getFrom());
			}
			if (type == TYPE_SENT_FILE || type == TYPE_RECEIVED_FILE) {
				((TextView) convertView.findViewById(R.id.tv_file_name))
						.setText(((FileMessageBody) message.getBody()).getFileName());
			} else if (message.getBody() instanceof TextMessageBody) {
				((TextView) convertView.findViewById(R.id.tv_chatcontent))
						.setText(((TextMessageBody) message.getBody()).getMessage());
			} else {
				// Pictures, voice and locations are not shown here; their digest stands in.
				((TextView) convertView.findViewById(R.id.tv_chatcontent))
						.setText(CommonUtils.getMessageDigest(message, mContext));
			}
			return convertView;
		}
	}
}
