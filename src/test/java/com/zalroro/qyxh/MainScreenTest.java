/*
 * Drives MainActivity against the local portal. Each test starts the portal, builds the activity,
 * and waits until the left menu has arrived from the server. A web login is reproduced the way the
 * page causes one: the portal issues a _qyc and a JSESSIONID cookie, both are stored in
 * CookieManager for the index address, and the home web view client's onPageFinished is invoked.
 * Tests then poll until the nickname and synced contacts appear. Tests cover tab switching, menu
 * and grid entries, a second member's login, a second main screen, unhandled links and logout back
 * to the guest state.
 */
package com.zalroro.qyxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.app.QY_Application;
import com.zalroro.qyxh.db.UserDao;
import com.zalroro.qyxh.ui.activities.MainActivity;
import com.zalroro.qyxh.utils.LoginPreferenceUtil;
import com.zalroro.qyxh.utils.UrlConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import portal.PortalServer;

/** The main screen: tabs from the bottom bar, the web login capture, the left menu, logout. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The activity built by the latest start(). The helpers below read from it, so start() must
     * come first.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.startPortal();
    }

    private MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup() returns before the server menu arrives, so tests wait for it before touching the
        // menu.
        TestSupport.waitFor(() -> LoginPreferenceUtil.getInstance().getmenu() != null);
        return activity;
    }

    private WebView homeWebView() {
        // The home page's WebView sits inside a wrapper in the main fragment.
        return activity.getMainFragment().getWebView().getWebView();
    }

    private String nick() {
        return ((TextView) activity.findViewById(R.id.id_tv_user_nick)).getText().toString();
    }

    private ExpandableListView serverMenu() {
        return (ExpandableListView) activity.findViewById(R.id.id_listview_menu);
    }

    /** A member's login page finishes: the web view client finds _qyc and JSESSIONID. */
    private void loginByPage(String bbsuserid) {
        // u1002 among the contacts and the nick 张伟 show that the profile and the contact sync for
        // this login have both finished.
        pageFinishesAs(bbsuserid);
        TestSupport.waitFor(() -> QY_Application.getInstance().getContactList().containsKey("u1002")
                && nick().equals("张伟"));
    }

    private void pageFinishesAs(String bbsuserid) {
        // Returns the two cookie values for that member, _qyc first and JSESSIONID second.
        String[] cookies = PortalServer.login(bbsuserid);
        String url = UrlConstants.getIndexUrl(activity);
        CookieManager.getInstance().setCookie(url, "_qyc=" + cookies[0]);
        CookieManager.getInstance().setCookie(url, "JSESSIONID=" + cookies[1]);
        // Invoking the client directly is how the activity learns of the login: it reads both
        // cookies when a page finishes.
        shadowOf(homeWebView()).getWebViewClient().onPageFinished(homeWebView(), url);
    }

    @Test
    public void bottomBarSwitchesTabsAndTheHomeButtonTogglesTheMenu() {
        // Logged in before the activity is built, so it starts in the member state with the bottom
        // bar shown.
        TestSupport.login("u1001");
        start();
        assertEquals(UrlConstants.getIndexUrl(activity), shadowOf(homeWebView()).getLastLoadedUrl());
        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.id_bottom_bar);
        // Maps each bar child to its fragment position: child 0 to 0, child 1 to 2, child 2 to 1.
        // Clicking 1, 2, 0 should show tabs 2, 1, 0.
        int[] tabOfItem = {0, 2, 1};
        for (int item : new int[] {1, 2, 0}) {
            bar.getChildAt(item).performClick();
            assertEquals(tabOfItem[item], activity.getController().getCurShowFragmentPos());
            assertTrue(bar.getChildAt(item).isSelected());
        }
        // The action bar's left button in the home fragment opens the sliding menu.
        activity.getMainFragment().getView().findViewById(R.id.id_actionbar_left_btn).performClick();
        assertTrue(activity.getSlidingMenu().isMenuShowing());
    }

    /** A web view that notes each address loaded while android_js is already added. */
    @Implements(WebView.class)
    public static class ShadowBridgeWebView extends ShadowWebView {
        /**
         * Static, so it keeps entries across tests; only the bridge test reads it.
         */
        static final List<String> loadedWithBridge = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            // Records only addresses loaded after "android_js" was added, so the contact page
            // appearing here shows the bridge was in place before its first load.
            if (getJavascriptInterface("android_js") != null) {
                loadedWithBridge.add(url);
            }
            super.loadUrl(url);
        }
    }

    @Test
    @Config(shadows = ShadowBridgeWebView.class)
    public void theContactTabsFirstPageFindsTheBridge() {
        TestSupport.login("u1001");
        start();
        assertTrue(ShadowBridgeWebView.loadedWithBridge.contains("http://localhost:8088/mobile/wechat_pfriend"));
    }

    @Test
    public void loginCaptureShowsTheMemberMenuSendsTheCookieAndSyncsContacts() {
        start();
        // The guest state: a not-logged-in nick and a hidden bottom bar.
        assertEquals(activity.getString(R.string.user_not_login), nick());
        assertEquals(View.GONE, activity.findViewById(R.id.id_bottom_bar).getVisibility());

        loginByPage("u1001");

        assertTrue(LoginPreferenceUtil.getInstance().isLogin());
        // The member's grade is shown in brackets, and the server menu gains a 俱乐部 group at index
        // 2.
        assertEquals("[三级]", ((TextView) activity.findViewById(R.id.id_tv_grade)).getText().toString());
        assertEquals("俱乐部", ((com.zalroro.qyxh.entity.leftmenu.MenuItem) serverMenu().getExpandableListAdapter().getGroup(2)).getTitle());
        // The portal logs whether each request carried the cookie; the mail request did.
        assertTrue(PortalServer.requests().contains("GET /rest/mail cookie=yes"));
        // Contacts are also saved to the local database, not just kept in memory.
        assertTrue(new UserDao(activity).getContactList().containsKey("u1004"));
        assertEquals("u1001", EMChatManager.getInstance().getCurrentUser());
        // After the login capture, the home page is reloaded at the index address.
        assertEquals(UrlConstants.getIndexUrl(activity), shadowOf(homeWebView()).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.id_bottom_bar).getVisibility());
    }

    /** 更换公司 / 切换马甲: a page logs in another member, and the main screen follows. */
    @Test
    public void anotherMembersLoginIsTakenUp() {
        start();
        loginByPage("u1001");
        // A second login with no logout in between.
        pageFinishesAs("u1004");
        TestSupport.waitFor(() -> nick().equals("赵敏")
                && QY_Application.getInstance().getContactList().containsKey("u1005"));
        assertEquals("u1004", EMChatManager.getInstance().getCurrentUser());
        // The earlier member's contact is gone, so the contact list is replaced, not merged.
        assertFalse(QY_Application.getInstance().getContactList().containsKey("u1002"));
    }

    /** A notice click opens a second main screen; once it closes, a web login still reaches the first. */
    @Test
    public void theFirstMainScreenStaysFoundAfterASecondCloses() {
        start();
        // Extras in the form a notice click sends, opening a chat with u1002 on top of the first
        // screen.
        Intent notice = new Intent().putExtra("chatType", 1).putExtra("intent_bbsuserid", "u1002");
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, notice).setup();
        second.get().finish();
        second.destroy();
        // Destroying the second screen leaves the first registered under "MainActivity", which the
        // web login then still reaches.
        assertSame(activity, QY_Application.getInstance().findActivity("MainActivity"));
        loginByPage("u1001");
    }

    @Test
    public void gridEntriesAndServerMenuItemsOpenTheirScreens() {
        start();
        GridView grid = (GridView) activity.findViewById(R.id.id_gridview_menu);
        activity.getSlidingMenu().toggle();
        // As a guest, grid item 1 loads the login page, asks for a login with a toast, and closes
        // the menu.
        grid.performItemClick(null, 1, 1);
        assertEquals(UrlConstants.getLoginUrl(activity), shadowOf(homeWebView()).getLastLoadedUrl());
        // The login address is not an http address.
        assertFalse(shadowOf(homeWebView()).getLastLoadedUrl().contains("http:"));
        assertEquals(activity.getString(R.string.waring_login_first), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getSlidingMenu().isMenuShowing());

        // A member's grid holds the office entries of the server menu.
        loginByPage("u1001");
        // Switching to tab 2 first means tab 0 being shown afterwards proves the grid click
        // brought the home tab back.
        activity.getController().show(2);
        activity.getSlidingMenu().toggle();
        grid.performItemClick(null, 0, 0);
        assertEquals(0, activity.getController().getCurShowFragmentPos());
        assertEquals("http://localhost:8088/mobile/my_office.action", shadowOf(homeWebView()).getLastLoadedUrl());

        activity.getSlidingMenu().toggle();
        // Server menu item 1 loads the portal page in the home tab, sets the action bar title to
        // 论坛 and closes the menu.
        serverMenu().performItemClick(null, 1, 1);
        assertEquals(0, activity.getController().getCurShowFragmentPos());
        assertEquals("http://localhost:8088/mobile/portal_intoClouds", shadowOf(homeWebView()).getLastLoadedUrl());
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        assertEquals("论坛", ((TextView) activity.getMainFragment().getView()
                .findViewById(R.id.id_actionbar_center_title)).getText().toString());
    }

    /** A page's link to an app that is not installed leaves the page as it is. */
    @Test
    public void aLinkNoAppHandlesIsIgnored() {
        start();
        // With this on, starting an activity that nothing can resolve throws, as it would on a
        // device without the app.
        shadowOf(activity.getApplication()).checkActivities(true);
        // true means the client took the link itself instead of letting the page load it, and the
        // screen stays open.
        assertTrue(shadowOf(homeWebView()).getWebViewClient().shouldOverrideUrlLoading(homeWebView(), "weixin://dl/chat"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void logoutReturnsToTheGuestState() {
        start();
        loginByPage("u1001");
        activity.getSlidingMenu().toggle();
        ExpandableListView menu = serverMenu();
        // The first click expands group 3. The second, at flat position 6 with id 2, lands on one
        // of its children, the logout entry.
        menu.performItemClick(null, 3, 3);
        menu.performItemClick(null, 6, 2);
        TestSupport.waitFor(() -> !LoginPreferenceUtil.getInstance().isLogin());

        // Logout ends the chat login and clears the site's cookies.
        assertEquals(null, EMChatManager.getInstance().getCurrentUser());
        assertEquals(null, CookieManager.getInstance().getCookie(UrlConstants.getIndexUrl(activity)));
        assertEquals(activity.getString(R.string.user_not_login), nick());
        // The last menu group turns back into 登录.
        assertEquals("登录", ((com.zalroro.qyxh.entity.leftmenu.MenuItem) menu.getExpandableListAdapter()
                .getGroup(menu.getExpandableListAdapter().getGroupCount() - 1)).getTitle());
        assertEquals(UrlConstants.getLoginUrl(activity), shadowOf(homeWebView()).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.id_bottom_bar).getVisibility());
        // The home tab is shown again, with the login page loaded and no progress dialog left
        // open.
        assertEquals(0, activity.getController().getCurShowFragmentPos());
        assertFalse(activity.isProgressDialogShowing());
    }
}
