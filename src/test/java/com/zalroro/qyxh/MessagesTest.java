/*
 * Drives the message tab of MainActivity and the subject, meeting and club list screens under
 * Robolectric. A fixed tall screen lets every row be laid out as a child view. Each test starts
 * the portal and logs in as u1001, and the assertions read the portal's seeded unread counts, its
 * request log and its state. Chats are opened by replaying each started intent into a
 * ChatActivity. Helpers find rows by the joined text of their views and read unread badges as text
 * only when they are visible.
 */
package com.zalroro.qyxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.entity.ChatBean;
import com.zalroro.qyxh.entity.MyClubBean;
import com.zalroro.qyxh.entity.MyMeetBean;
import com.zalroro.qyxh.entity.MyThemeBean;
import com.zalroro.qyxh.ui.activities.ChatActivity;
import com.zalroro.qyxh.ui.activities.JS_SelectUserActivity;
import com.zalroro.qyxh.ui.activities.MainActivity;
import com.zalroro.qyxh.ui.activities.MsgClubActivity;
import com.zalroro.qyxh.ui.activities.MsgMeetingActivity;
import com.zalroro.qyxh.ui.activities.MsgNotificationActivity;
import com.zalroro.qyxh.ui.activities.MsgSubjectActivity;
import com.zalroro.qyxh.utils.LoginPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;

import portal.PortalServer;

