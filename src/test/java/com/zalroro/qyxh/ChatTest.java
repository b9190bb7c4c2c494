/*
 * Covers the chat screen, a message arriving while the app is in the background with its
 * notification, and the user picker's share and create modes, against the chat SDK's manager and a
 * local portal server. Each test first starts the portal, logs in as u1001 there and in the chat
 * SDK, then empties the conversations with u1002 and u1003 so counts start at zero. Checks read
 * the SDK's stored conversations, the portal's request log and its JSON state, and the intents
 * each screen starts.
 */
package com.zalroro.qyxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.app.QY_Application;
import com.zalroro.qyxh.callback.LoginCallback;
import com.zalroro.qyxh.entity.ChatBean;
import com.zalroro.qyxh.entity.MyThemeBean;
import com.zalroro.qyxh.ui.activities.ChatActivity;
import com.zalroro.qyxh.ui.activities.JS_SelectUserActivity;
import com.zalroro.qyxh.ui.activities.MainActivity;
import com.zalroro.qyxh.ui.activities.MsgSubjectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Collections;

import portal.PortalServer;

/** The chat screen, the new-message notice and the picker's share and create modes. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void setUp() {
        TestSupport.startPortal();
        TestSupport.login("u1001");
        // The SDK login has no callback here; idling the main looper lets whatever it posted run
        // before the conversations are cleared.
        EMChatManager.getInstance().login("u1001", "session", null);
        shadowOf(Looper.getMainLooper()).idle();
        // Both peers used below are cleared, so message counts and get(0) refer only to what this
        // test sends.
        for (String user : new String[] {"u1002", "u1003"}) {
            EMChatManager.getInstance().clearConversation(user);
        }
    }

    @Test
    public void chatSendsTypedTextAndClears() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        // The chat is opened from extras alone: chatType 1 and the peer id u1002.
        intent.putExtra("chatType", 1);
        intent.putExtra("intent_bbsuserid", "u1002");
        Activity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ListView messages = (ListView) chat.findViewById(R.id.list);
        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);

        input.setText("明天开会");
        // The first click empties the input, so the second one has nothing to send: one row in the
        // list and one stored message whose body is the typed text and whose status reaches
        // SUCCESS.
        chat.findViewById(R.id.btn_send).performClick();
        chat.findViewById(R.id.btn_send).performClick();   // empty: nothing more is sent
        TestSupport.waitFor(() -> true);
        assertEquals(1, messages.getAdapter().getCount());
        EMMessage sent = EMChatManager.getInstance().getConversation("u1002").getAllMessages().get(0);
        assertEquals("明天开会", ((TextMessageBody) sent.getBody()).getMessage());
        assertEquals(EMMessage.Status.SUCCESS, sent.status);

        // A long press on a text row: 复制, 转发 (the picker's share mode), 删除.
        ListView rows = itemDialog(messages, 0);
        // A new long press comes before each choice, so every row is taken from the latest dialog;
        // row 0 copies the text to the clipboard.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("明天开会", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        rows = itemDialog(messages, 0);
        // Row 2 forwards: the picker opens in share mode with the message text as
        // intent_share_content.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        Intent share = shadowOf(chat).getNextStartedActivity();
        assertEquals(JS_SelectUserActivity.ACTION_SHARE_FRIENDS, share.getAction());
        assertEquals("明天开会", share.getStringExtra("intent_share_content"));
        // A second message lets row 1, delete, be tried on index 1: afterwards one row is left and
        // the stored first message is still the same object.
        input.setText("好的");
        chat.findViewById(R.id.btn_send).performClick();
        rows = itemDialog(messages, 1);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals(sent, EMChatManager.getInstance().getConversation("u1002").getAllMessages().get(0));

        // The action-bar menu's second entry clears the conversation.
        chat.getWindow().getDecorView().findViewById(R.id.id_actionbar_right_btn).performClick();
        // The menu is a PopupWindow, found as the application's latest one; its second entry is
        // index 1.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView entries = (ListView) popup.getContentView().findViewById(R.id.id_lv_menu_contact);
        entries.performItemClick(entries.getChildAt(1), 1, 1);
        // Both the adapter and the SDK conversation are empty afterwards.
        assertEquals(0, messages.getAdapter().getCount());
        assertEquals(0, EMChatManager.getInstance().getConversation("u1002").getAllMessages().size());
    }

    @Test
    public void incomingMessageNoticeAndItsClick() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The app's only process is reported as in the background before the message arrives; the
        // notification checked below is expected in that state.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));

        // A received text from u1002 to u1001 whose em_apns_ext attribute carries topic 2001 and a
        // sender nick; receiving it makes the app PUT the message id and topic to the portal's
        // notice route.
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom("u1002");
        message.setReceipt("u1001");
        message.addBody(new TextMessageBody("你好[微笑]"));
        message.setAttribute("em_apns_ext", "{\"topicid\":\"2001\",\"fromnick\":\"李娜\"}");
        EMChatManager.getInstance().receiveMessage(message);
        String put = "PUT /rest/notice/" + message.getMsgId() + "/2001 cookie=yes";
        TestSupport.waitFor(() -> PortalServer.requests().contains(put));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(manager).getAllNotifications().get(0);
        // The ticker is nick, colon, text, with the bracketed emoticon code replaced by the
        // expression string resource.
        assertEquals("李娜: 你好" + app.getString(R.string.expression), notice.tickerText.toString());
        // The portal keeps an unread count per user per topic; the wait lasts until u1001's count
        // in the first topic is 3.
        TestSupport.waitFor(() -> PortalServer.state().getAsJsonArray("topics").get(0).getAsJsonObject()
                .getAsJsonObject("unread").get("u1001").getAsInt() == 3);

        // The click opens the main screen, which opens the chat and then shows the message tab.
        Intent click = shadowOf(notice.contentIntent).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, click).setup().get();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, chat.getIntExtra("chatType", 0));
        assertEquals("u1002", chat.getStringExtra("intent_bbsuserid"));
        // The chat takes its topic from the message's push attribute and clears the red point.
        Robolectric.buildActivity(ChatActivity.class, chat).setup();
        // The chat PUTs the topic id alone to the notice route, and the portal then shows u1001's
        // unread count for that topic as 0.
        TestSupport.waitFor(() -> PortalServer.requests().contains("PUT /rest/notice/2001 cookie=yes"));
        assertEquals(0, PortalServer.state().getAsJsonArray("topics").get(0).getAsJsonObject()
                .getAsJsonObject("unread").get("u1001").getAsInt());
        // Two seconds pass before the message tab is checked: controller position 1 and the bottom
        // bar's child at index 2 selected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, main.getController().getCurShowFragmentPos());
        assertTrue(((ViewGroup) main.findViewById(R.id.id_bottom_bar)).getChildAt(2).isSelected());
    }

    @Test
    public void pickerModesAndShareToFriends() throws Exception {
        // Each row holds a picker action, the action-bar title it must show, and a piece the
        // loaded page URL must contain; in chat-files mode the id 2003 passed below appears in the
        // URL as topicid.
        String[][] modes = {
                {JS_SelectUserActivity.ACTION_CREATE_GROUP, "创建群聊", "flag=A"},
                {JS_SelectUserActivity.ACTION_CREATE_SUBJECT, "创建主题讨论", "flag=T"},
                {JS_SelectUserActivity.ACTION_CHAT_FILES, "聊天文件", "wechat_topicfile?groupid=0&topicid=2003"},
                {JS_SelectUserActivity.ACTION_SHARE_FRIENDS, "发送给朋友", "flag=A"}};
        Activity picker = null;
        for (String[] mode : modes) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), JS_SelectUserActivity.class);
            intent.setAction(mode[0]);
            intent.putExtra("intent_bbsuserid", "2003");
            intent.putExtra("intent_share_content", "周报已上传");
            picker = Robolectric.buildActivity(JS_SelectUserActivity.class, intent).setup().get();
            assertEquals(mode[1], ((TextView) picker.getWindow().getDecorView().findViewById(R.id.id_actionbar_center_title)).getText());
            assertTrue(shadowOf(webView(picker.getWindow().getDecorView())).getLastLoadedUrl().contains(mode[2]));
        }
        // After the loop, picker is the share-mode screen from the last row, whose bridge the
        // share checks use.
        Object bridge = shadowOf(webView(picker.getWindow().getDecorView())).getJavascriptInterface("android_js");
        // sendSelectedUsers is found by reflection on the bridge's runtime class, so the test
        // needs no compile-time reference to that type.
        Method send = bridge.getClass().getMethod("sendSelectedUsers", String.class);
        send.setAccessible(true);   // the page reaches it through the bridge, as the web view does

        // An empty id list sends nothing and only toasts a prompt to choose.
        send.invoke(bridge, "");
        TestSupport.waitFor(() -> true);
        assertEquals("请选择朋友", ShadowToast.getTextOfLatestToast());

        // Two ids in share mode: each gets a POST to the groupchat route, each conversation's
        // first message holds the share content with status SUCCESS, a success toast shows and the
        // picker finishes.
        send.invoke(bridge, "u1002,u1003");
        TestSupport.waitFor(() -> PortalServer.requests().contains("POST /rest/groupchat/0/u1003/0 cookie=yes")
                && PortalServer.requests().contains("POST /rest/groupchat/0/u1002/0 cookie=yes"));
        assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
        for (String user : new String[] {"u1002", "u1003"}) {
            EMMessage shared = EMChatManager.getInstance().getConversation(user).getAllMessages().get(0);
            assertEquals("周报已上传", ((TextMessageBody) shared.getBody()).getMessage());
            assertEquals(EMMessage.Status.SUCCESS, shared.status);
        }
        assertTrue(picker.isFinishing());

        // The create modes: the chosen users' group chat is made at the portal and opens, named by
        // their nicks (the chat login fills the contacts), and the subject list shows it.
        for (String action : new String[] {JS_SelectUserActivity.ACTION_CREATE_GROUP, JS_SelectUserActivity.ACTION_CREATE_SUBJECT}) {
            // Each create mode is built from an action-only intent; the chat login with a
            // LoginCallback fills the application's contact list, and the wait needs u1003 in it
            // before sending, since the chat is named from the contacts' nicks.
            Activity create = Robolectric.buildActivity(JS_SelectUserActivity.class, new Intent(action)).setup().get();
            EMChatManager.getInstance().login("u1001", "session", new LoginCallback(create, "u1001", "session"));
            TestSupport.waitFor(() -> QY_Application.getInstance().getContactList() != null
                    && QY_Application.getInstance().getContactList().containsKey("u1003"));
            send.invoke(shadowOf(webView(create.getWindow().getDecorView())).getJavascriptInterface("android_js"), "u1002,u1003");
            TestSupport.waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
            Intent chat = shadowOf(create).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            ChatBean bean = (ChatBean) chat.getSerializableExtra("intent_object");
            // The name is the two nicks joined by a space; the portal's newest topic lists the
            // logged-in user followed by the chosen ids in order, and its topicid is the one in
            // the ChatBean.
            assertEquals("李娜 王强", bean.name);
            JsonArray topics = PortalServer.state().getAsJsonArray("topics");
            JsonObject topic = topics.get(topics.size() - 1).getAsJsonObject();
            assertEquals(bean.topicid, topic.get("topicid").getAsString());
            assertEquals("[\"u1001\",\"u1002\",\"u1003\"]", topic.get("members").toString());
            assertTrue(create.isFinishing());
            // The subject list loads asynchronously; its last item must be the new topic, with the
            // numeric topicid compared as a string.
            Activity subjects = Robolectric.buildActivity(MsgSubjectActivity.class).setup().get();
            ListView list = subjects.findViewById(R.id.id_lv_group_subject);
            TestSupport.waitFor(() -> list.getCount() > 0);
            assertEquals(bean.topicid, "" + ((MyThemeBean) list.getItemAtPosition(list.getCount() - 1)).topicid);
        }
    }

    /** Long-presses the chat row and gives the rows of the dialog that opens. */
    private static ListView itemDialog(ListView messages, int position) {
        // The row's long-click listener is called directly with a null view, and the dialog it
        // shows is read back through ShadowDialog.
        messages.getOnItemLongClickListener().onItemLongClick(messages, null, position, position);
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_lv_content_list_dialog);
    }

    /**
     * Searches depth-first, children in index order, and returns the first WebView found, or null
     * when the tree holds none.
     */
    static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
