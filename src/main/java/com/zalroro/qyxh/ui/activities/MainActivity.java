/*
 * Hosts three tab fragments through a FragmentController, a bottom bar that switches between them,
 * and the left menu fragment; pages in the tabs call back into it for login, url loading, titles
 * and device results. initViews sets up the controller and the menu; initData checks the home tab,
 * sets the bar's visibility from the login state and forwards a notice click to ChatActivity.
 * While in the foreground it reports every new chat message to the portal through QY_HXSDKHelper
 * and refreshes the message tab when that completes. Camera, upload and location results reach the
 * showing tab's web view as JavaScript calls.
 */
package com.zalroro.qyxh.ui.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMEventListener;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifierEvent;
import com.google.gson.Gson;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.base.BaseActivity;
import com.zalroro.qyxh.base.BaseFragment;
import com.zalroro.qyxh.callback.LoginCallback;
import com.zalroro.qyxh.controller.FragmentController;
import com.zalroro.qyxh.controller.QY_HXSDKHelper;
import com.zalroro.qyxh.entity.JSLocation;
import com.zalroro.qyxh.ui.fragments.LeftMenuFragment;
import com.zalroro.qyxh.ui.fragments.MainFragment;
import com.zalroro.qyxh.utils.LoginPreferenceUtil;
import com.zalroro.qyxh.views.ProgressWebView;

/**
 * 主界面：首页、消息、通讯录三个Fragment，底部导航栏，左侧滑动菜单
 * <p>
 * It extends BaseActivity rather than BaseActionBarActivity: each tab brings its own action bar,
 * and the left menu fragment goes into the behind view, which only the sliding activity's
 * findViewById reaches.
 */
public class MainActivity extends BaseActivity implements LeftMenuFragment.MenuMainInterface {

	private static final String TAG = MainActivity.class.getSimpleName();

	/** 底部导航栏的位置 */
	private static final int BOTTOMBAR_INDEX = 0;
	private static final int BOTTOMBAR_CONTACT = 1;
	private static final int BOTTOMBAR_MESSAGE = 2;

	private FragmentController controller;
	private LeftMenuFragment leftMenuFragment;
	private ViewGroup bottomBar;
	private View bottomBarDivide;
	/**
	 * Last value passed to tag(); stored and returned as given.
	 */
	private String tag;

	@Override
	protected void initLayout() {
		setContentView(R.layout.main);
	}

	@Override
	protected void initViews() {
		bottomBar = (ViewGroup) findViewById(R.id.id_bottom_bar);
		bottomBarDivide = findViewById(R.id.v_divide_bottombar);

		controller = new FragmentController(this);
		controller.init(FragmentController.FragmentType.TYPE_HIDE_LOAD_ALL, R.id.id_content_frame);

		// 左侧菜单
		leftMenuFragment = new LeftMenuFragment();
		// The left menu replaces whatever is in id_left_menu_frame.
		getSupportFragmentManager().beginTransaction().replace(R.id.id_left_menu_frame, leftMenuFragment).commit();
	}

	@Override
	protected void initData() {
		setBottombarChecked(BOTTOMBAR_INDEX);
		// Contacts and messages need a member, so the bar shows only while logged in; logout hides
		// it and loginByWeb shows it again.
		showBottomBar(LoginPreferenceUtil.getInstance().isLogin());

		// 点击新消息通知进入：打开对应的聊天
		if (hasExtra("chatType") && hasExtra("intent_bbsuserid")) {
			// Only the chat type and id are passed on, so ChatActivity finds the topic from the
			// conversation's messages itself.
			Intent intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("chatType", getIntent().getIntExtra("chatType", 1));
			intent.putExtra("intent_bbsuserid", getIntent().getStringExtra("intent_bbsuserid"));
			openActivity(intent);
		}
	}

