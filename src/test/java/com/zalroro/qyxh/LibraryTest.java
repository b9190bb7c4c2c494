/*
 * Exercises the app's shared helpers under Robolectric (files, logs, preferences, string and date
 * parsing, downloads, uploads, dialogs, popup menus, small views and the network receiver),
 * calling each directly and checking what it produces. setUp marks external storage mounted and
 * builds a fresh resumed Activity that serves as Context and as host for every dialog and menu.
 * Network work goes to the local portal started by TestSupport; callbacks on other threads append
 * to a list, and the test polls that list with TestSupport.waitFor. Static state, such as
 * Gallery.given and the application's user name and avatar, outlives a test, so each test clears
 * or sets what it asserts on.
 */
package com.zalroro.qyxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalroro.common.util.FileUtil;
import com.zalroro.common.util.LogUtil;
import com.zalroro.common.util.PromptManager;
import com.zalroro.common.util.SharePrefUtil;
import com.zalroro.common.util.StringUtils;
import com.zalroro.netclient.DownloadResponseHandler;
import com.zalroro.netclient.RequestOpt;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.app.QY_Application;
import com.zalroro.qyxh.cache.RequestManager;
import com.zalroro.qyxh.entity.MorechatinfoBean;
import com.zalroro.qyxh.utils.UpImageUtils;
import com.zalroro.qyxh.utils.UserUtils;
import com.zalroro.qyxh.menu.ContactFragmentMenu;
import com.zalroro.qyxh.menu.GroupInfoMenu;
import com.zalroro.qyxh.menu.PersonalSpaceMenu;
import com.zalroro.qyxh.menu.UrlResultMenu;
import com.zalroro.qyxh.receivers.NetworkStateReceiver;
import com.zalroro.qyxh.receivers.OnNetworkChangeListener;
import com.zalroro.qyxh.ui.activities.CameraResultActivity;
import com.zalroro.qyxh.ui.dialogs.ChatItemDialog;
import com.zalroro.qyxh.ui.dialogs.EditAlertDialog;
import com.zalroro.qyxh.ui.dialogs.QYDatePickerDialog;
import com.zalroro.qyxh.ui.dialogs.QYTimePickerDialog;
import com.zalroro.qyxh.ui.dialogs.SelectFileDialog;
import com.zalroro.qyxh.ui.dialogs.TextAlertDialog;
import com.zalroro.qyxh.utils.DrawableUtils;
import com.zalroro.qyxh.views.ItemButton;
import com.zalroro.qyxh.views.NetErrorView;
import com.zalroro.qyxh.views.QYUrlSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import portal.PortalServer;

import org.apache.http.Header;

