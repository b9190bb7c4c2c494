/*
 * Shows the subject group chats fetched from the server with a POST request, lets the user narrow
 * them with a search box, and opens a chat screen for the tapped row. initData builds the
 * ListView's adapter over an empty list and then starts the fetch. When the response arrives, the
 * parsed list is wrapped in a new SubjectChatAdapter, which replaces the old one on the ListView.
 * The search box drives that adapter's filter. The filter searches a snapshot of all rows and
 * rewrites the adapter's live list with the matches.
 */
package com.zalroro.qyxh.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalroro.netclient.RequestOpt;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.actionbar.QY_ActionBar;
import com.zalroro.qyxh.base.BaseActionBarActivity;
import com.zalroro.qyxh.base.BaseAdapter;
import com.zalroro.qyxh.cache.RequestManager;
import com.zalroro.qyxh.entity.MyThemeBean;
import com.zalroro.qyxh.entity.Result;
import com.zalroro.qyxh.task.ResponseHandler;
import com.zalroro.qyxh.utils.LogUtil;
import com.zalroro.qyxh.utils.UrlConstants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgSubjectActivity extends BaseActionBarActivity<QY_ActionBar> {
	private final static String TAG = MsgSubjectActivity.class.getSimpleName();

	private ListView mLvGroupChats;
	private List<MyThemeBean> mGroupList;
	private SubjectChatAdapter mSubjectChatAdapter;

	private ImageButton mIbClearSearch;
	private EditText mEtSearch;

	@Override
	protected void onLoadActionBar() {
		QY_ActionBar actionBar = new QY_ActionBar(mContext);
		setActionBar(actionBar);
		actionBar.showActions(true, true, false, false);
		actionBar.setBarViews(R.drawable.icon_back, R.string.type_subject, 0, 0);
	}

	@Override
	protected void onLoadContent() {
		setContentView(R.layout.activity_subject);
	}

	@Override
	protected void initViews() {
		mLvGroupChats = (ListView) findViewById(R.id.id_lv_group_subject);

		mIbClearSearch = (ImageButton) findViewById(R.id.ib_search_clear);
		mEtSearch = (EditText) findViewById(R.id.et_search_input);
	}

	@Override
	protected void initData() {
		mGroupList = new ArrayList<MyThemeBean>();
		// The adapter is built over this empty list before the fetch, so the ListView has an
		// adapter from the start.
		BaseAdapter.AdapterData<MyThemeBean> adapterData = new BaseAdapter.AdapterData<MyThemeBean>(mGroupList);
		mSubjectChatAdapter = new SubjectChatAdapter(mContext, adapterData);
		mLvGroupChats.setAdapter(mSubjectChatAdapter);
		getSubjects();
	}

	private void getSubjects() {
		// Clears the shown rows and posts to the subjects URL; the callback parses the "mytheme"
		// field of the response's data into a fresh list and installs a new adapter over it, so
		// both mGroupList and mSubjectChatAdapter point to new objects afterwards.
		mGroupList.clear();

		String url = UrlConstants.getSubjectsFromQYUrl();
		RequestOpt requestOpt = new RequestOpt();
		RequestManager.getInstance(mContext).getNetClient().executeAsync(new ResponseHandler(mContext, url, requestOpt) {
			@Override
			protected void initRequestOpt() {
				super.initRequestOpt();
				// The base setup runs first, then the request type is switched to POST.
				setHttpRequestType(RequestOpt.HTTP_REQUEST_TYPE_POST);
			}

			@Override
			protected void onStatusSuccess(Result result) {
				super.onStatusSuccess(result);
				String data = result.getData();
				if (result != null && !TextUtils.isEmpty(data)) {
					try {
						JSONObject jsonObject = new JSONObject(data);
						Type type = new TypeToken<List<MyThemeBean>>() {
						}.getType();
						// getString yields the field's JSON text; the TypeToken keeps the
						// List<MyThemeBean> element type for Gson, which a plain class literal
						// would lose.
						mGroupList = new Gson().fromJson(jsonObject.getString("mytheme"), type);

						// A new adapter rather than an update of the old one means its
						// copyGroupList snapshot, and any filter created from it later, start from
						// the fetched rows.
						mSubjectChatAdapter = new SubjectChatAdapter(MsgSubjectActivity.this.mContext,
								new BaseAdapter.AdapterData<MyThemeBean>(mGroupList));
						mLvGroupChats.setAdapter(mSubjectChatAdapter);
					} catch (JSONException e) {
						// A malformed payload only prints the stack trace, and the list stays as
						// it was.
						e.printStackTrace();
					}
				}
			}
		});

		// notifyDataSetChanged also resyncs the adapter's search snapshot here, because
		// notifyByFilter is false outside publishResults.
		mSubjectChatAdapter.getData().setData(mGroupList);
		mSubjectChatAdapter.notifyDataSetChanged();
	}

	@Override
	protected void setListener() {
		QY_ActionBar actionBar = getQYActionBar();

		actionBar.setOnLeftMenuClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// 专题的右边按钮不响应点击
		actionBar.setOnRightMenuClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// Any touch on the list hides the soft keyboard; returning false leaves the event to the
		// ListView, so scrolling and item clicks still work.
		mLvGroupChats.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();
				return false;
			}
		});

		mLvGroupChats.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(mContext, ChatActivity.class);
				intent.putExtra("chatType", 3);
				// The row is read from the adapter's current, possibly filtered, list, so position
				// matches the row the user sees.
				intent.putExtra("intent_object", mSubjectChatAdapter.getData().get(position));
				openActivity(intent);
			}
		});

		// 搜索框文本事件监听
		mEtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke refilters; the clear button shows only while the box holds text.
				mSubjectChatAdapter.getSearchFilter().filter(s);
				if (s.length() > 0) {
					mIbClearSearch.setVisibility(View.VISIBLE);
				} else {
					mIbClearSearch.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		//清空当前输入的内容 
		mIbClearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with an empty query, which restores every
				// row and hides this button.
				mEtSearch.getText().clear();

				hideSoftKeyboard();
			}
		});
	}

	/**
	 * groupList is the live list that the rows are drawn from and that the filter rewrites;
	 * copyGroupList holds all rows, taken at construction and after each notifyDataSetChanged that
	 * does not come from the filter.
	 */
	class SubjectChatAdapter extends BaseAdapter<MyThemeBean> {

		private List<MyThemeBean> groupList;

		private Gson gson;
		private List<MyThemeBean> copyGroupList;
		private boolean notifyByFilter;
		private SearchFilter searchFilter;

		public SubjectChatAdapter(Context context, AdapterData<MyThemeBean> data) {
			super(context, data);

			// groupList is the list held by the AdapterData; the filter clears and refills it in
			// place rather than replacing it.
			groupList = (List<MyThemeBean>) data.getData();

			// A separate copy, so emptying groupList during a filter does not shrink the set that
			// later queries search.
			copyGroupList = new ArrayList<MyThemeBean>();
			copyGroupList.addAll(groupList);

			gson = new Gson();
		}

		@Override
		protected boolean isReuse() {
			return true;
		}

		@Override
		protected int getLayout() {
			return R.layout.adapter_subject;
		}

		@Override
		protected ViewHolder getHolder() {
			return new SubjectHolder();
		}

		@Override
		protected void initViews(ViewHolder vhHolder, int position, View contentView) {
			SubjectHolder holder = (SubjectHolder) vhHolder;
			holder.ivAvatarSubject = (ImageView) contentView.findViewById(R.id.id_avatar_subject);
			holder.tvSubjectName = (TextView) contentView.findViewById(R.id.id_value_subject_name);
			holder.tvSubjectCreator = (TextView) contentView.findViewById(R.id.id_value_subject_creator);
			holder.tvMsgCount = (TextView) contentView.findViewById(R.id.id_msg_count_subject);
			holder.tvMsgUnreadCount = (TextView) contentView.findViewById(R.id.id_tv_unread_count_subject);
			holder.tvCreateTime = (TextView) contentView.findViewById(R.id.id_date_time_subject);
		}

		@Override
		protected void initData(ViewHolder vhHolder, int position, View contentView) {
			MyThemeBean groupChat = getData().get(position);
			SubjectHolder holder = (SubjectHolder) vhHolder;

			// 设置名称
			holder.tvSubjectName.setText(groupChat.dialoggrpname);
			holder.tvSubjectCreator.setText(groupChat.bbsuserid);
			holder.tvCreateTime.setText(groupChat.createtime);

			// 设置未读消息数量
			int unreadCount = groupChat.typenews > 99 ? 99 : groupChat.typenews;
			holder.tvMsgUnreadCount.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);
			holder.tvMsgUnreadCount.setText(unreadCount + "");
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();

			// During publishResults notifyByFilter is true, so the filtered rows do not overwrite
			// the full snapshot; any other call copies groupList into it.
			if (!notifyByFilter) {
				copyGroupList.clear();
				copyGroupList.addAll(groupList);
			}
		}

		public Filter getSearchFilter() {
			if (searchFilter == null) {
				// Created once and bound to copyGroupList, the unfiltered rows, so a query searches them all.
				searchFilter = new SearchFilter(copyGroupList);
			}
			return searchFilter;
		}

		/**
		 * Keeps a row when its dialoggrpname starts with the query, or when any space-separated
		 * word in it does; matching is case-sensitive. Filter runs performFiltering on a worker
		 * thread and publishResults on the UI thread.
		 */
		private class SearchFilter extends Filter {

			List<MyThemeBean> mOriginalList = null;

			public SearchFilter(List<MyThemeBean> myList) {
				this.mOriginalList = myList;
			}

			@Override
			protected synchronized FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();

				if (mOriginalList == null) {
					mOriginalList = new ArrayList<MyThemeBean>();
				}
				LogUtil.debug(TAG, "contacts original size: " + mOriginalList.size());
				LogUtil.debug(TAG, "contacts copy size: " + copyGroupList.size());

				// An empty query returns the snapshot itself, so publishResults copies every row
				// back into groupList.
				if (prefix == null || prefix.length() == 0) {
					results.values = copyGroupList;
					results.count = copyGroupList.size();
				} else {
					String prefixString = prefix.toString();

					final int count = mOriginalList.size();
					// 新建搜索结果数组列表
					final ArrayList<MyThemeBean> newValues = new ArrayList<MyThemeBean>();

					for (int i = 0; i < count; i++) {
						final MyThemeBean groupChat = mOriginalList.get(i);
						final String name = groupChat.dialoggrpname;

						// Example: for the name "Art Club" and the query "Cl", the whole-name
						// check fails, the split gives ["Art", "Club"], and "Club" matches; the
						// break adds the row only once.
						if (name.startsWith(prefixString)) {
							newValues.add(groupChat);
						} else {
							final String[] words = name.split("[ ]+");
							final int wordCount = words.length;

							for (int k = 0; k < wordCount; k++) {
								if (words[k].startsWith(prefixString)) {
									newValues.add(groupChat);
									break;
								}
							}
						}
					}

					results.values = newValues;
					results.count = newValues.size();
				}

				LogUtil.debug(TAG, "contacts filter results size: " + results.count);

				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
				// The live list is emptied and refilled with the matches, so the adapter shows
				// them without a new data object.
				groupList.clear();
				groupList.addAll((List<MyThemeBean>) results.values);
				LogUtil.debug(TAG, "publish contacts filter results size: " + results.count);

				// notifyByFilter is raised only around this call so the snapshot keeps all rows;
				// with no matches the adapter is invalidated instead of notified.
				if (results.count > 0) {
					notifyByFilter = true;
					SubjectChatAdapter.this.notifyDataSetChanged();
					notifyByFilter = false;
				} else {
					notifyDataSetInvalidated();
				}
			}
		}

		class SubjectHolder extends ViewHolder {
			ImageView ivAvatarSubject;
			TextView tvSubjectName;
			TextView tvSubjectCreator;
			TextView tvMsgCount;
			TextView tvMsgUnreadCount;
			TextView tvCreateTime;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
