/*
 * Extends the chat SDK helper with app behavior. It applies the application's sound and vibrate
 * settings, supplies the model, and caches contacts, bbsuserid and the grade image from the model.
 * It also builds notification text and click intents. Each new-message notification reports the
 * message to the app server with a PUT and shows the sender nickname taken from the message's
 * "em_apns_ext" attribute. A notification click targets MainActivity and schedules a handler that
 * switches it to the message tab, retrying every two seconds until the activity exists.
 */
package com.zalroro.qyxh.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.zalroro.netclient.RequestOpt;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.app.QY_Application;
import com.zalroro.qyxh.cache.RequestManager;
import com.zalroro.qyxh.entity.Em_Apns_Ext;
import com.zalroro.qyxh.entity.Result;
import com.zalroro.qyxh.entity.User;
import com.zalroro.qyxh.model.HXSDKModel;
import com.zalroro.qyxh.model.QY_HXSDKModel;
import com.zalroro.qyxh.task.ResponseHandler;
import com.zalroro.qyxh.ui.activities.MainActivity;
import com.zalroro.qyxh.utils.CommonUtils;
import com.zalroro.qyxh.utils.UrlConstants;

import java.util.Map;

public class QY_HXSDKHelper extends HXSDKHelper{
	
	/**
	 * Loaded lazily from the model; setContactList replaces it directly.
	 */
	private Map<String, User> contactList;
	private String bbsuserid;
	private String gradeImg;
	
	@Override
	protected void initHXOptions() {
		super.initHXOptions();
		EMChatOptions chatOption = EMChatManager.getInstance().getChatOptions();
		// appContext is cast to QY_Application, so the helper must be set up with that
		// application.
		chatOption.setNotifyBySoundAndVibrate(((QY_Application)appContext).getNotifyBySoundAndVibrate());
		chatOption.setNoticeBySound(((QY_Application)appContext).getNoticeBySound());
		chatOption.setNoticedByVibrate(((QY_Application)appContext).getNoticedByVibrate());
	}

	@Override
	protected HXSDKModel createModel() {
		return new QY_HXSDKModel(appContext);
	}	
	
	/**
	 * 获取内存中好友user list
	 */
	public Map<String, User> getContactList() {
		// Loads only once a chat id exists and nothing is cached. Later calls return the cached
		// map, and before a chat id exists the result is null unless set.
		if (getHXId() != null && contactList == null) {
			contactList = ((QY_HXSDKModel)getModel()).getContactList();
		}
		return contactList;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}
	
	/**
	 * Ignores the message content; any message, here 1126, triggers the tab switch. The Handler is
	 * bound to the Looper of the thread that builds the helper.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Looks MainActivity up by simple class name among the application's registered
			// activities.
			MainActivity activity = (MainActivity) QY_Application.getInstance().findActivity(MainActivity.class.getSimpleName());
			if (activity != null) {
				//right now,just show the message fragment
				activity.setCheckedShow(true);
				// Position 1 is the message tab in FragmentController.
				activity.getController().show(1);
				activity.setBottombarChecked(2);
				return false;
			}
			// Not found yet: posts itself again after 2000 ms, with no limit, until MainActivity
			// appears.
			handler.sendEmptyMessageDelayed(1126, 2000);
			return false;
		}
	});
	
	/**
	 * 新消息：取推送附带参数（em_apns_ext），请求新消息接口，门户答复后运行onReported（可为null）
	 *
	 * @return 附带参数，供通知栏显示发送者昵称
	 */
	public static Em_Apns_Ext reportNewMessage(final Context appContext, EMMessage message, final Runnable onReported) {
        	//generate apns ext
        	Em_Apns_Ext em_apns_ext = new Em_Apns_Ext();
        	// A missing attribute throws, leaving the default Em_Apns_Ext. A null attribute makes
        	// Gson return null, so the URL step below fails, its catch prints the error, and null
        	// is returned.
        	String em_apns_ext_json = null;
        	try {
        		em_apns_ext_json = message.getStringAttribute("em_apns_ext");
					em_apns_ext = new Gson().fromJson(em_apns_ext_json, Em_Apns_Ext.class);
				} catch (EaseMobException e1) {
					e1.printStackTrace();
				}
        	
        	//请求新消息接口
        	try {
        		// Built from the message id and topicid. Any exception here is only printed and
        		// the parsed ext is still returned.
        		String url = UrlConstants.getQYNewMessageUrl(message.getMsgId(), em_apns_ext.topicid);
					RequestManager
				    .getInstance(appContext)
				    .getNetClient()
				    .executeAsync(
				    		new ResponseHandler(appContext, url
				    				, new RequestOpt()){

				    			@Override
				    			protected void initRequestOpt() {
				    				super.initRequestOpt();
				    				// Switches this request to PUT.
				    				this.setHttpRequestType(RequestOpt.HTTP_REQUEST_TYPE_PUT);
				    			}

				    			@Override
				    			protected void onStatusSuccess(Result result) {
				    				super.onStatusSuccess(result);
				    				if (onReported != null) {
				    					onReported.run();
				    				}
				    			}

								@Override
								protected void onFailed(String errorMessage) {
									super.onFailed(errorMessage);
								}
				    });
				} catch (Exception e) {
					e.printStackTrace();
				}
        	
        return em_apns_ext;
	}

