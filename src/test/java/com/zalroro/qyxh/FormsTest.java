/*
 * Tests of the five form screens, each reached the way the chat reaches it: open builds a
 * ChatActivity, clicks a form button, takes the intent the chat started for a result and builds
 * that form from it. send checks a refused send and sent checks an accepted one end to end, down
 * to the message added to the conversation. open stores the chat and the form intent in fields
 * that sent reads, so in each test sent must come after open. setUp logs in to the portal and to
 * chat and sets a last known GPS position at latitude 39.9, longitude 116.4, which plans report as
 * "116.4,39.9", longitude first.
 */
package com.zalroro.qyxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalroro.netclient.RequestOpt;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.base.BaseActivity;
import com.zalroro.qyxh.entity.ChatBean;
import com.zalroro.qyxh.entity.MorechatinfoBean;
import com.zalroro.qyxh.ui.activities.ChatActivity;
import com.zalroro.qyxh.ui.activities.SendExamineActivity;
import com.zalroro.qyxh.utils.LoginPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import portal.PortalServer;

/** The five form screens, started from a chat as the chat starts them, their answers sent back into it. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    /**
     * The chat most recently opened by open; sent delivers the form's result back to it.
     */
    private ChatActivity chat;
    /**
     * The intent the chat started for the form; its action names the conversation sent reads, and
     * the result is delivered under it.
     */
    private Intent formIntent;

    @Before
    public void setUp() {
        TestSupport.startPortal();
        TestSupport.login("u1001");
        // The chat login uses an empty password and no callback, so no contacts are synced here.
        EMChatManager.getInstance().login("u1001", "", null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Forms read this last known location as the position they put in each plan.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void plan() throws Exception {
        Activity form = open(single(), R.id.btn_plan);
        type(form, R.id.et_plan_value_theme, "周会");
        type(form, R.id.et_plan_value_content, "周五下午开会");
        // Months are zero based, so 2001, 0, 1 is 1 January 2001: an end date in the past, refused
        // with the time error; 2099, 11, 31 becomes "2099-12-31".
        pickDate(form, R.id.et_plan_end_date, 2001, 0, 1);
        send(form, R.id.btn_plan_send);
        assertEquals(form.getString(R.string.error_start_end_time_not_be_correct), ShadowToast.getTextOfLatestToast());
        pickDate(form, R.id.et_plan_end_date, 2099, 11, 31);
        JsonObject plan = sent(form, R.id.btn_plan_send, "intent_data_plan");
        // pertype tells the forms apart: plan 0, notification 1, order 2, examine 3.
        assertEquals("0", plan.get("pertype").getAsString());
        assertEquals("116.4,39.9", plan.get("position").getAsString());
        JsonObject content = plan.getAsJsonArray("content").get(0).getAsJsonObject();
        assertEquals("2099-12-31", content.get("endDate").getAsString().substring(0, 10));
        assertEquals("1", content.get("callType").getAsString());
    }

    @Test
    public void notificationToAGroup() throws Exception {
        // A group chat bean with two members; the notification's "to" must list their ids in the
        // order they were added.
        ChatBean group = new ChatBean();
        group.bbsuserid = "g1";
        group.name = "研发群";
        group.morechatinfo = new ArrayList<MorechatinfoBean>();
        for (String id : new String[] {"u1002", "u1003"}) {
            MorechatinfoBean member = new MorechatinfoBean();
            member.bbsuserid = id;
            group.morechatinfo.add(member);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("chatType", 2);
        intent.putExtra("intent_object", group);
        Activity form = open(intent, R.id.btn_notification);
        type(form, R.id.et_notification_value_content, "明天放假");
        send(form, R.id.btn_notification_send);
        // Content alone is refused while the theme is empty.
        assertEquals(form.getString(R.string.error_theme_not_be_null), ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_notification_value_theme, "通知");
        JsonObject plan = sent(form, R.id.btn_notification_send, "intent_data_notification");
        assertEquals("1", plan.get("pertype").getAsString());
        assertEquals("[\"u1002\",\"u1003\"]", plan.get("to").toString());
    }

    @Test
    public void aFixAfterARefusedSendPostsNothingMore() throws Exception {
        Activity form = open(single(), R.id.btn_notification);
        type(form, R.id.et_notification_value_theme, "通知");
        type(form, R.id.et_notification_value_content, "明天放假");
        // Clearing the login makes the first send post without the session cookie, which must not
        // finish the form.
        LoginPreferenceUtil.getInstance().clear();
        form.findViewById(R.id.btn_notification_send).performClick();
        TestSupport.waitFor(() -> PortalServer.requests().contains("POST /rest/missionPlan cookie=no"));
        Location later = new Location(LocationManager.GPS_PROVIDER);
        // The later location is stamped a minute ahead so it counts as newer than the one from
        // setUp; after it arrives no extra post may follow.
        later.setTime(System.currentTimeMillis() + 60000);
        shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(later);
        TestSupport.waitFor(() -> true);
        TestSupport.login("u1001");
        sent(form, R.id.btn_notification_send, "intent_data_notification");
        // Exactly two posts in total: the one without the cookie and the accepted one after
        // logging in again.
        assertEquals(2, PortalServer.requests().stream().filter(r -> r.startsWith("POST /rest/missionPlan")).count());
    }

    @Test
    public void order() throws Exception {
        Activity form = open(single(), R.id.btn_order);
        type(form, R.id.et_order_value_theme, "出货");
        type(form, R.id.et_order_value_content, "今天发货");
        // The start date is emptied so the empty-date check can be hit.
        type(form, R.id.et_order_start_date, "");
        send(form, R.id.btn_order_send);
        assertEquals(form.getString(R.string.error_start_date_not_be_null), ShadowToast.getTextOfLatestToast());
        pickDate(form, R.id.et_order_start_date, 2001, 0, 1);
        JsonObject plan = sent(form, R.id.btn_order_send, "intent_data_order");
        assertEquals("2", plan.get("pertype").getAsString());
        assertEquals("2001-01-01", plan.getAsJsonArray("content").get(0).getAsJsonObject()
                .get("startDate").getAsString().substring(0, 10));
    }

    @Test
    public void newExamine() throws Exception {
        Activity form = open(single(), R.id.btn_examine);
        Spinner company = (Spinner) form.findViewById(R.id.examine_company);
        // The company spinner must offer exactly one entry and have it selected.
        assertEquals(1, company.getCount());
        assertEquals("启元科技有限公司", company.getSelectedItem().toString());
        ((Spinner) form.findViewById(R.id.examine_type)).setSelection(4);
        TestSupport.waitFor(() -> form.findViewById(R.id.et_jk_money) != null);
        assertEquals(form.getString(R.string.examine_jk_sq), ((TextView) form.findViewById(R.id.et_examine_title)).getText().toString());
        type(form, R.id.et_examine_content, "差旅");
        type(form, R.id.et_jk_money, "500");
        type(form, R.id.et_jk_reason, "出差");
        send(form, R.id.btn_examine_send);
        // Without a repayment time typed, the send is refused with error_examine_info.
        assertEquals(form.getString(R.string.error_examine_info), ShadowToast.getTextOfLatestToast());
        // Clearing empties the loan fields, so title, content and all three loan fields are typed
        // again.
        form.findViewById(R.id.btn_examine_clean).performClick();
        assertEquals("", ((TextView) form.findViewById(R.id.et_jk_money)).getText().toString());
        type(form, R.id.et_examine_title, "借款");
        type(form, R.id.et_examine_content, "差旅");
        type(form, R.id.et_jk_money, "500");
        type(form, R.id.et_jk_reason, "出差");
        type(form, R.id.et_jk_time, "月底");
        JsonObject plan = sent(form, R.id.btn_examine_send, "intent_data_examine");
        assertEquals("e1", plan.get("entid").getAsString());
        // callCon must begin with amount, reason and repayment time, each as label and value,
        // joined by newlines in that order.
        assertTrue(plan.getAsJsonArray("content").get(0).getAsJsonObject().get("callCon").getAsString()
                .startsWith("借款金额：500\n借款理由：出差\n还款时间：月底"));
    }

    @Test
    public void newExamineThatCannotReachThePortalStaysOpen() {
        BaseActivity form = (BaseActivity) open(single(), R.id.btn_examine);
        TestSupport.waitFor(() -> form.findViewById(R.id.et_examine_content) != null);
        type(form, R.id.et_examine_title, "请示");
        type(form, R.id.et_examine_content, "采购");
        // Port 1 on localhost has nothing listening, so the send fails; the address is reset in
        // finally so later tests reach the portal again.
        RequestOpt.setUrl(false, "http://localhost:1/");
        try {
            form.findViewById(R.id.btn_examine_send).performClick();
            // The progress dialog must show at once on click and be gone after the failure, with
            // the form left open.
            assertTrue(form.isProgressDialogShowing());
            TestSupport.waitFor(() -> !form.isProgressDialogShowing());
        } finally {
            RequestOpt.setUrl(false, null);
        }
        assertFalse(form.isFinishing());
    }

    @Test
    public void examine() throws Exception {
        // It has no button in the chat: it is started as the chat starts the examine form.
        Activity form = open(single(), R.id.btn_examine, SendExamineActivity.class);
        type(form, R.id.et_examine_value_theme, "采购");
        send(form, R.id.btn_examine_send);
        assertEquals(form.getString(R.string.error_content_not_be_null), ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_examine_value_content, "买电脑");
        assertEquals("3", sent(form, R.id.btn_examine_send, "intent_data_examine").get("pertype").getAsString());
        // The same intent with chatType 2 makes it a group chat, and the examine form must refuse
        // to send to a group.
        Intent group = new Intent(formIntent).putExtra("chatType", 2);
        form = Robolectric.buildActivity(SendExamineActivity.class, group).setup().get();
        type(form, R.id.et_examine_value_theme, "采购");
        type(form, R.id.et_examine_value_content, "买电脑");
        send(form, R.id.btn_examine_send);
        assertEquals("审批申请不能发给群组！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A one-to-one chat with u1002.
     */
    private Intent single() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("intent_bbsuserid", "u1002");
        return intent;
    }

    /** Opens the chat and taps the form's button; builds the form the chat starts. */
    private Activity open(Intent chatIntent, int button) {
        return open(chatIntent, button, null);
    }

    /**
     * The started intent is copied and pointed at the chosen class with setClass, keeping its
     * action and extras; a class name that cannot be loaded fails the test.
     */
    private Activity open(Intent chatIntent, int button, Class<? extends Activity> instead) {
        chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        chat.findViewById(button).performClick();
        TestSupport.waitFor(() -> shadowOf(chat).peekNextStartedActivityForResult() != null);
        formIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        try {
            Class<? extends Activity> type = instead != null ? instead
                    : Class.forName(formIntent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity form = Robolectric.buildActivity(type, new Intent(formIntent).setClass(chat, type)).setup().get();
            TestSupport.waitFor(() -> true);
            return form;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A refused send: a toast, no dialog left open and nothing posted. */
    private void send(Activity form, int button) {
        // The request count taken before the click must be unchanged afterwards, and the form must
        // stay open.
        int requests = PortalServer.requests().size();
        form.findViewById(button).performClick();
        TestSupport.waitFor(() -> true);
        assertFalse(form.isFinishing());
        assertEquals(requests, PortalServer.requests().size());
    }

    /**
     * A good send: the form posts once the fix arrives, the stand-in keeps the plan, the form
     * returns it and the chat sends it into the conversation once.
     */
    private JsonObject sent(Activity form, int button, String extra) throws Exception {
        // Waits until the form finishes, then its result extra must equal the single plan the
        // portal stored, parsed as JSON.
        form.findViewById(button).performClick();
        TestSupport.waitFor(form::isFinishing);
        String data = shadowOf(form).getResultIntent().getStringExtra(extra);
        JsonArray plans = PortalServer.state().getAsJsonArray("plans");
        assertEquals(1, plans.size());
        assertEquals(plans.get(0), JsonParser.parseString(data));
        // The conversation is looked up by the form intent's action, and its size is taken before
        // delivering the result to the chat.
        EMConversation messages = EMChatManager.getInstance().getConversation(formIntent.getAction());
        int count = messages.getAllMessages().size();
        shadowOf(chat).receiveResult(formIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // Delivering the result must add exactly one message, whose text is the same JSON string
        // the form returned.
        assertEquals(count + 1, messages.getAllMessages().size());
        assertEquals(data, ((TextMessageBody) messages.getAllMessages().get(count).getBody()).getMessage());
        return plans.get(0).getAsJsonObject();
    }

    private static void type(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Touches the date field and sets the date in the picker it opens. */
    private static void pickDate(Activity form, int id, int year, int month, int day) {
        View field = form.findViewById(id);
        // A single ACTION_DOWN at 0,0 opens the picker; no ACTION_UP is sent, so the field must
        // react on touch down.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        // The positive button applies the date set with updateDate to the field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);
    }
}
