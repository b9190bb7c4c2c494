/*
 * Abstract chat SDK helper: subclasses supply the model and may supply notification listeners. The
 * base applies the stored per-user message alerts to the SDK's chat options. init must run before
 * any other member, since they all reach the model it creates.
 */
package com.zalroro.qyxh.controller;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.zalroro.qyxh.model.HXSDKModel;

/**
 * 环信SDK帮助类基类
 * init keeps the application context, starts the chat client, creates the model and applies the chat options. The chat
 * user (HX id) is kept in the model, so the per-user settings survive a restart.
 */
public abstract class HXSDKHelper {

	/** application context */
	protected Context appContext;
	/** 数据模型 */
	protected HXSDKModel hxModel;
	/** 当前聊天用户 */
	private String hxId;

	/**
	 * 初始化
	 */
	public synchronized void init(Context context) {
		appContext = context;
		EMChat.getInstance().init(context);
		// The model is built before initHXOptions, which reads it through getHXId and the settings
		// getters.
		hxModel = createModel();
		initHXOptions();
	}

	/**
	 * 设置聊天选项：新消息提醒（按当前用户保存）及通知栏回调
	 */
	protected void initHXOptions() {
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		// Settings are looked up under the saved chat user id, so they match whoever was stored
		// last.
		options.setNotifyBySoundAndVibrate(hxModel.getSettingMsgNotification(getHXId()));
		options.setNoticeBySound(hxModel.getSettingMsgSound(getHXId()));
		options.setNoticedByVibrate(hxModel.getSettingMsgVibrate(getHXId()));
		options.setNotifyText(getMessageNotifyListener());
		options.setOnNotificationClickListener(getNotificationClickListener());
	}

	/**
	 * 创建数据模型
	 */
	protected abstract HXSDKModel createModel();

	/**
	 * 通知栏文字，null时使用默认
	 */
	protected OnMessageNotifyListener getMessageNotifyListener() {
		return null;
	}

	/**
	 * 通知栏点击，null时使用默认
	 */
	protected OnNotificationClickListener getNotificationClickListener() {
		return null;
	}

	public HXSDKModel getModel() {
		return hxModel;
	}

	public String getHXId() {
		if (hxId == null) {
			// Read lazily from the model; while the model returns null, each call reads it again.
			hxId = hxModel.getHXId();
		}
		return hxId;
	}

	/**
	 * A null value is ignored. The cache changes only when the model reports the save succeeded.
	 */
	public void setHXId(String hxId) {
		if (hxId == null) {
			return;
		}
		// If saving fails, the cached id keeps its old value.
		if (hxModel.saveHXId(hxId)) {
			this.hxId = hxId;
		}
	}

	/**
	 * 退出聊天，结果交给callback
	 */
	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout(callback);
	}
}