	@Override
    protected OnMessageNotifyListener getMessageNotifyListener() {
        return new OnMessageNotifyListener() {
            
            @Override
            public String onNewMessageNotify(EMMessage message) {
            	// Every notified message also triggers a server report, with no follow-up action.
            	Em_Apns_Ext em_apns_ext = reportNewMessage(appContext, message, null);

                String ticker = CommonUtils.getMessageDigest(message, appContext);
                String st = appContext.getResources().getString(R.string.expression);
                if(message.getType() == EMMessage.Type.TXT){
                    // Bracketed tokens of 2 or 3 characters become the expression text, e.g. "ok
                    // [abc]" becomes "ok " plus that string.
                    ticker = ticker.replaceAll("\\[.{2,3}\\]", st);
                }
                message.getChatType();
                
                // Uses the nickname when present, else the sender id, e.g. "Lily: hello".
                return (em_apns_ext != null && !TextUtils.isEmpty(em_apns_ext.fromnick) ? em_apns_ext.fromnick : message.getFrom()) + ": " + ticker;
            }
            
            @Override
            public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum) {
                return null;
            }
            
            @Override
            public String onSetNotificationTitle(EMMessage message) {
                //修改标题
                //这里使用默认
                return null;
            }
            
            @Override
            public int onSetSmallIcon(EMMessage message) {
                //设置小图标，这里为默认
                return 0;
            }
        };
    }
	
	@Override
    protected OnNotificationClickListener getNotificationClickListener() {
        return new OnNotificationClickListener() {
            @Override
            public Intent onNotificationClick(EMMessage message) {
                // Single chats carry chatType 1 with the sender id; anything else carries chatType
                // 2 with the group id.
                Intent intent = new Intent(appContext, MainActivity.class);
                EMMessage.ChatType chatType = message.getChatType();
                if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
                    intent.putExtra("chatType", 1);
                    intent.putExtra("intent_bbsuserid", message.getFrom());
                } else { // 群聊信息
                    // message.getTo()为群聊id
                    intent.putExtra("intent_bbsuserid", message.getTo());
                    intent.putExtra("chatType", 2);
                }
                // The tab switch is scheduled 1000 ms after the click, separate from the Intent
                // returned.
                handler.sendEmptyMessageDelayed(1126, 1000);
                return intent;
            }
        };
    }
	
	//获取声音和震动的状态
	public boolean getNotifyBySoundAndVibrate(String key) {
		// Sound and vibrate settings are read and written through the model by key each time,
		// without caching.
		return hxModel.getSettingMsgNotification(key);
	}
	
	public void setNotifyBySoundAndVibrate(String key, boolean enabled) {
		hxModel.setSettingMsgNotification(key, enabled);
	}
	//声音
	public boolean getNoticeBySound(String key) {
		return hxModel.getSettingMsgSound(key);
	}
	
	public void setNoticeBySound(String key, boolean enabled) {
		hxModel.setSettingMsgSound(key, enabled);
	}
	//震动
	public boolean getNoticedByVibrate(String key) {
		return hxModel.getSettingMsgVibrate(key);
	}
	
	public void setNoticedByVibrate(String key, boolean enabled) {
		hxModel.setSettingMsgVibrate(key, enabled);
	}


	public String getBbsuserid() {
		// Read from the model on first use; while the stored value is null, every call reads
		// again.
		if (bbsuserid == null) {
			bbsuserid = hxModel.getBbsuserid();
		}
		return bbsuserid;
	}

	public void setBbsuserid(String bbsuserid) {
		// Null is ignored. The memory copy changes only when the model reports a successful save,
		// so cache and store stay in step.
		if (null == bbsuserid) {
			return;
		}
		if (hxModel.saveBbsuserid(bbsuserid)) {
			this.bbsuserid = bbsuserid;
		}
	}

	public String getGradeImg() {
		if (gradeImg == null) {
			gradeImg = hxModel.getGradeImg();
		}
		return gradeImg;
	}

	public void setGradeImg(String gradeImg) {
		// Same rule as setBbsuserid: null is ignored and the cache follows a successful save only.
		if (null == gradeImg) {
			return;
		}
		if (hxModel.saveGradeImg(gradeImg)) {
			this.gradeImg = gradeImg;
		}
	}
}
