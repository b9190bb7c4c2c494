/*
 * Exercises picture and file handling under Robolectric with native graphics, against the portal
 * server that setUp starts before each test. The upload and image-viewer tests call the JavaScript
 * bridge of a JS_SelectUserActivity page directly. Other tests drive the local picture grid, the
 * file-message viewer and the network-disk browser. Each test waits on asynchronous work with
 * TestSupport.waitFor, then checks shadows, the portal's recorded state or files on disk. Helpers
 * make small red bitmaps, register them as media pictures through CameraTest and read back their
 * file paths, or click and match list rows by name.
 */
package com.zalroro.qyxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.FileMessageBody;
import com.google.gson.JsonArray;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.base.BaseAndroidJS;
import com.zalroro.qyxh.cache.RequestManager;
import com.zalroro.qyxh.entity.LocalPicture;
import com.zalroro.qyxh.ui.activities.JS_SelectUserActivity;
import com.zalroro.qyxh.ui.activities.MultPictureActivity;
import com.zalroro.qyxh.ui.activities.NetworkDiskActivity;
import com.zalroro.qyxh.ui.activities.ShowBigImage;
import com.zalroro.qyxh.ui.activities.ShowNormalFileActivity;
import com.zalroro.qyxh.views.ProgressWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import portal.PortalServer;