	@Override
	protected void setListener() {
		// One listener per child, with index being the child's position, so the bar's children
		// must stay in the order home, contacts, messages.
		for (int i = 0; i < bottomBar.getChildCount(); i++) {
			final int index = i;
			bottomBar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The controller keeps home at 0, messages at 1 and contacts at 2, while the bar
					// has contacts at 1 and messages at 2.
					switch (index) {
					case BOTTOMBAR_INDEX:
						controller.show(0);
						break;
					case BOTTOMBAR_CONTACT:
						controller.show(2);
						break;
					case BOTTOMBAR_MESSAGE:
						controller.show(1);
						break;
					}
					// The checked mark follows the bar index, not the controller index.
					setBottombarChecked(index);
				}
			});
		}
	}

	/** 在前台时收到新消息：报给门户，门户答复后刷新消息页 */
	private EMEventListener newMessageListener = new EMEventListener() {
		@Override
		public void onEvent(EMNotifierEvent event) {
			// The event's data is cast to the new EMMessage.
			QY_HXSDKHelper.reportNewMessage(mContext, (EMMessage) event.getData(), new Runnable() {
				@Override
				public void run() {
					// Refreshes the fragment the controller shows at index 1, the message tab.
					controller.getFragment2().refresh();
				}
			});
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().registerEventListener(newMessageListener);
	}

	@Override
	protected void onPause() {
		// Unregisters before super, matching the registration in onResume.
		EMChatManager.getInstance().unregisterEventListener(newMessageListener);
		super.onPause();
	}

	/**
	 * 网页登录成功后调用：刷新左侧菜单和首页，登录聊天服务器
	 *
	 * @param bbsuserid 用户id（cookie _qyc），也是聊天账号
	 * @param session   JSESSIONID
	 */
	public void loginByWeb(String bbsuserid, String session) {
		// The menu and home page reload and the bar shows before chat login starts; LoginCallback
		// gets the same id and session.
		leftMenuFragment.menuLogin();
		leftMenuFragment.reloadIndex();
		showBottomBar(true);
		EMChatManager.getInstance().login(bbsuserid, session, new LoginCallback(this, bbsuserid, session));
	}

	/**
	 * 在首页中加载url
	 *
	 * @param url        页面地址
	 * @param toggleMenu true when the page was chosen in the open left menu, which then closes
	 */
	public void load(String url, boolean toggleMenu) {
		// Always loads into the home tab's web view, whatever tab is showing.
		getMainFragment().getWebView().getWebView().loadUrl(url);
		if (toggleMenu) {
			getSlidingMenu().toggle();
		}
	}

	/**
	 * 选中底部导航栏的第index项（0首页，1通讯录，2消息）
	 */
	public void setBottombarChecked(int index) {
		for (int i = 0; i < bottomBar.getChildCount(); i++) {
			// Exactly one child is selected; an index outside 0 to count-1 clears them all, the
			// same as clearBottombarCheck.
			bottomBar.getChildAt(i).setSelected(i == index);
		}
	}

	/**
	 * 清除底部导航栏的选中状态，首页显示的是菜单中的页面时使用
	 */
	public void clearBottombarCheck() {
		for (int i = 0; i < bottomBar.getChildCount(); i++) {
			bottomBar.getChildAt(i).setSelected(false);
		}
	}

	/**
	 * 显示或隐藏底部导航栏
	 */
	public void showBottomBar(boolean isShow) {
		bottomBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
		// The divider line shows and hides together with the bar.
		bottomBarDivide.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * Called before a tab is checked from outside (a notice click, the message list link of a
	 * page): the bar that shows the checked tab must be visible.
	 */
	public void setCheckedShow(boolean isShow) {
		showBottomBar(isShow);
	}

	@Override
	public void setActionTitle(String actionTitle) {
		getMainFragment().setActionTitle(actionTitle);
	}

	@Override
	public String tag(String tag) {
		this.tag = tag;
		return this.tag;
	}

	public FragmentController getController() {
		return controller;
	}

	public MainFragment getMainFragment() {
		// getFragment1 gives the home MainFragment.
		return controller.getFragment1();
	}

	/**
	 * The web view of the tab on show, so a page's file chooser gets its result (requests 333 and
	 * 334). The message tab has none.
	 */
	@Override
	protected ProgressWebView getProgressWebview() {
		// The cast requires the showing tab to be a BaseFragment.
		return ((BaseFragment) controller.getCurShowFragment()).getWebView();
	}

	/********************************* 页面的扫描、上传、定位结果（同 JS_SelectUserActivity） ****************************/

	@Override
	public void onReceiveCameraResult(String result_camera) {
		super.onReceiveCameraResult(result_camera);
		// The result goes through escapeJs before it is placed between the single quotes of the
		// JavaScript call.
		getProgressWebview().getWebView().loadUrl("javascript:receiveCamera('" + JS_SelectUserActivity.escapeJs(result_camera) + "')");
	}

	@Override
	public void onReceiveUploadFileResult(String result_upload) {
		super.onReceiveUploadFileResult(result_upload);
		getProgressWebview().getWebView().loadUrl("javascript:receiveUpload('" + JS_SelectUserActivity.escapeJs(result_upload) + "')");
	}

	@Override
	public void location(BDLocation location) {
		super.location(location);
		// Latitude and longitude become strings and the address is passed as it is; the JSON of
		// JSLocation is the argument to receiveLocation.
		JSLocation jsLocation = new JSLocation(mContext, "" + location.getLatitude(),
				"" + location.getLongitude(), location.getAddrStr());
		String loc = new Gson().toJson(jsLocation);
		getProgressWebview().getWebView().loadUrl("javascript:receiveLocation('" + JS_SelectUserActivity.escapeJs(loc) + "')");
	}
}
