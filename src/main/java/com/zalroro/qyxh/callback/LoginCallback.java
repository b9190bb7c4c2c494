/*
 * Handles the result of a chat-server login. On success it loads contacts from the app's own
 * server and adds three fixed entries. It then stores them in the application and the local
 * database and, if the chat client reports being logged in, fetches group details and loads
 * conversations. On error it shows a toast on the UI thread. Contact JSON has two sections, each a
 * list of users whose fields arrive as arrays of marked items. These become User objects keyed by
 * chat username, and each gets an index letter. The contact request is started asynchronously, so
 * the group fetch and conversation load can begin before any contacts arrive.
 */
package com.zalroro.qyxh.callback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.HanziToPinyin;
import com.google.gson.Gson;
import com.zalroro.common.util.StringUtils;
import com.zalroro.netclient.RequestOpt;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.app.QY_Application;
import com.zalroro.qyxh.cache.RequestManager;
import com.zalroro.qyxh.db.UserDao;
import com.zalroro.qyxh.entity.Result;
import com.zalroro.qyxh.entity.User;
import com.zalroro.qyxh.entity.contact.ContactItem;
import com.zalroro.qyxh.task.ResponseHandler;
import com.zalroro.qyxh.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the chat login name and password passed in. onSuccess syncs contacts, groups and
 * conversations; the hooks onPrepareLogin and onProgress do nothing here.
 */
public class LoginCallback implements EMCallBack {
	
	/**
	 * Log tag used when printing the raw contact JSON.
	 */
	private static final String TAG = LoginCallback.class.getSimpleName();
	
	/**
	 * The Activity serves both as Context and as the way onto the UI thread for toasts and the
	 * contact request.
	 */
	private Activity mContext;
	private Gson gson;
	/**
	 * Kept only for the getters; nothing in this class reads them.
	 */
	private String usernameHX, pwdHX;
	
	public LoginCallback(Activity context, String username, String pwd) {
		mContext = context;
		gson = new Gson();
		usernameHX = username;
		pwdHX = pwd;
	}

	public void onPrepareLogin() {
	}

	public void onSuccess() {
		processContactsAndGroupsAndConversations();
	}

	public void onProgress(int progress, String status) {
	}

	/**
	 * The code and message are ignored. Toasts need the UI thread, so the toast is posted through
	 * the activity.
	 */
	public void onError(final int code, String message) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, R.string.falied_login_hx, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public String getUsernameHX() {
		return usernameHX;
	}
	
	public String getPwdHX() {
		return pwdHX;
	}

