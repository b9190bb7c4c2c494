/*
 * Drives the app's left sliding menu: a header with the user's avatar, nickname, grade, points and
 * sign icon, a grid of shortcuts, and an expandable list of menu entries, with taps routed to
 * MainActivity to switch pages, load web pages or open activities. Menu content arrives as JSON,
 * either cached in login preferences or fetched from the server when a handler message is
 * processed. getMenuBar parses it into a LeftMenuBar, and refreshLeftMenu applies that to the
 * header, the grid adapter and the list adapter. On logout the stored state is cleared and a
 * built-in guest menu is fed through the same refreshLeftMenu path, while menuLogin empties the
 * cache so the next load asks the server.
 */
package com.zalroro.qyxh.ui.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.google.gson.Gson;
import com.zalroro.common.util.NetUtil;
import com.zalroro.common.util.StringUtils;
import com.zalroro.netclient.RequestOpt;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.actionbar.QY_LeftMenuActionBar;
import com.zalroro.qyxh.app.QY_Application;
import com.zalroro.qyxh.base.BaseActionBarFragment;
import com.zalroro.qyxh.base.BaseAdapter;
import com.zalroro.qyxh.cache.RequestManager;
import com.zalroro.qyxh.entity.LocalMenu;
import com.zalroro.qyxh.entity.Result;
import com.zalroro.qyxh.entity.leftmenu.LeftMenuBar;
import com.zalroro.qyxh.entity.leftmenu.LoginBaseMenu;
import com.zalroro.qyxh.entity.leftmenu.Menu;
import com.zalroro.qyxh.entity.leftmenu.MenuBar;
import com.zalroro.qyxh.entity.leftmenu.MenuItem;
import com.zalroro.qyxh.entity.leftmenu.Office;
import com.zalroro.qyxh.entity.leftmenu.PersonalSpace;
import com.zalroro.qyxh.entity.leftmenu.ZhuXiao;
import com.zalroro.qyxh.task.ResponseHandler;
import com.zalroro.qyxh.ui.activities.CameraActivity;
import com.zalroro.qyxh.ui.activities.MainActivity;
import com.zalroro.qyxh.ui.activities.SettingActivity;
import com.zalroro.qyxh.ui.activities.TestBDLocationActivity;
import com.zalroro.qyxh.utils.CookieUtil;
import com.zalroro.qyxh.utils.ListUtil;
import com.zalroro.qyxh.utils.LogUtil;
import com.zalroro.qyxh.utils.LoginPreferenceUtil;
import com.zalroro.qyxh.utils.UrlConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 左侧菜单Fragment
 *
 */
public class LeftMenuFragment extends BaseActionBarFragment<QY_LeftMenuActionBar>{

	public static final String TAG = LeftMenuFragment.class.getSimpleName();

	/**
	 * The only message value the handler acts on; any other what value falls through the switch
	 * and is ignored.
	 */
	private static final int MSG_LOAD_MENU = 0;
	private ImageView ivAvatar;
	private ImageView ivGradeImg;
	private ImageView ivSign;
	private TextView tvNick;
	private TextView tvGrade;
	private TextView tvPoints;
	private TextView tvPointsKey;
	private GridView gvMenu;
	private LeftMenuGVAdapter gvAdapter;
	private ExpandableListView lvMenu;
	private LeftMenuLVAdapter lvAdapter;
	
	/**
	 * Built with a Callback and no explicit Looper, so it runs on the looper of the thread that
	 * constructs the fragment; returning false also lets the Handler's own handleMessage run,
	 * which does nothing by default.
	 */
	private Handler handler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_LOAD_MENU:
				//刷新左菜单
				String menu = LoginPreferenceUtil.getInstance().getmenu();
				// A cached menu is applied straight away without contacting the server; only a
				// missing or zero-length cache, such as the empty string stored by menuLogin,
				// triggers a network request.
				if (menu == null || menu.length() == 0) {
					RequestManager.getInstance(mContext).getNetClient()
					.executeAsync(new ResponseHandler(mContext, UrlConstants.HTTP_REST_MENU, new RequestOpt()) {
						@Override
						protected void onStatusSuccess(Result result) {
							String data= result.getData();

							LogUtil.debug(TAG, data);
									
							// The menu is shown first and then cached, so the next MSG_LOAD_MENU
							// with a cache present skips the request entirely.
							refreshLeftMenu(data);  	
							LoginPreferenceUtil.getInstance().savemenu(data);
						}
					});
				}
				else{
					refreshLeftMenu(menu);  
				}
				
