/*
 * Robolectric tests that drive the contact screens against a local portal started before each
 * test, with u1001 logged in. Contact data reaches the application only through syncContacts,
 * which runs the chat login and waits until the contact map holds u1002. createGroup chains a
 * whole group flow: it checks the list and its section index, searches, selects two rows, creates
 * the chat, sends a message and reopens the group from its list screen. Small helpers find rows by
 * name, click the action bar's right control, find a WebView in a view tree and draw screens to
 * PNG files. Tests check the portal's recorded requests and state through PortalServer.
 */
package com.zalroro.qyxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.zalroro.common.IService;
import com.zalroro.common.ServiceParams;
import com.zalroro.common.application.ServiceManager;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.app.QY_Application;
import com.zalroro.qyxh.callback.LoginCallback;
import com.zalroro.qyxh.entity.ChatBean;
import com.zalroro.qyxh.ui.activities.ChatActivity;
import com.zalroro.qyxh.ui.activities.CheckinContactsActivity;
import com.zalroro.qyxh.ui.activities.GroupChatAddActivity;
import com.zalroro.qyxh.ui.activities.GroupChatMeetActivity;
import com.zalroro.qyxh.ui.activities.GroupDetailActivity;
import com.zalroro.qyxh.ui.activities.GroupsActivity;
import com.zalroro.qyxh.ui.activities.MainActivity;
import com.zalroro.qyxh.ui.activities.MsgMeetingActivity;
import com.zalroro.qyxh.ui.activities.MsgSubjectActivity;
import com.zalroro.qyxh.ui.activities.PersonalSpaceActivity;
import com.zalroro.qyxh.ui.fragments._ContactFragment;
import com.zalroro.qyxh.utils.LoginPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import portal.PortalServer;