	@SuppressWarnings("deprecation")
	private void processContactsAndGroupsAndConversations() {
		// Final so the inner callback can fill it. The contact response first replaces its
		// contents, then the three fixed entries are added on top.
		final Map<String, User> userMap = new HashMap<String, User>();
		
        // 获取好友列表
		getUsersFromQYServer(userMap, new ContactListCallBack() {
			@Override
			public void onSuccess() {
		        //save contact list
				User newFriends = new User();
		        // Fixed entries use reserved usernames as keys, so a server contact with the same
		        // username would be replaced here. The "↑" header sets them apart from the letter
		        // and "#" headers of real contacts.
		        newFriends.setUsername("contact_checkin_phonebook");
		        String strChat = mContext.getString(R.string.header_check_in_contact);
		        newFriends.setNick(strChat);
		        newFriends.setHeader("↑");
		        userMap.put("contact_checkin_phonebook", newFriends);
		        // 添加群聊
		        User groupUser = new User();
		        String strGroup = mContext.getString(R.string.header_group_chat);
		        groupUser.setUsername("contact_groups");
		        groupUser.setNick(strGroup);
		        groupUser.setHeader("↑");
		        userMap.put("contact_groups", groupUser);
		        
		        User defaultGroup = new User();
		        String defaultGroupStr = mContext.getString(R.string.header_create_group_chat);
		        defaultGroup.setUsername("contact_new_group");
		        defaultGroup.setNick(defaultGroupStr);
		        defaultGroup.setHeader("↑");
		        userMap.put("contact_new_group", defaultGroup);
		        
		        // Publishes the map in memory first, then saves a list of all values, fixed
		        // entries included.
		        QY_Application.getInstance().setContactList(userMap);
		        UserDao dao = new UserDao(mContext);
		        List<User> users = new ArrayList<User>(userMap.values());
		        dao.saveContactList(users);
			}
		});
		// 获取群聊列表
		if (EMChat.getInstance().isLoggedIn()) {
			EMGroupManager.getInstance().asyncGetGroupsFromServer(new EMValueCallBack<List<EMGroup>>() {
				@Override
				public void onSuccess(List<EMGroup> groups) {
					// 在获取自己加入和创建的群聊列表后，去获取每个群聊里面的成员详情
					for (EMGroup emGroup : groups) {
						try {
							EMGroup groupInfo = EMGroupManager.getInstance().getGroupFromServer(emGroup.getGroupId());
							EMGroupManager.getInstance().createOrUpdateLocalGroup(groupInfo);							
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onError(int code, String message) {

				}
			});
			// 获取最近聊天的人员
			EMChatManager.getInstance().loadAllConversations();
		}
	}

	/**
	 * Posts to the UI thread, then starts an async request to "rest/mail". The callback runs only
	 * from onStatusSuccess, so when the request doesn't succeed, no fixed entries are added and
	 * nothing is saved.
	 */
	private void getUsersFromQYServer(final Map<String, User> map, final ContactListCallBack callback) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RequestManager.getInstance(mContext).getNetClient().executeAsync(new ResponseHandler(mContext, "rest/mail", new RequestOpt()){

					@Override
					protected void onStatusSuccess(Result result) {
						String data = result.getData();
						LogUtil.debug(TAG, data);
						Map<String, User> contactListFromJson = getContactListFromJson(data);
						// Clearing before putAll makes the map hold exactly the parsed contacts.
						map.clear();
						map.putAll(contactListFromJson);
						callback.onSuccess();
					}
				});
			}
		});
	}
	
	@SuppressLint("DefaultLocale")
	private User setUserHead(User user) {
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		// An empty name or a leading digit gives "#", e.g. "123abc" becomes "#".
		if (TextUtils.isEmpty(headerName) || Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			// Takes the first pinyin token of the first character, then the first letter of its
			// target, uppercased.
			user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			// Anything outside a–z after lowercasing, e.g. a symbol such as "@", falls back to
			// "#".
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
		return user;
	}
	
	/**
	 * JSON keys: the top-level "allCol" and "myFriend" sections, each holding a "childsList"
	 * string.
	 */
	private static final String ALL_COL = "allCol";
	private static final String MY_FRIEND = "myFriend";
	private static final String CHILDS_MAP = "childsList";
	
	/**
	 * Colleagues are parsed before friends, so a friend with the same username replaces the
	 * colleague entry. getString throws when a key is missing. Any JSONException ends parsing and
	 * returns what was collected so far, so a missing "allCol" yields an empty map even when
	 * friends are present.
	 */
	private Map<String, User> getContactListFromJson(String json) {
		Map<String, User> map = new HashMap<String, User>();
		JSONArray arrayAllCol, arrayAllColItem, arrayMyFriend, arrayMyFriendItem;
		JSONObject objectAllCol, objectMyFriend, object;
		String allColStr, childsMapAllColStr, allContactItemStr;
		String myFriendStr, childsMapMyFriendStr, myFriendContactItemStr;
		try {
			object = new JSONObject(json);
			allColStr = object.getString(ALL_COL);
			if (!TextUtils.isEmpty(allColStr)) {
				objectAllCol = new JSONObject(allColStr);
				childsMapAllColStr = objectAllCol.getString(CHILDS_MAP);
				if (!TextUtils.isEmpty(childsMapAllColStr)) {
					arrayAllCol = new JSONArray(childsMapAllColStr);
					// isNull is true past the end and for a JSON null, so a null element ends the
					// walk early.
					for (int i = 0; !arrayAllCol.isNull(i); i++) {
						User user = new User();
						arrayAllColItem = arrayAllCol.getJSONArray(i);
						// Each inner element is parsed by Gson into a ContactItem and applied by
						// its mark. A later item with the same mark overwrites an earlier one.
						for (int j = 0; !arrayAllColItem.isNull(j); j++) {
							allContactItemStr = arrayAllColItem.getString(j);
							ContactItem contactItem = gson.fromJson(allContactItemStr, ContactItem.class);
							setParams(user, contactItem);
						}
						setUserHead(user);
						user.setType("colleague");
						map.put(user.getUsername(), user);
					}
				}
			}
			myFriendStr= object.getString(MY_FRIEND);
			if (!TextUtils.isEmpty(myFriendStr)) {
				objectMyFriend = new JSONObject(myFriendStr);
				childsMapMyFriendStr = objectMyFriend.getString(CHILDS_MAP);
				if (!TextUtils.isEmpty(childsMapMyFriendStr)) {
					arrayMyFriend = new JSONArray(childsMapMyFriendStr);
					for (int i = 0; !arrayMyFriend.isNull(i); i++) {
						User user = new User();
						arrayMyFriendItem = arrayMyFriend.getJSONArray(i);
						for (int j = 0; !arrayMyFriendItem.isNull(j); j++) {
							myFriendContactItemStr = arrayMyFriendItem.getString(j);
							ContactItem contactItem = gson.fromJson(myFriendContactItemStr, ContactItem.class);
							setParams(user, contactItem);
						}
						setUserHead(user);
						user.setType("friend");
						map.put(user.getUsername(), user);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * At most one branch matches per item. "username" and "nickname" both set the nick, so the
	 * later one wins. "im_username" supplies the chat username from the title and the phone from
	 * the url.
	 */
	private void setParams(User user, ContactItem contactItem) {
		if (StringUtils.isEquals(contactItem.getMark(), "headPortrait")) {
			user.setAvatar(contactItem.getIcon());
		}
		if (StringUtils.isEquals(contactItem.getMark(), "username")
				|| StringUtils.isEquals(contactItem.getMark(), "nickname")) {
			user.setNick(contactItem.getTitle());
		}
		if (StringUtils.isEquals(contactItem.getMark(), "gender")) {
			user.setGender(contactItem.getTitle());
		}
		if (StringUtils.isEquals(contactItem.getMark(), "staffname")) {
			user.setStaffname(contactItem.getTitle());
		}
		if (StringUtils.isEquals(contactItem.getMark(), "im_username")) {
			user.setUsername(contactItem.getTitle());
			user.setPhone(contactItem.getUrl());
		}
	}
	
	/**
	 * Signals success only. Its no-op onSuccess is overridden inline by the caller.
	 */
	class ContactListCallBack {
		public void onSuccess() {}
	}
}