/** The library pieces no screen uses, each called as its code offers it. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Rebuilt before every test; no test reuses another's activity or its dialogs.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // Set before the activity is built, so storage already reads as mounted when a helper
        // first asks for a directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // setup() runs create, start and resume, which gives the activity a window with a decor
        // view that dialogs and popup menus need.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aFileIsCopiedAndReadBackAndTheLogFileWritten() throws Exception {
        // The user picture directory serves as scratch space for the copy and read-back checks.
        File dir = new File(FileUtil.getInstance().getDirPath(FileUtil.USER_PIC_DIR));
        File src = new File(dir, "a.txt");
        // Two lines with a newline between them. The read-back of the copy expects them joined
        // with nothing between, so ReadFileContent drops line breaks.
        FileUtil.WriteStringToFile("第一行\n第二行", src.getPath());
        File copy = new File(dir, "b.txt");
        // Copying one File to another returns true when it succeeds.
        assertTrue(FileUtil.copyFile(src, copy));
        assertEquals("第一行第二行", FileUtil.ReadFileContent(copy.getPath()));
        // The stream overload writes over the same target: reading back exactly "x" shows the two
        // earlier lines were replaced, not appended to.
        assertTrue(FileUtil.copyFile(new ByteArrayInputStream("x".getBytes()), copy));
        assertEquals("x", FileUtil.ReadStreamContent(new java.io.FileInputStream(copy)));
        // a stream that hands its bytes out 100 at a time, as a network stream does
        String text = "0123456789".repeat(200);
        // 2000 bytes arrive as 20 reads of 100. An exact match shows the copy loop keeps reading
        // until end of stream and does not stop at the first short read.
        assertTrue(FileUtil.copyFile(chunked(text), copy));
        assertEquals(text, FileUtil.ReadFileContent(copy.getPath()));
        // The stream reader must also gather all 20 chunks into the full text.
        assertEquals(text, FileUtil.ReadStreamContent(chunked(text)));

        // Besides logging, LogUtil.i appends the line to a daily file in LOG_DIR.
        LogUtil.i("LibraryTest", "logged line");
        // The file name carries whole days since the epoch in UTC: 1,700,000,000,000 ms divided by
        // 86,400,000 gives log_19675.txt.
        File log = new File(FileUtil.getInstance().getDirPath(FileUtil.LOG_DIR),
                "log_" + System.currentTimeMillis() / 86400000L + ".txt");
        // Each entry holds the tag, a tab, then the message.
        assertTrue(FileUtil.ReadFileContent(log.getPath()).contains("LibraryTest\tlogged line"));

        // Round trip through shared preferences. After removeKey, getString falls back to the
        // default passed in, null here.
        SharePrefUtil.putString("k", "v");
        assertEquals("v", SharePrefUtil.getString("k", null));
        SharePrefUtil.removeKey("k");
        assertNull(SharePrefUtil.getString("k", null));
    }

    /**
     * Only the array read is capped at 100 bytes per call. Single-byte read() passes through
     * unchanged, so the cap matters only to callers that use buffers.
     */
    private static InputStream chunked(String text) {
        return new FilterInputStream(new ByteArrayInputStream(text.getBytes())) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 100));
            }
        };
    }

    /** The device's pictures: one row for each query, each cursor kept to see it closed. */
    public static class Gallery extends BridgeTest.MediaStoreProvider {
        /**
         * Holds every cursor handed out, in query order. It is static so the test can inspect it
         * after FileUtil is done, and it is cleared before use because it survives between tests.
         */
        static final List<Cursor> given = new ArrayList<Cursor>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns follow the caller's projection. The row supplies four values (a number,
            // a path, a folder name and 0), and MatrixCursor throws if the projection does not
            // have exactly four columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The path takes the uri's first segment, so the external images uri yields
            // external.jpg and the internal one internal.jpg. That tells the expected list which
            // volume each path came from.
            cursor.addRow(new Object[] { 1, "/sdcard/DCIM/" + uri.getPathSegments().get(0) + ".jpg", "DCIM", 0 });
            given.add(cursor);
            return cursor;
        }
    }

    @Test
    public void picturePathsAreFoundAndTheirCursorsClosed() {
        // With no media provider registered, both an unknown row and an unknown authority resolve
        // to null rather than throwing.
        assertNull(FileUtil.getRealPathFromURI(activity, Uri.parse("content://media/external/images/media/999")));
        assertNull(FileUtil.getRealPathFromURI(activity, Uri.parse("content://nosuch/images/1")));

        // Static list, emptied so that only this test's queries are counted.
        Gallery.given.clear();
        // From here on, every MediaStore query in this test reaches Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The order of the list shows getBrowsedFiles queries external storage first, then
        // internal, with one row from each.
        assertEquals("[/sdcard/DCIM/external.jpg, /sdcard/DCIM/internal.jpg]",
                String.valueOf(FileUtil.getInstance().getBrowsedFiles(activity)));
        assertEquals(2, Gallery.given.size());
        // FileUtil closes both cursors itself after reading them.
        assertTrue(Gallery.given.get(0).isClosed() && Gallery.given.get(1).isClosed());
    }

    @Test
    public void aStringIsSplitAndADateParsed() throws Exception {
        // Each character of ",;" is a separator, and parts are trimmed with empties dropped: " a",
        // " ", "b", "", "c " become a, b, c.
        String[] parts = StringUtils.splitString(" a, ,b;;c ", ",;", true, true);
        assertEquals("[a, b, c]", java.util.Arrays.toString(parts));
        // When every part is empty, the result is null, not an empty array.
        assertNull(StringUtils.splitString(",;", ",;", true, true));
        // Returns the text after "JSESSIONID=" in the ";"-separated pairs, despite the space
        // before the key.
        assertEquals("s1", StringUtils.getValue("JSESSIONID", "_qyc=u1001; JSESSIONID=s1", ";"));

        // The reference time is parsed in UTC, so the expected value does not depend on the
        // machine's default zone.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long expected = utc.parse("2024-03-05T08:30:00").getTime();
        // A trailing Z is read as UTC.
        assertEquals(expected, StringUtils.parseDateFromServer("2024-03-05T08:30:00Z"));
        // Fractional seconds add their milliseconds (.250 adds 250), and a timestamp with no zone
        // suffix is still taken as UTC.
        assertEquals(expected + 250, StringUtils.parseDateFromServer("2024-03-05T08:30:00.250"));
        // Text that is not a timestamp gives 0 instead of an exception.
        assertEquals(0L, StringUtils.parseDateFromServer("yesterday"));
    }

    @Test
    public void aDownloadIsKeptAndAMissingFileFails() throws Exception {
        TestSupport.startPortal();
        // Filled from download callbacks on other threads. Only membership is checked, because the
        // two downloads may finish in either order.
        final List<String> results = new ArrayList<String>();
        File target = new File(activity.getCacheDir(), "readme.txt");
        // The first path exists on the portal and should be saved to target. The second does not
        // exist and should fail with 404.
        download("files/readme.txt", target, results);
        download("files/none.txt", new File(activity.getCacheDir(), "none.txt"), results);
        TestSupport.waitFor(() -> results.size() == 2);
        assertTrue(results.contains("ok 200"));
        assertTrue(results.contains("failed 404"));
        // The saved file holds exactly the portal's text.
        assertEquals("网盘使用说明：文件按目录存放，点击文件即可查看。", FileUtil.ReadFileContent(target.getPath()));

        // one's own avatar comes from the profile's address
        QY_Application.getInstance().setUserName("u1001");
        // The application's user name is lowercase while the bean's id below is uppercase, so
        // fetching this avatar shows the two are matched as the same user regardless of case.
        QY_Application.getInstance().setAvatar("http://localhost:8088/files/logo.png");
        MorechatinfoBean me = new MorechatinfoBean();
        me.bbsuserid = "U1001";
        final ImageView avatar = new ImageView(activity);
        UserUtils.setUserAvatar(activity, me, avatar);
        // Picasso hands decoded images to the main thread in batches 200 ms apart
        TestSupport.waitFor(() -> {
            // Each poll advances the main looper by 250 ms, more than the 200 ms batch gap, so at
            // least one batch is delivered per poll.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            return avatar.getDrawable() != null;
        });
        // The request log doubles as the failure message, so a failure shows what was actually
        // sent.
        assertTrue(PortalServer.requests().toString(), PortalServer.requests().toString().contains("GET /files/logo.png"));
    }

    /** One path at a time: a missing path fails and the next one is still sent. */
    @Test
    public void aLimitedUploadGoesOnPastAMissingPath() throws Exception {
        File picture = new File(activity.getCacheDir(), "p.png");
        FileUtil.WriteStringToFile("x", picture.getPath());
        final List<String> results = new ArrayList<String>();
        // Both callbacks record the first element of the array they receive, so results shows what
        // each path reported.
        UpImageUtils up = new UpImageUtils(activity, new UpImageUtils.OnUpResultListener() {
            @Override
            public void success(String[] obj) {
                results.add(obj[0]);
            }

            @Override
            public void failure(String[] obj) {
                results.add(obj[0]);
            }
        });
        // With a limit of 1, paths go one at a time. The null path reports "error", then the real
        // file is still sent and reports its own path, in that order.
        up.uploadImg(new String[] {null, picture.getPath()}, "file", 1);
        TestSupport.waitFor(() -> results.size() == 2);
        assertEquals(java.util.Arrays.asList("error", picture.getPath()), results);
    }

    /**
     * Records "ok" or "failed" followed by the status code, which is enough to tell the two
     * downloads apart.
     */
    private void download(String path, File file, final List<String> results) {
        RequestManager.getInstance(activity).getNetClient().executeDownload(
                new DownloadResponseHandler(activity, path, new RequestOpt(), file) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File f) {
                        results.add("ok " + statusCode);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable t, File f) {
                        results.add("failed " + statusCode);
                    }
                });
    }

    @Test
    public void dialogsDeliverTheChoice() throws Exception {
        final List<String> chosen = new ArrayList<String>();
        SelectFileDialog select = new SelectFileDialog(activity);
        select.show();
        // The listeners are attached after show(), and clicks still reach them.
        select.setOnLocalDiskClickListener(v -> chosen.add("local"));
        select.setOnNetworkDiskClickListener(v -> chosen.add("network"));
        ListView list = (ListView) select.findViewById(R.id.id_lv_content_list_dialog);
        // Lays out the list's rows; without it getChildAt returns null and the clicks below have
        // no view.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Row 1 was clicked before row 0, and the result reads local then network, so row 0 is the
        // network disk and row 1 the local disk.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("[local, network]", chosen.toString());

        ChatItemDialog items = new ChatItemDialog(activity);
        items.show();
        ListView rows = (ListView) items.findViewById(R.id.id_lv_content_list_dialog);
        // The chat item dialog shows one row for each entry of its string array.
        assertEquals(activity.getResources().getStringArray(R.array.str_array_chat_operators_TXT).length, rows.getCount());

        final EditAlertDialog edit = new EditAlertDialog(activity);
        edit.show();
        // The leading and trailing spaces are trimmed: getInput returns 新名字, which the listener
        // reads when the button is clicked.
        edit.setInput("  新名字 ");
        edit.setRightBtnText("确定");
        edit.setOnRightBtnClickListener(v -> chosen.add(edit.getInput()));
        edit.findViewById(R.id.id_btn_right_alert_dialog).performClick();
        // Index 2, because the file dialog's two choices came first.
        assertEquals("新名字", chosen.get(2));

        TextAlertDialog text = new TextAlertDialog(activity);
        text.show();
        text.setContent("确定删除？");
        // With a single label, and setCancelBtn(0), the left button dismisses the dialog, as the
        // next check shows.
        text.setBtnsText("取消").setCancelBtn(0);
        text.findViewById(R.id.id_btn_left_alert_dialog).performClick();
        assertTrue(!text.isShowing());

        // Months are zero-based: setMonthOfYear(2) is March, and the listener adds 1 to print
        // 2024-3-5.
        new QYDatePickerDialog.Builder(activity).setYear(2024).setMonthOfYear(2).setDayOfMonth(5)
                .setOnDateSetListener((view, y, m, d) -> chosen.add(y + "-" + (m + 1) + "-" + d)).show();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the date button posted before the time dialog is built, so that
        // getLatestDialog then returns the time picker.
        shadowOf(Looper.getMainLooper()).idle();
        new QYTimePickerDialog.Builder(activity).setHour(9).setMinute(30).setIs24Hour(true)
                .setOnTimeSetListener((view, h, m) -> chosen.add(h + ":" + m)).show();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The time listener prints hour and minute without padding: 9:30.
        assertEquals("[local, network, 新名字, 2024-3-5, 9:30]", chosen.toString());

        PromptManager.showToast(activity, "已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
        // A static resource id, assigned before the progress dialog is shown. Being static, it
        // stays set for later tests.
        PromptManager.AppName_ResId = R.string.app_name;
        PromptManager prompt = new PromptManager();
        prompt.showProgressDialog(activity);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Closing dismisses the same dialog that showProgressDialog opened, which is still the
        // latest one.
        prompt.closeProgressDialog();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void menusListTheirEntriesAndDeliverTheClick() {
        // The decor view only exists because setup() resumed the activity.
        View anchor = activity.getWindow().getDecorView();
        ContactFragmentMenu contacts = new ContactFragmentMenu(activity);
        final int[] clicked = {-1};
        // The listener records only the position, which is why the click below can pass a null
        // view.
        contacts.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
        contacts.showAsDropDown(anchor);
        ListView list = (ListView) contacts.getContentView().findViewById(R.id.id_lv_menu_contact);
        // This menu lists four entries.
        assertEquals(4, list.getCount());
        list.performItemClick(null, 2, 2);
        assertEquals(2, clicked[0]);
        // The group info menu has two rows, and the other menus have one row per entry of their
        // string arrays.
        assertEquals(2, rows(new GroupInfoMenu(activity), anchor));
        assertEquals(activity.getResources().getStringArray(R.array.str_array_menu_personal).length,
                rows(new PersonalSpaceMenu(activity), anchor));
        assertEquals(activity.getResources().getStringArray(R.array.str_array_menu_url_result).length,
                rows(new UrlResultMenu(activity), anchor));
    }

    /**
     * Every popup menu uses the same list id, so one helper can show any menu and count its rows
     * once they are laid out.
     */
    private static int rows(com.zalroro.qyxh.base.BasePopupMenu menu, View anchor) {
        menu.showAsDropDown(anchor);
        assertTrue(menu.isShowing());
        ListView list = (ListView) menu.getContentView().findViewById(R.id.id_lv_menu_contact);
        shadowOf(list).populateItems();
        return list.getCount();
    }

    @Test
    public void viewsShowAndActAndDrawablesCopy() {
        ItemButton item = new ItemButton(activity);
        item.setKey("版本");
        item.setValue("1.0");
        final boolean[] clicked = {false};
        item.setOnClickListener(v -> clicked[0] = true);
        // Clicking the inner layout reaches the listener set on the ItemButton itself.
        item.getButton().findViewById(R.id.id_rl_btn_item_button).performClick();
        // The key and value read back as they were set.
        assertEquals("版本=1.0", item.getKey() + "=" + item.getValue());
        assertTrue(clicked[0]);

        NetErrorView error = new NetErrorView(activity);
        final boolean[] reloaded = {false};
        error.setOnReload(v -> reloaded[0] = true);
        // The reload button reaches the listener set with setOnReload.
        error.getReloadButton().performClick();
        assertTrue(reloaded[0]);

        // The click ignores its widget argument and opens CameraResultActivity with the link in
        // the "camera_result" extra.
        new QYUrlSpan("http://localhost:8088/x", activity).onClick(null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://localhost:8088/x", started.getStringExtra("camera_result"));

        // A 2×2 opaque red bitmap. It goes through both newDrawable overloads and back through
        // toBitmap, and the first pixel must still be red.
        Bitmap red = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        Bitmap bitmap = DrawableUtils.toBitmap(DrawableUtils.newDrawable(activity, DrawableUtils.newDrawable(red)));
        assertEquals(Color.RED, bitmap.getPixel(0, 0));
        // Copying a ColorDrawable keeps its color.
        assertEquals(Color.BLUE, ((ColorDrawable) DrawableUtils.newDrawable(new ColorDrawable(Color.BLUE))).getColor());
    }

    @Test
    public void aRegisteredReceiverTellsItsListener() {
        final List<Integer> states = new ArrayList<Integer>();
        NetworkStateReceiver receiver = new NetworkStateReceiver();
        receiver.setOnNetworkChangeListener(state -> states.add(state));
        // Registered for connectivity changes only.
        activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A connected Wi-Fi network. Idling after the broadcast delivers it to the receiver before
        // the state changes again.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // No active network at all, which the receiver reports as NETWORK_NO.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // One report per broadcast, in order. The static isHasNetwork reflects the last one.
        assertEquals(java.util.Arrays.asList(OnNetworkChangeListener.NETWORK_WIFI, OnNetworkChangeListener.NETWORK_NO), states);
        assertTrue(!NetworkStateReceiver.isHasNetwork);
    }
}