/** Pictures and files: uploads, the picture grid, the image viewer, file messages, the network disk. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {

    /**
     * Set by openPage; the tests read the activities it starts, its results and its progress
     * dialog.
     */
    private JS_SelectUserActivity page;
    /**
     * Read by reflection from the page's "webView" field; its inner WebView holds the bridge
     * object and the last loaded URL.
     */
    private ProgressWebView web;

    @Before
    public void setUp() {
        TestSupport.startPortal();
        // each test runs a new application: the request manager keeps the first context it is given
        ReflectionHelpers.setStaticField(RequestManager.class, "mRequestManager", null);
    }

    /**
     * Builds the page with action "action_create_group" and runs it through setup(). It returns
     * the object registered on the inner WebView as "android_js", so tests can call it the way the
     * page's script would.
     */
    private BaseAndroidJS openPage() {
        page = Robolectric.buildActivity(JS_SelectUserActivity.class,
                new Intent("action_create_group")).setup().get();
        web = ReflectionHelpers.getField(page, "webView");
        return (BaseAndroidJS) shadowOf(web.getWebView()).getJavascriptInterface("android_js");
    }

    @Test
    public void chosenPicturesAreUploadedToThePortal() throws Exception {
        // This starts a picker for a result; the test answers that request itself instead of
        // running the picker.
        openPage().uploadMulitPictures();
        Intent asked = shadowOf(page).getNextStartedActivityForResult().intent;
        // Two separate media entries with the same content; their paths come from the content
        // resolver's DATA column.
        ArrayList<String> chosen = new ArrayList<String>(Arrays.asList(path(red()), path(red())));
        // Returning the paths under "select_result" with RESULT_OK starts the upload, and the
        // progress dialog is already showing when this call returns.
        shadowOf(page).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        assertTrue(page.isProgressDialogShowing());

        // The dialog closes once the uploads are done; only then is the portal's upload list
        // complete.
        TestSupport.waitFor(() -> !page.isProgressDialogShowing());
        JsonArray uploads = PortalServer.state().getAsJsonArray("uploads");
        assertEquals(2, uploads.size());
        // Each upload is sent under the multipart field "uploadFile"; index 1 is the second
        // picture.
        assertEquals("uploadFile", uploads.get(1).getAsJsonObject().get("field").getAsString());
        // The page gets its answer as a javascript: URL. The test waits until that URL names the
        // second upload, then checks it is a receiveUpload call with a JSON string argument.
        TestSupport.waitFor(() -> shadowOf(web.getWebView()).getLastLoadedUrl().contains("upload2"));
        assertTrue(shadowOf(web.getWebView()).getLastLoadedUrl().startsWith("javascript:receiveUpload('{"));
    }

    @Test
    public void checkedGridPicturesGoBack() throws Exception {
        // Both pictures go into the media store in order; the grid must show exactly these two,
        // with the second one at position 1.
        Uri first = CameraTest.picture(red());
        Uri second = CameraTest.picture(red());
        MultPictureActivity grid = Robolectric.buildActivity(MultPictureActivity.class).setup().get();
        GridView gv = (GridView) grid.findViewById(R.id.gv);
        // Thumbnails load asynchronously, so the wait covers both cells and the second cell's
        // drawable.
        TestSupport.waitFor(() -> gv.getChildCount() == 2
                && ((ImageView) gv.getChildAt(1).findViewById(R.id.iv_pictures)).getDrawable() != null);
        CameraTest.png(grid, "pictures");

        // The confirm text sits in the action bar, so it is looked up through the window's decor
        // view rather than the content view.
        View sure = grid.getWindow().getDecorView().findViewById(R.id.id_actionbar_right_txt);
        // With nothing checked, confirming only shows the toast and sets no result.
        sure.performClick();
        assertEquals("您还未选择图片", ShadowToast.getTextOfLatestToast());
        ((CheckBox) gv.getChildAt(1).findViewById(R.id.cb_pictures)).performClick();
        sure.performClick();
        // After the second cell is checked, the result list under "intent_object" holds just that
        // picture. Its _ID equals the last path segment of its media URI.
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
        List<LocalPicture> back = shadowOf(grid).getResultIntent().getParcelableArrayListExtra("intent_object");
        assertEquals(1, back.size());
        assertEquals(second.getLastPathSegment(), back.get(0)._ID);
        // the shown thumbnails are kept by the memory cache alone
        for (LocalPicture picture : ReflectionHelpers.<List<LocalPicture>>getField(grid, "pics")) {
            assertNull(picture.bitmap);
        }
    }

    @Test
    public void viewerShowsTheCurrentRemoteImage() throws Exception {
        // logo.png, downloaded before as a large picture
        File pictures = RuntimeEnvironment.getApplication().getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        // A fresh test application may lack the external pictures directory. The file is given the
        // URL's last segment as its name, the same name the viewer saves photo.png under below.
        pictures.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(pictures, "logo.png"))) {
            // 1000 x 1000 px, so the reduced-size check at the end has a known source width.
            Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // showImages takes a JSON array of URLs and the start index as a string; "1" opens the
        // viewer on photo.png.
        openPage().showImages("[\"http://localhost:8088/files/logo.png\",\"http://localhost:8088/files/photo.png\"]", "1");
        // Robolectric only records the start, so the recorded intent is replayed into a real
        // ShowBigImage.
        ShowBigImage viewer = Robolectric.buildActivity(ShowBigImage.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        ViewPager vp = (ViewPager) viewer.findViewById(R.id.vp);
        assertEquals(1, vp.getCurrentItem());

        // "views" holds one page view per URL, in the order of the URLs.
        View current = ReflectionHelpers.<List<View>>getField(viewer, "views").get(1);
        // The image turns visible once the download ends, after which photo.png exists in the
        // pictures directory.
        TestSupport.waitFor(() -> current.findViewById(R.id.image).getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) current.findViewById(R.id.image)).getDrawable());
        assertTrue(new File(viewer.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "photo.png").exists());
        CameraTest.png(viewer, "big_image");

        // the large one is shown at a reduced size
        vp.setCurrentItem(0);
        ImageView logo = ReflectionHelpers.<List<View>>getField(viewer, "views").get(0).findViewById(R.id.image);
        assertTrue(((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() < 1000);
    }

    @Test
    public void fileMessageIsDownloadedAndOpened() throws Exception {
        // The local file does not exist yet, so the viewer must first fetch the remote URL given
        // in the body.
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "chat/说明.txt");
        // The body carries the file name, the local path to save to and the remote URL. The viewer
        // receives it as the "msgbody" extra.
        FileMessageBody body = new FileMessageBody("说明.txt", local.getPath(), "http://localhost:8088/files/readme.txt", null);
        ShowNormalFileActivity viewer = Robolectric.buildActivity(ShowNormalFileActivity.class,
                new Intent().putExtra("msgbody", body)).setup().get();

        // The viewer finishes itself after downloading and starting the ACTION_VIEW intent, so
        // finishing marks both as done.
        TestSupport.waitFor(viewer::isFinishing);
        Intent open = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(local), open.getData());
        assertEquals("text/plain", open.getType());
        // Non-empty UTF-8 content proves the download wrote the file that the intent points at.
        assertTrue(new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8).length() > 0);
    }

    @Test
    public void diskWalkAndImageDownload() throws Exception {
        // The disk listing is a member call and needs the session this login stores.
        TestSupport.login("u1001");
        NetworkDiskActivity disk = Robolectric.buildActivity(NetworkDiskActivity.class).setup().get();
        ListView lv = (ListView) disk.findViewById(R.id.lv_network_disk);
        // Each click opens a folder, and each waitRows checks the new listing, in order, before
        // the next click.
        waitRows(lv, "我的网盘", "企业网盘");
        click(lv, 0);
        waitRows(lv, "文档", "图片");
        click(lv, 1);
        waitRows(lv, "2015", "标志.png");
        click(lv, 0);
        waitRows(lv, "合影.png");
        // The preview-directory button goes up one level, here from 2015 back to the folder that
        // holds it.
        disk.findViewById(R.id.tv_btn_preview_directory).performClick();
        waitRows(lv, "2015", "标志.png");
        CameraTest.png(disk, "network_disk");
        // up again from a folder with subfolders: the disk's top
        disk.findViewById(R.id.tv_btn_preview_directory).performClick();
        waitRows(lv, "文档", "图片");
        click(lv, 1);
        waitRows(lv, "2015", "标志.png");

        // Row 1 is the image file. Clicking it downloads the file and sets a result instead of
        // opening a folder.
        click(lv, 1);
        // the image loader hands its answers over in batches 100 ms apart
        TestSupport.waitFor(() -> {
            // Each poll moves the main looper's clock on by 100 ms, so the next batch gets
            // delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(disk).getResultIntent() != null;
        });
        String path = shadowOf(disk).getResultIntent().getStringExtra("intent_string");
        // The result path is the cache directory joined with the whole remote URL as a string.
        // decodeFile then proves a valid image was written there.
        assertEquals(disk.getCacheDir().getAbsolutePath() + File.separator + "http://localhost:8088/files/logo.png", path);
        assertNotNull(BitmapFactory.decodeFile(path));
    }

    /**
     * Passes the child index as both position and id; this matches the adapter only while the list
     * has no header and is not scrolled.
     */
    private static void click(ListView lv, int position) {
        lv.performItemClick(lv.getChildAt(position), position, position);
    }

    /**
     * Polls until the laid-out rows are exactly the given names, in order, read from each row's
     * tv_name. A listing that is still loading, or has extra rows, keeps the wait going.
     */
    private static void waitRows(ListView lv, String... names) {
        TestSupport.waitFor(() -> {
            if (lv.getChildCount() != names.length) {
                return false;
            }
            for (int i = 0; i < names.length; i++) {
                if (!names[i].equals(((TextView) lv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
                    return false;
                }
            }
            return true;
        });
    }

    /**
     * A new 60 x 40 bitmap filled with one opaque colour on each call.
     */
    private static Bitmap red() {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffcc3333);
        return bitmap;
    }

    /**
     * Registers the bitmap through CameraTest.picture, then reads the DATA column of the returned
     * URI to get its file path.
     */
    private static String path(Bitmap bitmap) throws Exception {
        Uri uri = CameraTest.picture(bitmap);
        android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[] {android.provider.MediaStore.Images.Media.DATA}, null, null, null);
        c.moveToFirst();
        String path = c.getString(0);
        c.close();
        return path;
    }
}