/** The message tab and the subject, meeting and club lists it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class MessagesTest {

    @Before
    public void setUp() {
        TestSupport.startPortal();
        // The lists are member calls, so the login comes before any screen is built;
        // clubSearchWithoutItsListIsIgnored clears it again.
        TestSupport.login("u1001");
    }

    @Test
    public void messageListShowsBadgesOpensAndDeletes() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        ((ViewGroup) main.findViewById(R.id.id_bottom_bar)).getChildAt(2).performClick();
        View tab = main.getController().getFragment2().getView();
        ListView list = (ListView) tab.findViewById(R.id.id_lv_message_content);
        // Waits for the content list to be filled from the portal before any row is read.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 1);

        // A separate list of four fixed head rows above the conversations, each with its own
        // badge.
        ListView heads = (ListView) tab.findViewById(R.id.id_lv_message_head);
        assertEquals(null, badge(heads, 0));  // no unread notices stored
        assertEquals("1", badge(heads, 1));   // 项目讨论: one unread
        assertEquals("3", badge(heads, 2));   // 周一例会: three unread
        assertEquals(null, badge(heads, 3));  // no club chat yet

        // A message that arrives with the tab on screen is reported and counted at once.
        assertEquals("2", count(list, "李娜"));
        // An incoming text from u1002 to u1001. Its em_apns_ext attribute names topic 2001, so it
        // belongs to 李娜's row and raises that count from 2 to 3.
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom("u1002");
        message.setReceipt("u1001");
        message.addBody(new TextMessageBody("在吗"));
        message.setAttribute("em_apns_ext", "{\"topicid\":\"2001\"}");
        EMChatManager.getInstance().receiveMessage(message);
        TestSupport.waitFor(() -> "3".equals(count(list, "李娜")));

        // A one-to-one row opens its chat with the ChatBean; unread rows open for a result.
        int row = rowOf(list, "李娜");
        // Passes the adapter's item id, so the listener gets the same id a real tap would give.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // 1 marks the one-to-one chat; the subject, meeting and club chats below use 3, 4 and 5.
        assertEquals(1, chat.getIntExtra("chatType", 0));
        ChatBean bean = (ChatBean) chat.getSerializableExtra("intent_object");
        assertEquals("u1002", bean.bbsuserid);
        assertEquals("2001", bean.topicid);
        // Reading the chat clears its count once the list reloads.
        Robolectric.buildActivity(ChatActivity.class, chat).setup().pause().stop().destroy();
        TestSupport.waitFor(() -> PortalServer.requests().contains("PUT /rest/notice/2001 cookie=yes"));
        // Pausing and resuming the main screen makes the tab reload its list, and the badge then
        // disappears.
        screen.pause().resume();
        TestSupport.waitFor(() -> count(list, "李娜") == null);
        // Looked up again because the reload can change the row's position.
        row = rowOf(list, "李娜");

        // Head row 1 opens the subject list and head row 0 the notifications, whose web page URL
        // contains MyZone_myzone.
        heads.performItemClick(heads.getChildAt(1), 1, 1);
        assertEquals(MsgSubjectActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        heads.performItemClick(heads.getChildAt(0), 0, 0);
        Intent notices = shadowOf(main).getNextStartedActivity();
        assertEquals(MsgNotificationActivity.class.getName(), notices.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(MsgNotificationActivity.class, notices).setup().get();
        assertTrue(shadowOf(ChatTest.webView(page.getWindow().getDecorView())).getLastLoadedUrl()
                .contains("MyZone_myzone"));

        // Long press on the head rows, "删除": nothing is deleted there.
        int rows = list.getCount();
        list.showContextMenuForChild(list.getChildAt(0));
        // Item 0 of the context dialog is the delete entry; the count check right after it needs
        // no wait.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(rows, list.getCount());

        // Long press, "删除": the conversation is deleted on the portal and leaves the list.
        list.showContextMenuForChild(list.getChildAt(row));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu).clickOnItem(0);
        // The row leaving the list is the sign that the portal's DELETE for topic 2001 has gone
        // through.
        TestSupport.waitFor(() -> rowOf(list, "李娜") < 0);
        assertTrue(PortalServer.requests().contains("DELETE /rest/delmymp/2001 cookie=yes"));

        // The action bar's menu: its first entry opens the picker to create a group.
        main.getController().getFragment2().getView().findViewById(R.id.id_actionbar_right_btn).performClick();
        // The action bar's right button opens a popup whose list holds the menu entries.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView entries = (ListView) popup.getContentView().findViewById(R.id.id_lv_menu_contact);
        entries.performItemClick(entries.getChildAt(0), 0, 0);
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(JS_SelectUserActivity.class.getName(), picker.getComponent().getClassName());
        // The same create-group action that MediaTest uses to open this picker.
        assertEquals(JS_SelectUserActivity.ACTION_CREATE_GROUP, picker.getAction());
    }

    @Test
    public void listsSearchAndOpenTheirChats() throws Exception {
        Activity subjects = Robolectric.buildActivity(MsgSubjectActivity.class).setup().get();
        ListView list = openList(subjects, R.id.id_lv_group_subject, "项目", "周");
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent chat = shadowOf(subjects).getNextStartedActivity();
        // Subjects start the chat at once on click, so no wait is needed here.
        assertEquals(3, chat.getIntExtra("chatType", 0));
        assertEquals("项目讨论", ((MyThemeBean) chat.getSerializableExtra("intent_object")).dialoggrpname);
        showChat(chat, "项目讨论");

        Activity meetings = Robolectric.buildActivity(MsgMeetingActivity.class).setup().get();
        list = openList(meetings, R.id.id_lv_group_meeting, "季度", "周");
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Meetings start their chat only after a portal call, so the start is polled.
        chat = waitForStart(meetings);
        assertEquals(4, chat.getIntExtra("chatType", 0));
        MyMeetBean meet = (MyMeetBean) chat.getSerializableExtra("intent_object");
        assertEquals("季度总结会", meet.columnname);
        // The topic id comes from the POST /rest/createmeet/m2 that the click sends.
        assertTrue(meet.topicid > 0);
        assertTrue(PortalServer.requests().contains("POST /rest/createmeet/m2 cookie=yes"));
        showChat(chat, "季度总结会");

        Activity clubs = Robolectric.buildActivity(MsgClubActivity.class).setup().get();
        list = openList(clubs, R.id.id_lv_group_club, "羽毛", "读");
        list.performItemClick(list.getChildAt(0), 0, 0);
        chat = waitForStart(clubs);
        assertEquals(5, chat.getIntExtra("chatType", 0));
        MyClubBean club = (MyClubBean) chat.getSerializableExtra("intent_object");
        assertEquals("羽毛球俱乐部", club.clubname);
        // The chat's topic id must be the one the portal stored for its first club.
        assertEquals("" + club.topicid, PortalServer.state().getAsJsonArray("clubs").get(0)
                .getAsJsonObject().get("topicid").getAsString());
        showChat(chat, "羽毛球俱乐部");
    }

    @Test
    public void clubSearchWithoutItsListIsIgnored() {
        // Without a login the club list fails with a toast. Typing a search then leaves the list
        // with no adapter instead of filtering one.
        LoginPreferenceUtil.getInstance().clear();   // the portal refuses the club list
        Activity clubs = Robolectric.buildActivity(MsgClubActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        ((EditText) clubs.findViewById(R.id.et_search_input)).setText("羽毛");
        assertEquals(null, ((ListView) clubs.findViewById(R.id.id_lv_group_club)).getAdapter());
    }

    /** Waits for the list, checks that a search narrows it to the one match or to none. */
    private ListView openList(Activity activity, int listId, String match, String other) {
        // Each step waits, because the filtered count shows up in the adapter only after the text
        // changes. The first query adds a suffix to `other` so that nothing matches; the second
        // must leave exactly the one row whose text contains `match`.
        ListView list = (ListView) activity.findViewById(listId);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        EditText search = (EditText) activity.findViewById(R.id.et_search_input);
        search.setText(other + "无此项");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        search.setText(match);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(text(list.getChildAt(0)).contains(match));
        return list;
    }

    private Intent waitForStart(Activity activity) {
        // Peeking leaves the intent queued, so getNextStartedActivity can still take it.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The chat opens on its conversation with the list's name as title. */
    private void showChat(Intent chat, String title) {
        Activity activity = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        // The title sits in the action bar, so it is looked up through the decor view.
        assertEquals(title, ((TextView) activity.getWindow().getDecorView()
                .findViewById(R.id.id_actionbar_center_title)).getText().toString());
    }

    /**
     * Reads the badge of the head row at this child position, or null when the badge is hidden.
     */
    private static String badge(ListView heads, int position) {
        TextView count = (TextView) heads.getChildAt(position).findViewById(R.id.id_tv_count_msg_head);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
    }

    /** The unread count the named row shows, null when it shows none. */
    private static String count(ListView list, String name) {
        // The name must be on screen; otherwise rowOf gives -1 and no child is found.
        TextView count = (TextView) list.getChildAt(rowOf(list, name)).findViewById(R.id.id_tv_count_msg_content);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : null;
    }

    /**
     * Searches only laid-out children and skips header views. It returns the child index, which
     * equals the list position while unscrolled, or -1 when no row's text contains the name.
     */
    private static int rowOf(ListView list, String name) {
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Joins the text of every TextView inside the view, depth first, each followed by a space. For
     * example, a row with TextViews "A" and "B" gives "A B "; other leaf views add nothing.
     */
    private static String text(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
