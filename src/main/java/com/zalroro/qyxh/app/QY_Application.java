/*
 * Process-wide Application that tracks open activities by simple class name and owns the single
 * location client, forwarding each fix to one registered receiver. It also exposes the current
 * chat user's profile, contacts and notification settings by delegating to the chat helper.
 * onCreate builds the location client and helper that every other member uses. Notification
 * settings are keyed by the current user name, so setUserName must come before them.
 */
package com.zalroro.qyxh.app;

import android.app.Activity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.easemob.EMCallBack;
import com.zalroro.common.application.ZalroroApplication;
import com.zalroro.qyxh.controller.QY_HXSDKHelper;
import com.zalroro.qyxh.entity.User;
import com.zalroro.qyxh.utils.LoginPreferenceUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用Application
 * Keeps the open activities by simple class name, the one shared location client, the chat
 * helper and the current user's profile and notification settings.
 */
public class QY_Application extends ZalroroApplication {

	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static QY_Application instance;

	/** 打开的Activity，以类名为key；同名的按打开先后都保存 */
	private Map<String, List<Activity>> activityMap = new LinkedHashMap<String, List<Activity>>();

	/** 定位 */
	private LocationClient locationClient;
	/** 当前接收定位结果的界面 */
	private LocationDeal locationDeal;

	/** 环信帮助类 */
	private QY_HXSDKHelper hxSDKHelper;

	public static QY_Application getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		LoginPreferenceUtil.init(this);

		// Only created and given a listener here; nothing in this class starts or stops it, and
		// getLocationClient hands it out for that.
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Each fix goes to the screen that registered last.
				if (locationDeal != null) {
					locationDeal.location(location);
				}
			}
		});

		hxSDKHelper = new QY_HXSDKHelper();
		hxSDKHelper.init(this);
	}

	/********************************* Activity管理 ****************************/

	public void addActivity(String name, Activity activity) {
		// activities creates the list on first use, so no prior registration is needed.
		activities(name).add(activity);
	}

	/**
	 * Drops the one of this name that is going away (finishing); others of the name stay.
	 */
	public void removeActivity(String name) {
		List<Activity> activities = activities(name);
		// Scans from the newest entry and removes only the first finishing one it meets; when none
		// is finishing, the list stays unchanged.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).isFinishing()) {
				activities.remove(i);
				break;
			}
		}
	}

	/**
	 * @return the latest activity of this simple class name still open, or null
	 */
	public Activity findActivity(String name) {
		List<Activity> activities = activities(name);
		for (int i = activities.size() - 1; i >= 0; i--) {
			// Checks newest first, so with two open instances the later one is returned.
			if (!activities.get(i).isFinishing()) {
				return activities.get(i);
			}
		}
		return null;
	}

	/**
	 * Creates and stores an empty list for an unseen name, so even a lookup adds a key to the map.
	 */
	private List<Activity> activities(String name) {
		if (!activityMap.containsKey(name)) {
			activityMap.put(name, new ArrayList<Activity>());
		}
		return activityMap.get(name);
	}

	public void finishAllActivity() {
		// Iterates over copies, so lists that change while activities finish cannot disturb the
		// loop. Entries stay in the map until removeActivity drops them.
		for (List<Activity> activities : new ArrayList<List<Activity>>(activityMap.values())) {
			for (Activity activity : new ArrayList<Activity>(activities)) {
				activity.finish();
			}
		}
	}

	/**
	 * 关闭除name以外的所有Activity
	 */
	public void finishAllActivityButThis(String name) {
		// Keys are copied first. Every activity under another name is finished, even one already
		// finishing, and all instances of name stay open.
		List<String> names = new ArrayList<String>(activityMap.keySet());
		for (String key : names) {
			if (!key.equals(name)) {
				for (Activity activity : new ArrayList<Activity>(activityMap.get(key))) {
					activity.finish();
				}
			}
		}
	}

	/********************************* 定位 ****************************/

	public LocationClient getLocationClient() {
		return locationClient;
	}

	public void setLocationDeal(LocationDeal locationDeal) {
		// Only one receiver at a time: a new one replaces the previous, and null stops delivery.
		this.locationDeal = locationDeal;
	}

	/********************************* 用户信息 ****************************/

	/**
	 * 当前聊天用户（即会员userid）
	 */
	public String getUserName() {
		// The chat user name is the helper's HX id, cached after its first read from the model.
		return hxSDKHelper.getHXId();
	}

	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	public String getBbsuserid() {
		return hxSDKHelper.getBbsuserid();
	}

	public void setBbsuserid(String bbsuserid) {
		hxSDKHelper.setBbsuserid(bbsuserid);
	}

	public String getNick() {
		// Nick, avatar, grade and points go through the helper's model; grade image and bbs user
		// id go through the helper itself.
		return hxSDKHelper.getModel().getNick();
	}

	public void setNick(String nick) {
		hxSDKHelper.getModel().saveNick(nick);
	}

	public String getAvatar() {
		return hxSDKHelper.getModel().getAvatar();
	}

	public void setAvatar(String avatar) {
		hxSDKHelper.getModel().saveAvatar(avatar);
	}

	public String getGrade() {
		return hxSDKHelper.getModel().getGrade();
	}

	public void setGrade(String grade) {
		hxSDKHelper.getModel().saveGrade(grade);
	}

	public String getGradeImg() {
		return hxSDKHelper.getGradeImg();
	}

	public void setGradeImg(String gradeImg) {
		hxSDKHelper.setGradeImg(gradeImg);
	}

	public String getPoints() {
		return hxSDKHelper.getModel().getPoints();
	}

	public void setPoints(String points) {
		hxSDKHelper.getModel().savePoints(points);
	}

	/**
	 * 获取内存中好友user list
	 */
	public Map<String, User> getContactList() {
		return hxSDKHelper.getContactList();
	}

	public void setContactList(Map<String, User> contactList) {
		hxSDKHelper.setContactList(contactList);
	}

	/********************************* 新消息提醒（按当前用户保存） ****************************/

	public boolean getNotifyBySoundAndVibrate() {
		// Each setting is kept per user, under the current chat user name.
		return hxSDKHelper.getNotifyBySoundAndVibrate(getUserName());
	}

	public boolean getNoticeBySound() {
		return hxSDKHelper.getNoticeBySound(getUserName());
	}

	public void setNoticeBySound(boolean noticeBySound) {
		hxSDKHelper.setNoticeBySound(getUserName(), noticeBySound);
	}

	public boolean getNoticedByVibrate() {
		return hxSDKHelper.getNoticedByVibrate(getUserName());
	}

	public void setNoticedByVibrate(boolean noticedByVibrate) {
		hxSDKHelper.setNoticedByVibrate(getUserName(), noticedByVibrate);
	}

	/**
	 * 退出聊天
	 */
	public void logout(EMCallBack callback) {
		// Delegates to the helper, which passes the chat SDK's logout result to callback.
		hxSDKHelper.logout(callback);
	}
}