/** Group and meeting chat creation, the phone-book check-in, and the member and group pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest {

    /**
     * Runs before every test, so each test starts with the portal up and a web login session;
     * syncContacts reads that session, so it cannot run before this.
     */
    @Before
    public void setUp() {
        TestSupport.startPortal();
        TestSupport.login("u1001");
    }

    /** Fills the application's contact map as the chat login does after the web login. */
    private void syncContacts() {
        // The GroupsActivity is built only because LoginCallback needs an Activity; nothing on its
        // screen is checked here.
        Activity host = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        // The web session is passed both as the chat password and to the callback, so the chat
        // login depends on the login done in setUp.
        EMChatManager.getInstance().login("u1001", LoginPreferenceUtil.getInstance().getLoginSession(),
                new LoginCallback(host, "u1001", LoginPreferenceUtil.getInstance().getLoginSession()));
        // Waiting for u1002 and not just for a non-null map matters: the map can exist before the
        // contacts arrive, and later lookups by name need those contacts.
        TestSupport.waitFor(() -> QY_Application.getInstance().getContactList() != null
                && QY_Application.getInstance().getContactList().containsKey("u1002"));
    }

    /** The action bar's right button: its text button where one shows, else its image button. */
    private static void clickRight(Activity activity) {
        // Both views are searched from the decor view so action bar views outside the content are
        // found; the text button wins only when VISIBLE, otherwise the image button is clicked
        // even if hidden.
        View text = activity.getWindow().getDecorView().findViewById(R.id.id_actionbar_right_txt);
        (text.getVisibility() == View.VISIBLE ? text
                : activity.getWindow().getDecorView().findViewById(R.id.id_actionbar_right_btn)).performClick();
    }

    /**
     * Each row is built afresh with getView rather than read from the visible children, so rows
     * that are off screen or not laid out are found too. It returns the first index whose name
     * text equals name exactly, so with three rows where the second matches it returns 1, and it
     * fails the test when nothing matches.
     */
    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.id_tv_contact_name)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * screen is the creation activity, type the path segment the creation request must carry, and
     * lists with listId the screen and ListView where the new chat must appear. It returns the
     * ChatBean the new chat was started with.
     */
    private ChatBean createGroup(Class<? extends Activity> screen, String type, Class<? extends Activity> lists, int listId) {
        syncContacts();
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ListView list = activity.findViewById(R.id.id_lv_cantacts_group_chat_add);
        // 李娜, 王强, 赵敏: the three contacts of u1001, the fixed rows left out
        assertEquals(3, list.getCount());
        // The sidebar's letters L, W, Z lead to their rows, as the list's section index gives them.
        SectionIndexer index = (SectionIndexer) list.getAdapter();
        // One section per distinct initial, in order: three contacts with three different initials
        // give three letters, and positions 0 and 1 must be the rows of the contacts with the
        // first two initials.
        assertEquals("[L, W, Z]", Arrays.toString(index.getSections()));
        assertEquals(rowOf(list, "李娜"), index.getPositionForSection(0));
        assertEquals(rowOf(list, "王强"), index.getPositionForSection(1));

        // With no contact selected the right button must only toast a warning and start nothing.
        clickRight(activity);
        assertEquals(activity.getString(R.string.waring_contact_selected_is_null), ShadowToast.getTextOfLatestToast());

        // a shorter query after one that hit nothing finds its rows again
        ((EditText) activity.findViewById(R.id.et_search_input)).setText("王无此人");
        // The count is polled because the list may change only after setText returns; a query that
        // hits nothing must still let a shorter one widen back to one row, and clearing it shows
        // all three.
        TestSupport.waitFor(() -> list.getCount() == 0);
        ((EditText) activity.findViewById(R.id.et_search_input)).setText("王");
        TestSupport.waitFor(() -> list.getCount() == 1);
        ((EditText) activity.findViewById(R.id.et_search_input)).setText("");
        TestSupport.waitFor(() -> list.getCount() == 3);

        // Positions are looked up again after clearing the search rather than reused; each click
        // passes the position as both position and id.
        int li = rowOf(list, "李娜");
        list.performItemClick(list.getAdapter().getView(li, null, list), li, li);
        int wang = rowOf(list, "王强");
        list.performItemClick(list.getAdapter().getView(wang, null, list), wang, wang);
        // The horizontal strip holds one entry per selected contact, so two clicks give 2.
        assertEquals(2, ((com.zalroro.qyxh.widget.HorizontalListView) activity.findViewById(R.id.id_hlv_group_chat_add)).getAdapter().getCount());
        picture(activity, screen.getSimpleName());

        clickRight(activity);
        // Creation goes through the portal, so the chat start is waited for rather than read at
        // once.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // chatType 2 is the group chat value, the same one notificationToAGroup sets for its group
        // chat.
        assertEquals(2, chat.getIntExtra("chatType", 0));
        ChatBean bean = (ChatBean) chat.getSerializableExtra("intent_object");
        // The request log must show the ids of the two selected contacts joined by a comma,
        // followed by type, sent with the session cookie.
        assertTrue(PortalServer.requests().toString().contains("/u1002,u1003/" + type + " cookie=yes"));
        Activity chatScreen = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        picture(chatScreen, screen.getSimpleName() + "-chat");

        // A message sent in the new chat is there when the group is opened from its list.
        ((EditText) chatScreen.findViewById(R.id.et_sendmessage)).setText("明天开会");
        chatScreen.findViewById(R.id.btn_send).performClick();
        ListView sent = chatScreen.findViewById(R.id.list);
        Activity listScreen = Robolectric.buildActivity(lists).setup().get();
        ListView groups = listScreen.findViewById(listId);
        TestSupport.waitFor(() -> groups.getCount() > 0);
        // The last row is expected to be the chat just created; the click passes no view and id 0,
        // so only the position carries meaning.
        groups.performItemClick(null, groups.getCount() - 1, 0);
        TestSupport.waitFor(() -> shadowOf(listScreen).peekNextStartedActivity() != null);
        Activity again = Robolectric.buildActivity(ChatActivity.class, shadowOf(listScreen).getNextStartedActivity()).setup().get();
        ListView shown = again.findViewById(R.id.list);
        // The last message of the first chat screen must equal the last one of the reopened chat,
        // so the message has to be stored with the conversation and not held only by the first
        // screen's list.
        assertEquals(sent.getItemAtPosition(sent.getCount() - 1), shown.getItemAtPosition(shown.getCount() - 1));
        return bean;
    }

    @Test
    public void groupChatIsCreatedAndItsChatOpens() {
        ChatBean bean = createGroup(GroupChatAddActivity.class, "1", MsgSubjectActivity.class, R.id.id_lv_group_subject);
        // The group's name is the two selected contacts' names joined by one space, in selection
        // order.
        assertEquals("李娜 王强", bean.name);
        // The portal state must record the new topic with kind theme; the substring check depends
        // on topicid coming directly before kind.
        assertTrue(PortalServer.state().toString().contains("\"topicid\":" + bean.topicid + ",\"kind\":\"theme\""));
    }

    @Test
    public void meetingChatIsCreatedAsAMeeting() {
        ChatBean bean = createGroup(GroupChatMeetActivity.class, "2", MsgMeetingActivity.class, R.id.id_lv_group_meeting);
        // A meeting chat must be recorded in the portal's meetings array under its topic id.
        assertTrue(PortalServer.state().getAsJsonArray("meetings").toString().contains("\"topicid\":" + bean.topicid));
    }

    /** A contact the portal sends with neither a name nor a username is kept under "#". */
    @Test
    public void aContactWithoutANameIsSyncedUnderHash() {
        // It answers only URLs ending in rest/mail, with one named contact and one whose nickname
        // and username are both empty; for every other URL it returns true and calls nothing.
        IService portal = new IService() {
            @Override
            public boolean process(ServiceParams params) {
                if (!params.url.endsWith("rest/mail")) {
                    return true;
                }
                params.callBack.onFinishCallBack(true, ("{\"status\":\"0\",\"data\":{\"allCol\":{\"childsList\":["
                        + "[{\"mark\":\"nickname\",\"title\":\"李娜\"},{\"mark\":\"im_username\",\"title\":\"u1002\"}],"
                        + "[{\"mark\":\"nickname\",\"title\":\"\"},{\"mark\":\"im_username\",\"title\":\"\"}]]},"
                        + "\"myFriend\":{\"childsList\":[]}}}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
                return false;
            }

            @Override
            public void finish(ServiceParams params) {
            }
        };
        // The service is added to the shared static list only around the sync, and removed in
        // finally so a failing wait does not leave it answering later tests.
        ServiceManager.services.add(portal);
        try {
            syncContacts();
        } finally {
            ServiceManager.services.remove(portal);
        }
        // A named contact's header is the initial of its name, L here; the nameless contact is
        // keyed by its empty username and gets "#".
        assertEquals("L", QY_Application.getInstance().getContactList().get("u1002").getHeader());
        assertEquals("#", QY_Application.getInstance().getContactList().get("").getHeader());
    }

    /** The device's phone book: one member not yet a contact, one colleague, one stranger. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Each row is id, display name, phone number or null. One number carries a country code
         * and spaces, yet the check-in must match it to a plain eleven-digit number: the add later
         * sends PUT /rest/mail/13800000005.
         */
        private static final String[][] PEOPLE = {{"1", "陈静", "+86 138 0000 0005"}, {"2", "李娜", "13800000002"},
                {"3", "Bob", "13900000009"}, {"4", "无号码", null}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns follow the caller's projection; rows assume the caller asks for id, name and
            // the has-number flag on Contacts, and only the number on Phone.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] p : PEOPLE) {
                if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                    // The has-number flag is 0 for the person with no number, so that person's
                    // number is never asked for and the screen lists three rows, not four.
                    cursor.addRow(new Object[] {p[0], p[1], p[2] == null ? 0 : 1});
                } else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)
                        && p[2] != null && selection.endsWith(" " + p[0])) {
                    cursor.addRow(new Object[] {p[2]});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void phoneBookCheckInAddsAMember() {
        // Registering the provider under the contacts authority routes the activity's contact and
        // phone queries to PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        Activity activity = Robolectric.buildActivity(CheckinContactsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.id_lv_checkin_contacts);
        // The screen is ready only when the portal got the rest/mail POST, three rows are listed
        // and the first row's button no longer shows the loading text.
        TestSupport.waitFor(() -> PortalServer.requests().toString().contains("POST /rest/mail")
                && list.getCount() == 3 && !"加载中···".equals(button(list, 0).getText().toString()));
        picture(activity, "CheckinContactsActivity");
        // A number already among the contacts shows has_add, one the portal does not know shows
        // unregistered, and a member who is not yet a contact shows add.
        assertEquals(activity.getString(R.string.has_add), button(list, rowOf(list, "李娜")).getText().toString());
        assertEquals(activity.getString(R.string.unregistered), button(list, rowOf(list, "Bob")).getText().toString());
        int chen = rowOf(list, "陈静");
        Button add = button(list, chen);
        assertEquals(activity.getString(R.string.add), add.getText().toString());

        // Adding must disable the button, switch it to has_add and send a PUT with the number
        // stripped of code and spaces.
        add.performClick();
        TestSupport.waitFor(() -> !add.isEnabled());
        assertEquals(activity.getString(R.string.has_add), add.getText().toString());
        assertTrue(PortalServer.requests().toString().contains("PUT /rest/mail/13800000005"));

        ((EditText) activity.findViewById(R.id.et_search_input)).setText("Bx");
        TestSupport.waitFor(() -> list.getCount() == 0);
        ((EditText) activity.findViewById(R.id.et_search_input)).setText("B");
        TestSupport.waitFor(() -> list.getCount() == 1);
        assertEquals(0, rowOf(list, "Bob"));
    }

    /**
     * The row is built afresh with getView, so the returned button belongs to that new view, not
     * to a row on screen.
     */
    private static Button button(ListView list, int row) {
        return list.getAdapter().getView(row, null, list).findViewById(R.id.id_btn_checkin_contacts);
    }

    /** The contact list's search: deleting a character finds again what the longer text hid. */
    @Test
    public void contactSearchWidensAgainWhenTextIsDeleted() {
        syncContacts();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment is added and its transaction executed at once so getView is non-null before
        // the searches below.
        _ContactFragment contacts = new _ContactFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.id_content_frame, contacts).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        EditText search = contacts.getView().findViewById(R.id.et_search_input);
        ListView list = contacts.getView().findViewById(R.id.id_lv_contacts);
        // Two characters from two different names match nothing; deleting one must bring back the
        // single contact with that first character.
        search.setText("李强");
        TestSupport.waitFor(() -> list.getCount() == 0);
        search.setText("李");
        TestSupport.waitFor(() -> list.getCount() == 1);
        assertEquals(0, rowOf(list, "李娜"));
    }

    @Test
    public void memberAndGroupPagesOpenOnTheirAddresses() {
        // The intent's action carries the topic id, and with intent_int 4 the loaded address must
        // end in that topic id and flags=C.
        Activity group = Robolectric.buildActivity(GroupDetailActivity.class,
                new Intent("2003").putExtra("intent_int", 4)).setup().get();
        WebView groupPage = (WebView) findWebView(group.getWindow().getDecorView());
        assertEquals("http://localhost:8088/mobile/wechat_memberlist?topicid=2003&theme=%20&flags=C",
                shadowOf(groupPage).getLastLoadedUrl());
        // The group page must expose a JavaScript interface registered as android_js.
        assertNotNull(shadowOf(groupPage).getJavascriptInterface("android_js"));

        Activity space = Robolectric.buildActivity(PersonalSpaceActivity.class,
                new Intent().putExtra("intent_bbsuserid", "u1002")).setup().get();
        WebView spacePage = (WebView) findWebView(space.getWindow().getDecorView());
        // The address must hold the user id in upper case; the URL is passed as the message so a
        // failure shows it.
        assertTrue(shadowOf(spacePage).getLastLoadedUrl(), shadowOf(spacePage).getLastLoadedUrl().contains("U1002"));
        picture(space, "PersonalSpaceActivity");
        // its menu: 发消息 opens the member's chat and closes the space
        clickRight(space);
        // The right button opens a popup window, found through the application shadow's latest
        // popup; its first menu row starts the chat.
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.id_lv_menu_contact);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        Intent chat = shadowOf(space).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u1002", chat.getStringExtra("intent_bbsuserid"));
        // Starting the chat must also finish the personal space screen.
        assertTrue(space.isFinishing());

        // A groups screen opened after this must not finish on creation.
        Activity groups = Robolectric.buildActivity(GroupsActivity.class).setup().get();
        assertFalse(groups.isFinishing());
    }

    /**
     * Searches depth first in child order and returns the first WebView found, the view itself if
     * it is one, or null when the tree holds none.
     */
    static View findWebView(View view) {
        if (view instanceof WebView) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findWebView(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Measures and lays out the decor view at exactly 480 by 800 regardless of the window's size,
     * draws it into an ARGB bitmap and writes target/screens/name.png, replacing a file of the
     * same name. Real pixels come only because the class runs with native graphics mode. Any write
     * failure fails the test.
     */
    static void picture(Activity activity, String name) {
        TestSupport.waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