				break;
			}
			return false;
		}
	});

	/**
	 * Holds the last JSON string passed to refreshLeftMenu, which after logout is the built-in
	 * guest menu from clearMenu.
	 */
	public String left_menu="";
	
	@Override
	protected void onLoadActionBar() {
		QY_LeftMenuActionBar actionBar = new QY_LeftMenuActionBar(mContext);
		// setListener passes its four click listeners in this same order (messages, help, camera,
		// settings), matching the four drawables given to setBarViews below.
		actionBar.showActions(true, true, true, true);
		actionBar.setBarViews(R.drawable.topbar_msg, 
				R.drawable.topbar_help, 
				R.drawable.topbar_camera, 
				R.drawable.setting_icon);
		setActionBar(actionBar);
	}
	
	@Override
	protected void onLoadContent() {
		setContentView(R.layout.fragment_left_menu);
	}
	
	@Override
	protected void initViews() {
		
		ivAvatar = (ImageView) findViewById(R.id.id_imageview_avatar);
		ivSign = (ImageView) findViewById(R.id.iv_user_sign);
		tvNick = (TextView) findViewById(R.id.id_tv_user_nick);
		tvGrade = (TextView) findViewById(R.id.id_tv_grade);
		ivGradeImg = (ImageView) findViewById(R.id.id_iv_user_grade_img);
		tvPoints = (TextView) findViewById(R.id.tv_points_value);
		tvPointsKey = (TextView) findViewById(R.id.tv_points_key);
		gvMenu = (GridView) findViewById(R.id.id_gridview_menu);
		lvMenu = (ExpandableListView) findViewById(R.id.id_listview_menu);
	}

	@Override
	protected void initData() {
		// The default avatar is set first and stays in place unless a stored avatar URL exists and
		// is loaded over it.
		ivAvatar.setImageResource(R.drawable.index_default_avatar);
		// Sign icon, grade and both points views are shown only when logged in; the nickname view
		// always stays visible so it can show the not-logged-in text.
		ivSign.setVisibility(LoginPreferenceUtil.getInstance().isLogin() ? View.VISIBLE : View.GONE);
		tvGrade.setVisibility(LoginPreferenceUtil.getInstance().isLogin() ? View.VISIBLE : View.GONE);
		tvPoints.setVisibility(LoginPreferenceUtil.getInstance().isLogin() ? View.VISIBLE : View.GONE);
		tvPointsKey.setVisibility(LoginPreferenceUtil.getInstance().isLogin() ? View.VISIBLE : View.GONE);
		if (LoginPreferenceUtil.getInstance().isLogin()){
			// These values come from the application object, which refreshLeftMenu fills from the
			// personal space entries, so a later initData can redraw the header without a new
			// request.
			String nick = QY_Application.getInstance().getNick();
			if (!TextUtils.isEmpty(nick)){
				tvNick.setText(nick);
			}
			String avatar = QY_Application.getInstance().getAvatar();
			if (!TextUtils.isEmpty(avatar)){
				RequestManager.getInstance(mContext).loadImage(ivAvatar, R.drawable.index_default_avatar, R.drawable.index_default_avatar, avatar, true);
			}
			String grade = QY_Application.getInstance().getGrade();
			if (!TextUtils.isEmpty(grade)){
				// The grade is wrapped in brackets, so a stored grade of "gold" displays as
				// "[gold]".
				tvGrade.setText("[" + grade + "]");
			}
			String gradeImg = QY_Application.getInstance().getGradeImg();
			
			if (!TextUtils.isEmpty(gradeImg)) {
				RequestManager.getInstance(mContext).loadImage(ivGradeImg, 0, 0, gradeImg, false);
			}
			
			String points = QY_Application.getInstance().getPoints();
			if (!TextUtils.isEmpty(points)){
				// Points are shown as stored here, while refreshLeftMenu writes them with a
				// leading space.
				tvPoints.setText(points);
			}
		}
		else {
			tvNick.setText(R.string.user_not_login);
		}
		
		// The menu is requested only with a network connection; without one no MSG_LOAD_MENU is
		// sent here, so even a cached menu is not applied from this call.
		if (NetUtil.checkNetWork(mContext)) {
			// The message is queued rather than handled at once, so when initData runs on the
			// handler's thread, the adapters created below already exist when refreshLeftMenu
			// runs.
			handler.sendEmptyMessage(MSG_LOAD_MENU);
		}
		
		// The grid adapter starts with an empty list; initGvMenu fills it with the local shortcuts
		// before the queued menu message can replace them.
		BaseAdapter.AdapterData<LocalMenu> data = new BaseAdapter.AdapterData<LocalMenu>(new ArrayList<LocalMenu>());
		gvAdapter = new LeftMenuGVAdapter(mContext, data);
		gvMenu.setAdapter(gvAdapter);

		List<MenuItem> netMenus = new ArrayList<MenuItem>();

		// refreshLeftMenu later clears and refills this same list object through
		// lvAdapter.getData().
		lvAdapter = new LeftMenuLVAdapter(netMenus);
		lvMenu.setAdapter(lvAdapter);
		refreshMsgCount();
		initGvMenu();
	}
	
	/**
	 * Builds the local shortcuts from three parallel arrays indexed together: icon, name from the
	 * string array resource and type. The loop runs over the string array, so that resource must
	 * not hold more entries than the five icons and types. Replacing the adapter data also drops
	 * any server office entries, which is why logOut calls this to restore the grid.
	 */
	private void initGvMenu(){
		int menuImgSrc[] = {R.drawable.index_index, R.drawable.index_contact, R.drawable.index_message, R.drawable.index_camera, R.drawable.index_guidance};

		String[] gridMenus = getResources().getStringArray(R.array.str_array_left_menu);
		List<LocalMenu> gridList = new ArrayList<LocalMenu>();
		LocalMenu.MenuType[] types = {LocalMenu.MenuType.INDEX, LocalMenu.MenuType.CONTACT, LocalMenu.MenuType.MESSAGE, LocalMenu.MenuType.CAMERA, LocalMenu.MenuType.GUIDANCE};
		for (int i = 0; i < gridMenus.length; i++) {
			LocalMenu menu = new LocalMenu(menuImgSrc[i], gridMenus[i], types[i]);
			gridList.add(menu);
		}
		BaseAdapter.AdapterData<LocalMenu> data = new BaseAdapter.AdapterData<LocalMenu>(gridList);
		gvAdapter.setData(data);//设置数据
		gvAdapter.notifyDataSetChanged();//刷新
	}

	@Override
	protected void setListener() {
		// The host activity is cast to MainActivity, so every listener here only works when the
		// fragment sits in that activity.
		final MainActivity mainActivity = (MainActivity)mContext;
		QY_LeftMenuActionBar actionBar = getActionBar();
		actionBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Messages action: the sliding menu closes either way; when logged in, controller
				// page 1 is shown with bottom-bar item 2 checked, the same pairing the MESSAGE
				// grid entry uses.
				if (!LoginPreferenceUtil.getInstance().isLogin()) {
					mainActivity.getSlidingMenu().toggle();
					Toast.makeText(mContext, R.string.waring_login_first, Toast.LENGTH_SHORT).show();
				} 
				else{
					mainActivity.getSlidingMenu().toggle();
					mainActivity.getController().show(1);
					mainActivity.setBottombarChecked(2);
				}
			}
		}, 
		new OnClickListener() {						//帮助
			
			@Override
			public void onClick(View v) {
				// Controller page and bottom-bar indexes are not the same numbering: page 0 pairs
				// with bar 0, page 1 with bar 2 and page 2 with bar 1.
				mainActivity.getController().show(0);
				mainActivity.setBottombarChecked(0);
				mainActivity.load(UrlConstants.getAboutUrl(mContext), false);
			}
		},
		new OnClickListener() {
			@Override
			public void onClick(View v) {
				mainActivity.openActivity(CameraActivity.class);		//扫一扫
			}
		},
		new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the messages action, a logged-out tap on settings only shows a toast and
				// leaves the sliding menu open.
				if (!LoginPreferenceUtil.getInstance().isLogin()) {
					Toast.makeText(mContext, R.string.waring_login_first, Toast.LENGTH_SHORT).show();
				}
				else{
					mainActivity.openActivity(SettingActivity.class);				//设置
				}
				
			}
		});

		ivAvatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Avatar taps are ignored while logged out; when logged in they load the
				// notifications page into page 0.
				if (LoginPreferenceUtil.getInstance().isLogin()) {
					mainActivity.getController().show(0);
					mainActivity.setBottombarChecked(0);
					mainActivity.load(UrlConstants.getNotificationUrl(mContext), true);
				}
				
			}
		});
		
		ivSign.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag holds the URL that refreshLeftMenu stores from the personal space entry
				// marked sign; until then it is null and the tap does nothing.
				Object tag = ivSign.getTag();
				if (tag != null) {
					try {
					String sign = (String) tag;
					mainActivity.getController().show(0);
					mainActivity.clearBottombarCheck();
					mainActivity.load(sign, true);
					}
					catch (Exception e) {

					}
				}
				
			}
		});

		gvMenu.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, final int position, long id) {
				// Dispatches on the type of the tapped grid entry: the five local types come from
				// initGvMenu, while OTHER entries come from the server office menu and carry a
				// MenuItem with URL and title.
				switch (gvAdapter.getData().get(position).getType()) {
					case INDEX: 
						mainActivity.getController().show(0);
						mainActivity.clearBottombarCheck();
						// INDEX loads the home page into page 0 without closing the sliding menu.
						mainActivity.load(UrlConstants.getIndexUrl(mContext), true);
						break;
					case CONTACT:
						// When logged out, the login page is loaded and a toast shown instead of
						// switching pages; the sliding menu is closed in both cases.
						if(!LoginPreferenceUtil.getInstance().isLogin()){
							mainActivity.clearBottombarCheck();
							mainActivity.load(UrlConstants.getLoginUrl(mContext), false);
							
							Toast.makeText(mContext, R.string.waring_login_first, Toast.LENGTH_SHORT).show();
						}
						else {
							mainActivity.getController().show(2);
							mainActivity.setBottombarChecked(1);
						}
						mainActivity.getSlidingMenu().toggle();
						break;
					case MESSAGE:
						if(!LoginPreferenceUtil.getInstance().isLogin()){
							mainActivity.clearBottombarCheck();
							mainActivity.load(UrlConstants.getLoginUrl(mContext), false);
							
							Toast.makeText(mContext, R.string.waring_login_first, Toast.LENGTH_SHORT).show();
						}
						else {
							mainActivity.getController().show(1);
							mainActivity.setBottombarChecked(2);
						}
						mainActivity.getSlidingMenu().toggle();
						break;
					case CAMERA:
						mainActivity.openActivity(CameraActivity.class);//扫描二维码
						break;
					case GUIDANCE:
					mainActivity.openActivity(TestBDLocationActivity.class);
						break;
					case OTHER: 
						// OTHER entries are only created by refreshLeftMenu's office loop, which
						// always sets a net menu, so getNetMenu supplies the URL and title here.
						String url = gvAdapter.getData().get(position).getNetMenu().getUrl();
						mainActivity.getController().show(0);
						mainActivity.clearBottombarCheck();
						mainActivity.load(url, true);
						mainActivity.setActionTitle(gvAdapter.getData().get(position).getNetMenu().getTitle());
						break;
				}
			}
		});

		lvMenu.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent,
					View v, int groupPosition, long id) {
				// A group loads its URL only when it has a non-empty URL and no children; a group
				// with children just expands, whatever its URL holds.
				final MenuItem netMenu = lvAdapter.getData().get(groupPosition);
				Log.d(TAG, "netMenu.getUrl() is " + netMenu.getUrl());
				if (!TextUtils.isEmpty(netMenu.getUrl()) && ListUtil.isEmpty(netMenu.getChilds())) {
					mainActivity.getController().show(0);
					mainActivity.clearBottombarCheck();
					mainActivity.load(netMenu.getUrl(), true);
					mainActivity.setActionTitle(netMenu.getTitle());
				}
				// Returning false keeps the list's default expand and collapse handling for every
				// group.
				return false;
			}
		});
		lvMenu.setOnChildClickListener(new OnChildClickListener() {


			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				MenuItem netMenu = lvAdapter.getData().get(groupPosition);
				// childPosition indexes into the tapped group's child list; a child with an empty
				// URL is ignored.
				if (!ListUtil.isEmpty(netMenu.getChilds()) && !TextUtils.isEmpty(netMenu.getChilds().get(childPosition).getUrl())) {
					MenuItem menuChild = netMenu.getChilds().get(childPosition);
					mainActivity.getController().show(0);
					mainActivity.clearBottombarCheck();
					// The ghgongsi and ghmajia marks behave like the default branch but also reset
					// the activity's tag to the empty string.
					if (StringUtils.isEquals(menuChild.getMark(), "ghgongsi")) {
						mainActivity.load(netMenu.getChilds().get(childPosition).getUrl(), true);
						mainActivity.setActionTitle(netMenu.getChilds().get(childPosition).getTitle());
						mainActivity.tag("");
					}
					else if (StringUtils.isEquals(menuChild.getMark(), "ghmajia")) {
						mainActivity.load(netMenu.getChilds().get(childPosition).getUrl(), true);
						mainActivity.setActionTitle(netMenu.getChilds().get(childPosition).getTitle());
						mainActivity.tag("");
					}
					else if(StringUtils.isEquals(menuChild.getMark(), "logout")) {
						// The progress dialog shown here is dismissed by logOut's callbacks, on
						// success and on error.
						mainActivity.showProgressDialog(getString(R.string.progress_logout));
						logOut(netMenu.getChilds().get(childPosition).getUrl());	//退出登录
					}
					else {
						mainActivity.load(netMenu.getChilds().get(childPosition).getUrl(), true);
						mainActivity.setActionTitle(netMenu.getChilds().get(childPosition).getTitle());
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * Declares the two calls this fragment makes on MainActivity when loading menu pages: tag and
	 * setActionTitle.
	 */
	public interface MenuMainInterface {
		String tag(String tag);
		void setActionTitle(String actionTitle);
	}
	
	
	
	/**
	 * Parses the menu JSON into a LeftMenuBar whose parts stay null when their keys are absent or
	 * null. A JSONException stops parsing and the bar is returned with whatever was filled before
	 * it, e.g. a bad loginBaseMenu still leaves a parsed menuBar.
	 */
	private LeftMenuBar getMenuBar(String data){
		LeftMenuBar bar = new LeftMenuBar();
		try {
			JSONObject jsonObject = new JSONObject(data);
				Gson gson = new Gson();
				if (!jsonObject.isNull("menuBar")) {		//首页左侧菜单
					String menuBarStr = jsonObject.getString("menuBar");//得到菜单bar
					MenuBar menuBar = new MenuBar();
					JSONArray array = new JSONArray(menuBarStr);
					int index = 0;
					// JSONArray.isNull is true past the end of the array, so the loop walks until
					// the first null element or the end; e.g. a two-element array stops at index
					// 2.
					while(!array.isNull(index)){
						JSONObject object = array.getJSONObject(index);
						if (!object.isNull("menu")) {
							// The whole element is deserialized as a Menu; if several elements
							// carry a menu key, the last one wins.
							String indexStr = array.getString(index);
					
							Menu domainMenu = gson.fromJson(indexStr, Menu.class);
							menuBar.setDomainMenu(domainMenu);
						}
						index++;
					}
					bar.setMenuBar(menuBar);
				}
				
				if(!jsonObject.isNull("loginBaseMenu")){
					String loginBaseMenuStr = jsonObject.getString("loginBaseMenu");
					LoginBaseMenu loginBaseMenu = new LoginBaseMenu();
					JSONArray array = new JSONArray(loginBaseMenuStr);
					int index = 0;
					// Each element is checked for all three keys and deserialized whole into each
					// matching class, so one element may fill several parts; later elements
					// overwrite earlier ones.
					while(!array.isNull(index)){
						JSONObject object = array.getJSONObject(index);
						if (!object.isNull("personalSpace")) {
							
							PersonalSpace personalSpace = gson.fromJson(array.getString(index), PersonalSpace.class);
							loginBaseMenu.setPersonalSpace(personalSpace);
						}
						if (!object.isNull("office")) {
							Office office = gson.fromJson(array.getString(index), Office.class);
							loginBaseMenu.setOffice(office);
						}
						if (!object.isNull("zhuxiao")) {
							ZhuXiao zhuxiao = gson.fromJson(array.getString(index), ZhuXiao.class);
							loginBaseMenu.setMenu(zhuxiao);
						}
						index++;
					}
					bar.setLoginBaseMenu(loginBaseMenu);
				}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return bar;
	}
	
	
	/**
	 * Applies a menu JSON string to the UI: the domain menu replaces the list contents, personal
	 * space entries update the header and application state, office entries replace the grid, and
	 * the logout menu entries are appended to the list. Each part is skipped when its key was
	 * missing, so a JSON with only menuBar, like the guest menu, leaves header and grid as they
	 * are.
	 */
	public void refreshLeftMenu(String result){
		
		left_menu = result;
		LeftMenuBar leftMenuBar = getMenuBar(result);
		if (leftMenuBar.getMenuBar()!=null) {
			MenuBar menuBar = leftMenuBar.getMenuBar();
			if (menuBar!=null && menuBar.getDomainMenu()!=null) {
				Menu domainMenu = menuBar.getDomainMenu();
				// The first domain menu entry's URL is stored in UrlConstants.headUrl before the
				// list is refreshed.
				UrlConstants.headUrl=domainMenu.getMenu().get(0).getUrl();
				if(lvAdapter!=null){
					// The adapter's live list is cleared and refilled in place, so the list object
					// passed in initData stays in use.
					lvAdapter.getData().clear();
					lvAdapter.getData().addAll(domainMenu.getMenu());
					lvAdapter.notifyDataSetChanged();
				}
			}
		}
		if (leftMenuBar.getLoginBaseMenu()!=null) {
			LoginBaseMenu loginBaseMenu = leftMenuBar.getLoginBaseMenu();
			if (loginBaseMenu!=null) {
				if (loginBaseMenu.getPersonalSpace()!=null) {		//设置个人空间
					List<MenuItem> personalSpaces = loginBaseMenu.getPersonalSpace().getPersonalSpace();
					// Each entry's mark selects which header field it sets; the values are also
					// saved in the application object so initData can show them again later.
					for (MenuItem menuItem : personalSpaces) {
						if (menuItem.getMark().equals("headPortrait")) {		//用户头像
							String avatar = menuItem.getIcon();
							QY_Application.getInstance().setAvatar(avatar);
							RequestManager.getInstance(mContext).loadImage(ivAvatar, R.drawable.index_default_avatar,
									R.drawable.index_default_avatar, avatar, true);
						} else if(menuItem.getMark().equals("nickname")){		//用户昵称
							String nickName = menuItem.getTitle();
							QY_Application.getInstance().setNick(nickName);
							tvNick.setText(nickName);
						} else if(menuItem.getMark().equals("grade")){		//级别
							String grade = menuItem.getTitle();
							QY_Application.getInstance().setGrade(grade);
							tvGrade.setVisibility(View.VISIBLE);
							tvGrade.setText("[" + grade + "]");
						} else if(menuItem.getMark().equals("zongjifen")){		//总积分
							String points = menuItem.getTitle();
							QY_Application.getInstance().setPoints(points);
							tvPoints.setVisibility(View.VISIBLE);
							tvPointsKey.setVisibility(View.VISIBLE);
							// Points get a leading space, so a title of "120" displays as " 120".
							tvPoints.setText(" " + points);
						} else if (StringUtils.isEquals(menuItem.getMark(), "epaulet")) {			//肩章
							// For the epaulet entry the title, not the icon field, holds the grade
							// image path.
							String gradeImg = menuItem.getTitle();	//等级图标路径
							QY_Application.getInstance().setGradeImg(gradeImg);
							if (!TextUtils.isEmpty(gradeImg)) {
								RequestManager.getInstance(mContext).loadImage(ivGradeImg, 0, 0, gradeImg, false);
							}
						} else if (StringUtils.isEquals(menuItem.getMark(), "sign")) {
							// The sign entry's URL is kept as the view's tag and read back by the
							// sign click listener.
							String userSign = menuItem.getUrl();
							ivSign.setVisibility(View.VISIBLE);
							ivSign.setTag(userSign);
						}
					}
				}
				if (loginBaseMenu.getOffice()!=null) {		//办公菜单
					List<LocalMenu> list = new ArrayList<LocalMenu>();
					Office office = loginBaseMenu.getOffice();
					// Each office item becomes an OTHER grid entry; its trimmed mark picks the
					// icon with case-sensitive matching, so "Cloud" matches and "cloud" does not,
					// and an unmatched mark gets no image from this loop.
					for (MenuItem item : office.getOffice()) {
						LocalMenu localMenu = new LocalMenu();
						localMenu.setType(LocalMenu.MenuType.OTHER);
						localMenu.setNetMenu(item);
						if (StringUtils.isEquals(item.getMark().trim(), "office") ) {
							localMenu.setImgSrc(R.drawable.menu_my_office);
						}
						if (StringUtils.isEquals(item.getMark().trim(), "friends")) {
							localMenu.setImgSrc(R.drawable.menu_my_friend);
						}
						if (StringUtils.isEquals(item.getMark().trim(), "shopping")) {
							localMenu.setImgSrc(R.drawable.menu_my_shopping);
						}
						if (StringUtils.isEquals(item.getMark().trim(), "message")) {
							localMenu.setImgSrc(R.drawable.menu_my_message);
						}
						if (StringUtils.isEquals(item.getMark().trim(), "Cloud")) {
							localMenu.setImgSrc(R.drawable.menu_my_cloud);
						}
						if (StringUtils.isEquals(item.getMark().trim(), "workTable")) {
							localMenu.setImgSrc(R.drawable.menu_my_desktop);
						}
						list.add(localMenu);
					}
					// The grid's data is replaced, so the five local shortcuts disappear until
					// initGvMenu runs again.
					gvAdapter.getData().setData(list);
					gvAdapter.notifyDataSetChanged();
				}
				if (loginBaseMenu.getMenu()!=null) {
					// Appended rather than replaced, so these entries always follow the domain
					// menu entries filled above.
					lvAdapter.getData().addAll(loginBaseMenu.getMenu().getMenu());		//注销
					lvAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	

	/**
	 * 刷新消息方法
	 */
	public void refreshMsgCount(){
	}
	/**
	 * 登出
	 */
	public void logOut(final String logoutUrl){
		// Cast once and captured for the callbacks below, which run after the logout call returns.
		final MainActivity mainActivity = (MainActivity)mContext;
		QY_Application.getInstance().logout(new EMCallBack() {
			
			@Override
			public void onSuccess() {
				// The callback's work is moved to the UI thread with runOnUiThread because it
				// changes views and the web view.
				mContext.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// Cookies and the web view cache are cleared before the logout URL is
							// loaded, then stored login data is cleared.
							CookieUtil.clearCookie(mContext);
							mainActivity.getMainFragment().getWebView().getWebView().clearCache(true);
							CookieUtil.clearCache(mainActivity);
							mainActivity.load(logoutUrl, false);
							LoginPreferenceUtil.getInstance().clear();
							ivAvatar.setImageResource(R.drawable.index_default_avatar);
							// A transparent drawable blanks the grade image, since there is no
							// default grade image.
							ivGradeImg.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
							ivSign.setVisibility(View.GONE);
							tvNick.setText(R.string.user_not_login);
							tvGrade.setVisibility(View.GONE);
							tvPoints.setVisibility(View.GONE);
							tvPointsKey.setVisibility(View.GONE);
							
							// Restores the local grid, then replaces the list with the guest menu
							// and finally loads the login page. The login page load comes after
							// the logout URL load above. An exception in this block is printed,
							// and the progress dialog is closed either way.
							initGvMenu();
							clearMenu();	//清空菜单
							reloadLoginWeb();
							mainActivity.showBottomBar(false);
							mainActivity.getController().show(0);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							mainActivity.dismissProgressDialog();
						}
					}
				});
			}
			
			@Override
			public void onProgress(int progress, String status) {}
			
			@Override
			public void onError(int code, final String message) {
				// On error the login state and UI stay as they were; only the progress dialog is
				// closed and the message shown.
				mContext.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mainActivity.dismissProgressDialog();
						Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}

	
	/**
	 * Swaps in a new empty list and then applies the built-in guest menu through refreshLeftMenu,
	 * which clears and refills that list.
	 */
	private void clearMenu() {
		lvAdapter.setData(new ArrayList<MenuItem>());
		lvAdapter.notifyDataSetChanged();
		
		// The guest menu has only a menuBar part: nine groups, one of them with five children, and
		// none of the children carry the ghgongsi, ghmajia or logout marks, so child taps take the
		// default load branch.
		String menu = "{\"menuBar\":[{\"menu\":[{\"url\":\"http://m.portal.example:80/page/mobile/phone/home.jsp?mid=&hasOffice=N\",\"icon\":\"http://m.portal.example:80/page/mobile/images/icon_shouye.png\",\"title\":\"首页\",\"mark\":\"homePage\"},{\"url\":\"http://m.portal.example:80/mobile/portal_intoClouds?home=\",\"icon\":\"http://m.portal.example:80/page/mobile/images/icon_luntan.png\",\"title\":\"论坛\",\"mark\":\"forum\"},{\"url\":\"http://m.portal.example:80/mobile/weibolu_skinTonewWeibo?home=\",\"icon\":\"http://m.portal.example:80/page/mobile/images/icon_duihua.png\",\"title\":\"聊吧\",\"mark\":\"liaoba\"},{\"url\":\"http://m.portal.example:80/page/mobile/phone/SMMSBS.jsp?flag=1&home=&bbsuserid=\",\"icon\":\"http://m.portal.example:80/page/mobile/images/icon_meitu.png\",\"title\":\"美图\",\"mark\":\"BeautifulPicture\"},{\"url\":\"http://m.portal.example:80/mobile/firm_cloudKnowledge?home=\",\"icon\":\"http://m.portal.example:80/page/mobile/images/icon_zhishiku.png\",\"title\":\"云知识库\",\"mark\":\"knowledge\"},{\"url\":\"http://m.portal.example:80/page/mobile/phone/myclubs.jsp?home=\",\"icon\":\"http://m.portal.example:80/page/mobile/images/icon_julebu.png\",\"title\":\"俱乐部\",\"mark\":\"club\"},{\"url\":\"二级菜单\",\"icon\":\"http://m.portal.example:80/page/mobile/images/icon_kuangshijie.png\",\"title\":\"逛世界\",\"mark\":\"\",\"childs\":[{\"url\":\"http://m.portal.example:80/page/mobile/phone/goodsIndex.jsp?home=\",\"title\":\"商城\",\"mark\":\"mall\"},{\"url\":\"http://m.portal.example:80/page/mobile/phone/Mycloudfirm.jsp?home=\",\"title\":\"企业黄页\",\"mark\":\"enterprise\"},{\"url\":\"http://m.portal.example:80/mobile/txsq_mysq?mid=&home=\",\"title\":\"服务社区\",\"mark\":\"community\"},{\"url\":\"http://m.portal.example:80/page/mobile/phone/domain.jsp?home=\",\"title\":\"二级域名预览\",\"mark\":\"SLD\"},{\"url\":\"http://m.portal.example:80/page/mobile/phone/allEntPubDocs.jsp?home=\",\"title\":\"订阅号大全\",\"mark\":\"dingyuehao\"}]},{\"url\":\"http://m.portal.example:80/mobile/wb_redirect_wanba?home=\",\"icon\":\"http://m.portal.example:80/page/mobile/images/icon_wa\",\"title\":\"玩吧\",\"mark\":\"wanba\"},{\"url\":\"http://m.portal.example:80/mobile/login_page.action?oldUrl=http://m.portal.example:80/page/mobile/phone/interface/interfaceLogin.jsp\",\"icon\":\"http://m.portal.example:80/page/mobile/images/icon_zhuxiao.png\",\"title\":\"登录\",\"mark\":\"login\"}]}]}";
		refreshLeftMenu(menu);
	}
	
	/**
	 * Loads the menu again after login. The saved menu (the guest one) is dropped first, so the
	 * server is asked for the member's menu.
	 */
	public void menuLogin() {
		LoginPreferenceUtil.getInstance().savemenu("");
		handler.sendEmptyMessage(MSG_LOAD_MENU);
	}
	


	/**
	 * Loads the index page and sets the index title; the boolean passed to load differs from the
	 * one used by reloadLoginWeb.
	 */
	public void reloadIndex() {
		MainActivity mainActivity = (MainActivity)mContext;
		mainActivity.load(UrlConstants.getIndexUrl(mContext), false);
		mainActivity.setActionTitle(getString(R.string.title_index));
	}
	
	
	private void reloadLoginWeb() {
		MainActivity mainActivity = (MainActivity)mContext;
		mainActivity.load(UrlConstants.getLoginUrl(mContext), true);
		mainActivity.setActionTitle(getString(R.string.title_login));
	}
	
	class LeftMenu {
		List<MenuItem> netMenus;
	}

	/**
	 * Grid adapter over LocalMenu entries; its data is replaced either by initGvMenu or by the
	 * office part of refreshLeftMenu.
	 */
	class LeftMenuGVAdapter extends BaseAdapter<LocalMenu> {

		public LeftMenuGVAdapter(Context context, AdapterData<LocalMenu> data) {
			super(context, data);
		}

		@Override
		protected boolean isReuse() {
			return false;
		}

		@Override
		protected int getLayout() {
			return R.layout.adapter_left_menu;
		}

		@Override
		protected ViewHolder getHolder() {
			return new LeftMenuHolder();
		}

		@Override
		protected void initViews(ViewHolder vhHolder, int position,
				View contentView) {
			LeftMenuHolder holder = (LeftMenuHolder) vhHolder;
			holder.ivMenuIcon = (ImageView) contentView.findViewById(R.id.id_imageview_menu_item);
			holder.tvMenuTxt = (TextView) contentView.findViewById(R.id.id_menu_item_tv_name);
			holder.tvMsgCount = (TextView) contentView.findViewById(R.id.id_tv_msgcount_menu_item);
		}

		@Override
		protected void initData(ViewHolder vhHolder, int position,
				View contentView) {
			LeftMenuHolder holder = (LeftMenuHolder) vhHolder;
			LocalMenu menu = getData().get(position);
			// OTHER entries take their label from the server MenuItem and leave the text as
			// inflated when it is null; local entries use their own name.
			if (menu.getType() == LocalMenu.MenuType.OTHER) {
				holder.ivMenuIcon.setImageResource(menu.getImgSrc());
				MenuItem menuItem = menu.getNetMenu();
				if (menuItem != null) {
					holder.tvMenuTxt.setText(menuItem.getTitle());
				}
			}
			else {
				holder.ivMenuIcon.setImageResource(menu.getImgSrc());
				holder.tvMenuTxt.setText(menu.getName());
			}
		}
		
		class LeftMenuHolder extends ViewHolder {
			ImageView ivMenuIcon;
			TextView tvMenuTxt;
			TextView tvMsgCount;
		}
	}

	/**
	 * Expandable list adapter whose groups are the top-level MenuItems and whose children are each
	 * group's child list; refreshLeftMenu changes the list in place and then calls
	 * notifyDataSetChanged.
	 */
	class LeftMenuLVAdapter extends BaseExpandableListAdapter {

		private List<MenuItem> mNetMenus;
		
		/**
		 * Returns the live list, not a copy, so callers that add or clear items must notify the
		 * adapter afterwards.
		 */
		public List<MenuItem> getData() {
			return mNetMenus;
		}

		public void setData(List<MenuItem> netMenus) {
			this.mNetMenus = netMenus;
		}

		public LeftMenuLVAdapter(List<MenuItem> netMenus) {
			super();
			this.mNetMenus = netMenus;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Reads straight from the group's child list, so callers must stay within the count
			// from getChildrenCount.
			return mNetMenus.get(groupPosition).getChilds().get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder holder = null;
			// Views are inflated once and their holder kept in the view tag, so recycled views
			// skip the findViewById lookups.
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.adapter_left_menu_child, null);
				holder = new ChildHolder();
				holder.ivIconChild = (ImageView) convertView.findViewById(R.id.id_imageview_menu_item_child);
				holder.tvNameChild = (TextView) convertView.findViewById(R.id.id_textview_menu_item_child);
				convertView.setTag(holder);
			}
			else {
				holder = (ChildHolder) convertView.getTag();
			}
			MenuItem netMenu = mNetMenus.get(groupPosition).getChilds().get(childPosition);
			// Child rows show only the title; the child icon view is looked up but never given an
			// image.
			holder.tvNameChild.setText(netMenu.getTitle());
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Reports 0 when ListUtil finds the group's child list empty, which makes such groups
			// leaf entries handled by the group click listener.
			return ListUtil.isEmpty(mNetMenus.get(groupPosition).getChilds()) ? 0 : mNetMenus.get(groupPosition).getChilds().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mNetMenus.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mNetMenus.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.adapter_left_menu_group, null);
				holder = new GroupHolder();
				holder.ivIconGroup = (ImageView) convertView.findViewById(R.id.id_imageview_menu_item_group);
				holder.tvNameGroup = (TextView) convertView.findViewById(R.id.id_textview_menu_item_group);
				convertView.setTag(holder);
			}
			else {
				holder = (GroupHolder) convertView.getTag();
			}
			MenuItem netMenu = mNetMenus.get(groupPosition);
			holder.tvNameGroup.setText(netMenu.getTitle());
			// Group icons are fetched from each MenuItem's icon URL through RequestManager with 0
			// for both drawable arguments.
			RequestManager.getInstance(mContext).loadImage(holder.ivIconGroup, 0, 0, netMenu.getIcon(), false);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are selectable only in groups that have a non-empty child list.
			return ListUtil.isEmpty(mNetMenus.get(groupPosition).getChilds()) ? false : true;
		}
		
		class GroupHolder {
			ImageView ivIconGroup;
			TextView tvNameGroup;
		}
		
		class ChildHolder {
			ImageView ivIconChild;
			TextView tvNameChild;
		}
	}
}
