/*
 * Drives the page-to-app bridge registered on web views as android_js, calling its methods
 * directly as page script would, and checks what each call produces: a toast, a javascript: URL
 * loaded back into the same web view, a stored preference, a started activity, or a request
 * recorded by the local portal server. Every test starts the portal and logs in one user first,
 * and requests are expected in the log marked cookie=yes. The helper answersReachThePage runs one
 * scenario against two different hosting screens, so the bridge is checked wherever its page
 * lives.
 */
package com.zalroro.qyxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.base.BaseActivity;
import com.zalroro.qyxh.base.BaseAndroidJS;
import com.zalroro.qyxh.entity.ChatBean;
import com.zalroro.qyxh.ui.activities.CameraActivity;
import com.zalroro.qyxh.ui.activities.ChatActivity;
import com.zalroro.qyxh.ui.activities.JS_SelectUserActivity;
import com.zalroro.qyxh.ui.activities.MainActivity;
import com.zalroro.qyxh.ui.activities.ShowBigImage;
import com.zalroro.qyxh.ui.fragments.MessageFragment;
import com.zalroro.qyxh.utils.AndroidUtil;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import portal.PortalServer;

/** The JavaScript bridge android_js, called as a page calls it, grouped by what the calls reach. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BridgeTest {

    /**
     * Order matters: the portal is started before the login, and later assertions expect portal
     * requests recorded with cookie=yes.
     */
    @Before
    public void setUp() {
        TestSupport.startPortal();
        TestSupport.login("u1001");
    }

    /** The device's media store, as far as the camera intent asks it (a file scan that finds nothing). */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Every method name and argument get the same empty Bundle; answering with an object
         * rather than null lets a caller read keys from it and find none.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            return new Bundle();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * query answers null for every Uri, so no row ever comes back; insert, delete and update
         * store and change nothing.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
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

    /**
     * Searches from the decor view, so the page is found whichever layout or fragment holds it;
     * the cast assumes the screen has one.
     */
    private static WebView webView(Activity activity) {
        return (WebView) ContactsTest.findWebView(activity.getWindow().getDecorView());
    }

    /**
     * The shadow keeps the interfaces added to the web view, so this returns the same bridge
     * instance the page itself would call.
     */
    private static BaseAndroidJS bridge(WebView webView) {
        return (BaseAndroidJS) shadowOf(webView).getJavascriptInterface("android_js");
    }

    /**
     * Writes a 40×40 PNG of one solid colour into dir and returns its absolute path;
     * try-with-resources closes the stream before the path is handed to code that reads the file.
     */
    private static String picture(File dir, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** The contact tab's page: answers to the page, the app's settings, the main screen. */
    @Test
    public void contactPageCallsAnswerThePageAndReachTheMainScreen() throws Exception {
        // setup() runs create, start and resume, so the fragments and their web views exist before
        // the bridge is looked up; getFragment3 holds the page these calls are made from.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView page = main.getController().getFragment3().getWebView().getWebView();
        BaseAndroidJS js = bridge(page);

        js.androidAlert("你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        // setdomainurl is checked on two sides: it answers the page through _setdomainurl with a
        // JSON status object, and it stores the address under key secdomain in the preferences
        // file of the same name.
        js.setdomainurl("http://portal.example/");
        assertEquals("javascript:_setdomainurl('{\"status\":0,\"data\":\"切换成功\"}')", shadowOf(page).getLastLoadedUrl());
        assertEquals("http://portal.example/", main.getSharedPreferences("secdomain", Context.MODE_PRIVATE)
                .getString("secdomain", null));

        // An unparseable date is still answered straight away with a date; the check only asks for
        // a leading 20, so it holds for any year from 2000 to 2099.
        js.selectDate("not a date");
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:_appcallback_selectdate('20"));
        // A valid date seeds the picker: month 5 is June because DatePicker months count from 0.
        // The picker is then set to 2015, 6 (July), 9 and confirmed, and the callback reports
        // 2015-07-09, so the answer adds one to the month and pads month and day to two digits.
        js.selectDate("2015-06-08");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(5, picker.getDatePicker().getMonth());
        picker.updateDate(2015, 6, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // waitFor(() -> true) acts as a flush: the assertion after it expects the click's answer
        // to have reached the page by then.
        TestSupport.waitFor(() -> true);
        assertEquals("javascript:_appcallback_selectdate('2015-07-09')", shadowOf(page).getLastLoadedUrl());

        js.setLabel("{\"share_title\":\"周报\",\"share_image\":\"localhost:8088/files/a.png\"}");
        assertEquals("周报", js.labelBean.share_title);
        assertEquals("http://localhost:8088/files/a.png", js.labelBean.share_image);

        // getwxappid and wxpay each answer through their own _appcallback_ function; with the pay
        // JSON given here the test expects the code -5 back.
        js.getwxappid();
        assertEquals("javascript:_appcallback_getwxappid('YOUR_WECHAT_APP_ID')", shadowOf(page).getLastLoadedUrl());
        js.wxpay("{\"appId\":\"a\",\"partnerId\":\"p\",\"prepayId\":\"x\",\"nonceStr\":\"n\",\"timestamp\":\"1\","
                + "\"package\":\"Sign=WXPay\",\"paySign\":\"s\"}");
        assertEquals("javascript:_appcallback_wxpay('-5')", shadowOf(page).getLastLoadedUrl());

        // goToMessageList switches the main controller to the message fragment and leaves the
        // bottom bar visible.
        js.goToMessageList();
        assertTrue(main.getController().getCurShowFragment() instanceof MessageFragment);
        assertTrue(main.findViewById(R.id.id_bottom_bar).isShown());

        // close finishes the hosting activity itself, not only the page.
        js.close();
        assertTrue(main.isFinishing());
    }

    /** Calls that open other screens: the chat, the big-image viewer. */
    @Test
    public void pageOpensChatAndImageViewer() {
        // getNextStartedActivity also takes the intent off the queue, so each assertion below sees
        // the intent its own call started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BaseAndroidJS js = bridge(main.getController().getFragment3().getWebView().getWebView());

        // The page sends chatType 0 but the started chat carries 1, and the peer id arrives inside
        // the ChatBean extra rather than as a plain string. Opening the chat also POSTs to the
        // portal's groupchat route for u1002, which the wait finds in the request log.
        js.startChat("{\"name\":\"李娜\",\"bbsuserid\":\"u1002\",\"chatType\":0}");
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, chat.getIntExtra("chatType", 0));
        assertEquals("u1002", ((ChatBean) chat.getSerializableExtra("intent_object")).bbsuserid);
        TestSupport.waitFor(() -> PortalServer.requests().contains("POST /rest/groupchat/0/u1002/0 cookie=yes"));

        // showImages takes a JSON array of URLs and the starting index as a string; building
        // ShowBigImage from that intent shows the pager opened on index 1, the second picture.
        js.showImages("[\"http://localhost:8088/files/menu_home.png\",\"http://localhost:8088/files/menu_club.png\"]", "1");
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowBigImage.class.getName(), viewer.getComponent().getClassName());
        Activity images = Robolectric.buildActivity(ShowBigImage.class, viewer).setup().get();
        assertEquals(1, ((ViewPager) images.findViewById(R.id.vp)).getCurrentItem());
    }

    /** Calls whose answers come back to the screen: scanner text, uploads, a location fix. */
    @Test
    public void scannerUploadsAndLocationReachThePage() throws Exception {
        // The picker is started in its create-group mode only so that it hosts a bridge page; the
        // scenario is the same one the home page runs.
        Activity screen = Robolectric.buildActivity(JS_SelectUserActivity.class,
                new Intent(JS_SelectUserActivity.ACTION_CREATE_GROUP)).setup().get();
        answersReachThePage(screen, webView(screen));
    }

    /** The same calls from the main screen's home page. */
    @Test
    public void homePageGetsScannerUploadAndLocationAnswers() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        answersReachThePage(main, main.getMainFragment().getWebView().getWebView());
    }

    /**
     * Each step reads the next started intent and answers it with receiveResult, which delivers
     * the result back to screen; the screen then loads a javascript: URL into page. The steps run
     * in order: scanner text, a single camera upload, a multi-picture upload and a location fix.
     */
    private static void answersReachThePage(Activity screen, WebView page) throws Exception {
        BaseAndroidJS js = bridge(page);

        // startCamera starts the scanner with a bridge-specific action, and the scanned text given
        // back under INTENT_CAMERA_RESULT reaches receiveCamera unchanged.
        js.startCamera();
        Intent scan = shadowOf(screen).getNextStartedActivity();
        assertEquals(CameraActivity.ACTION_CAMERA_JS_INTERFACE, scan.getAction());
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(CameraActivity.INTENT_CAMERA_RESULT, "QYXH-2015"));
        assertEquals("javascript:receiveCamera('QYXH-2015')", shadowOf(page).getLastLoadedUrl());

        // The media-store provider is registered before startPicture, because the camera intent
        // asks the media store while it is built.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        js.startPicture();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled camera uploads nothing.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // No progress dialog after a cancel is how the test sees that no upload started.
        assertTrue(!((BaseActivity) screen).isProgressDialogShowing());
        // The test plants a red PNG at exactly the path getCameraPath gives, creating the file the
        // screen will read.
        File shot = new File(AndroidUtil.getCameraPath(screen));
        picture(shot.getParentFile(), shot.getName(), Color.RED);
        // The camera answers with an intent that has no Uri: the picture is in the camera path.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The upload runs off the main thread: the wait lasts until receiveUpload is loaded, and
        // the answer must hold a URL under the portal's files path.
        TestSupport.waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:receiveUpload("));
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("http://localhost:8088/files/"));

        // uploadMulitPictures opens the multi-image selector; its answer lists absolute file paths
        // under select_result.
        js.uploadMulitPictures();
        Intent selector = shadowOf(screen).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<String>();
        chosen.add(picture(screen.getCacheDir(), "a.png", Color.GREEN));
        chosen.add(picture(screen.getCacheDir(), "b.png", Color.BLUE));
        shadowOf(screen).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        // Three POSTs to /upload.do are expected in all: the camera picture above plus the two
        // selected ones, 1 + 2 = 3. The wait also needs the progress dialog gone, so every upload
        // has finished.
        TestSupport.waitFor(() -> PortalServer.requests().stream().filter(r -> r.startsWith("POST /upload.do")).count() == 3
                && !((BaseActivity) screen).isProgressDialogShowing());

        // Three things are set before startLocation: the fine-location permission is granted, the
        // GPS provider is enabled, and a fix is simulated so it is already known when the screen
        // asks; the latitude 31.23 is then looked for in the receiveLocation call.
        LocationManager locations = (LocationManager) screen.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
        js.startLocation();
        TestSupport.waitFor(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:receiveLocation("));
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("31.23"));
    }
}
