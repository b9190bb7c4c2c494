/*
 * Exercises the QR scanner screen end to end: a code drawn into a synthetic preview frame, a code
 * in a picture picked from the gallery, a picture with no code, an unreadable file and a camera
 * that cannot be opened. Pictures are made with the QR encoder and written into the emulated
 * MediaStore, so the decoder runs on real pixels. Results are followed onward to the result
 * screen, its link menu and clipboard, or back through setResult to a page that started the scan
 * from its bridge. Screens are also drawn to PNG files under target/screens.
 */
package com.zalroro.qyxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.base.BaseAndroidJS;
import com.zalroro.qyxh.ui.activities.CameraActivity;
import com.zalroro.qyxh.ui.activities.CameraResultActivity;
import com.zalroro.qyxh.ui.activities.LocationShowActivity;
import com.zalroro.qyxh.views.ProgressWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Collections;

/** The QR scanner: a code in a preview frame and in a gallery picture. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    @Test
    public void previewFrameCodeIsShown() throws Exception {
        // paused and resumed (the screen turned off): the new camera refocuses every second
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().pause().resume().get();
        // The preview SurfaceView is the first child of capture_preview; emitting surfaceChanged
        // at 320×400 gives the screen a surface size to start the preview on.
        FrameLayout preview = (FrameLayout) camera.findViewById(R.id.capture_preview);
        shadowOf((SurfaceView) preview.getChildAt(0)).getFakeSurfaceHolder().emitSurfaceChanged(0, 320, 400);
        // mCamera is read by reflection because the screen does not expose its Camera; confirming
        // the first autofocus and idling one second shows that another autofocus is requested on
        // the timer.
        Camera device = ReflectionHelpers.getField(camera, "mCamera");
        shadowOf(device).invokeAutoFocusCallback(true, device);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(device).hasRequestedAutoFocus());
        // The frame is built at the preview size the camera reports, so its byte length matches a
        // frame of that size.
        Camera.Size size = device.getParameters().getPreviewSize();
        shadowOf(device).invokePreviewCallback(frame("http://localhost:8088/files/logo.png", size.width, size.height));
        // The decode result is posted to the main looper, so it must idle before the result
        // screen's start can be seen.
        shadowOf(Looper.getMainLooper()).idle();

        // The text travels as extra camera_result, and the result screen shows it unchanged in
        // id_tv_result.
        Intent shown = shadowOf(camera).getNextStartedActivity();
        assertEquals("http://localhost:8088/files/logo.png", shown.getStringExtra("camera_result"));
        CameraResultActivity result = Robolectric.buildActivity(CameraResultActivity.class, shown).setup().get();
        assertEquals("http://localhost:8088/files/logo.png",
                ((TextView) result.findViewById(R.id.id_tv_result)).getText().toString());
        // png only saves screenshots; nothing is asserted on them.
        png(camera, "camera");
        png(result, "camera_result");

        // tapping a web address offers 用浏览器打开 / 复制链接
        for (int entry = 0; entry < 2; entry++) {
            // Each pass taps again and takes the newest popup, so the two entries are each chosen
            // from a fresh menu: entry 0 then entry 1.
            result.findViewById(R.id.id_tv_result).performClick();
            ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.id_lv_menu_contact);
            menu.performItemClick(null, entry, entry);
        }
        // One entry starts a browser on the text; the other leaves its trace on the clipboard,
        // checked next.
        Intent browser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost:8088/files/logo.png", browser.getDataString());
        assertEquals("http://localhost:8088/files/logo.png", ((ClipboardManager) result
                .getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void plainTextResultHasNoLinkMenu() {
        // Text that is not a web address makes the tap show no popup at all, so the latest popup
        // stays null.
        CameraResultActivity result = Robolectric.buildActivity(CameraResultActivity.class,
                new Intent().putExtra("camera_result", "会议室A-201")).setup().get();
        result.findViewById(R.id.id_tv_result).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void galleryPictureCodeGoesBackToThePage() throws Exception {
        // The scan is started from the location screen's bridge page; startCamera asks for a
        // result, and that same intent builds the scanner in pick, so the scanner answers with
        // setResult.
        TestSupport.startPortal();
        LocationShowActivity page = Robolectric.buildActivity(LocationShowActivity.class).setup().get();
        ProgressWebView web = ReflectionHelpers.getField(page, "webView");
        ((BaseAndroidJS) shadowOf(web.getWebView()).getJavascriptInterface("android_js")).startCamera();
        Intent asked = shadowOf(page).getNextStartedActivityForResult().intent;
        CameraActivity camera = pick(asked, qrBitmap("会议室A-201"));

        // The scanner decodes off the main thread: wait for setResult, then hand its intent back
        // to the page by hand, as the two built activities are not linked.
        TestSupport.waitFor(() -> shadowOf(camera).getResultIntent() != null);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        shadowOf(page).receiveResult(asked, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        assertEquals("javascript:receiveCamera('会议室A-201')", shadowOf(web.getWebView()).getLastLoadedUrl());
        // onReceiveCameraResult writes a line break as backslash-n in the javascript: URL, so a
        // two-line code stays inside one script string.
        page.onReceiveCameraResult("会议室A-201\n三楼");
        assertEquals("javascript:receiveCamera('会议室A-201\\n三楼')", shadowOf(web.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void galleryPictureWithoutCodeIsAnswered() throws Exception {
        // An all-white 200×200 picture holds no code: the scanner shows a toast, hides the
        // progress dialog and stays open instead of finishing.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xffffffff);
        CameraActivity camera = pick(new Intent(), blank);

        TestSupport.waitFor(() -> "Sorry, 未扫描出数据！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(camera.isProgressDialogShowing());
        assertFalse(camera.isFinishing());

        // a picture whose file cannot be read is answered alike
        ShadowToast.reset();
        camera.findViewById(R.id.id_cb_gallery).performClick();
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(camera.getCacheDir(), "gone.png"))));
        // Two seconds match the delay before a picked picture is read, the same wait pick uses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.waitFor(() -> "Sorry, 未扫描出数据！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(camera.isProgressDialogShowing());
    }

    /** A camera that another app holds. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        /**
         * Shadowing the static open to throw is how a held camera is shown; the screen then toasts
         * error_start_camera and stays open.
         */
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void busyCameraIsReported() {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        assertEquals(camera.getString(R.string.error_start_camera), ShadowToast.getTextOfLatestToast());
        assertFalse(camera.isFinishing());
    }

    /** Opens the scanner, taps the gallery and answers the pick with a picture of the device. */
    private static CameraActivity pick(Intent intent, Bitmap bitmap) throws Exception {
        // The scanner is built from the caller's intent, so a scan started by a page keeps that
        // intent's action.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        camera.findViewById(R.id.id_cb_gallery).performClick();
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        // The pick goes out as ACTION_PICK, and the gallery's answer is given as the MediaStore
        // Uri of the bitmap.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(bitmap)));
        // the scanner reads the picked picture two seconds later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return camera;
    }

    private static Bitmap qrBitmap(String text) throws Exception {
        // The encoder is told UTF-8 so non-ASCII text survives; each cell of the 200×200 matrix
        // becomes one opaque black or white pixel.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                bitmap.setPixel(x, y, qr.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        return bitmap;
    }

    /** Enters a picture in the device's MediaStore, as a gallery keeps it. */
    static Uri picture(Bitmap bitmap) throws Exception {
        ContentValues values = new ContentValues();
        // nanoTime makes each display name distinct, so repeated calls in one run do not collide.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "pic" + System.nanoTime() + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Inserting into the emulated MediaStore gives a Uri whose DATA column is the file path
        // behind it; the PNG is written there after creating the parent folders, so opening the
        // Uri reads real bytes.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor cursor = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        File file = new File(cursor.getString(0));
        cursor.close();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    /** A landscape NV21 frame whose luminance holds a QR code in the middle. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
        // NV21 is a full-size luminance plane followed by a half-size interleaved chroma plane,
        // hence width*height*3/2 bytes; only the first width*height bytes are filled and the
        // chroma stays zero.
        byte[] data = new byte[width * height * 3 / 2];
        // left and top centre the 160-pixel code; in a 640×480 frame, for example, it starts at
        // (240, 160).
        int left = (width - qr.getWidth()) / 2;
        int top = (height - qr.getHeight()) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int qx = x - left;
                int qy = y - top;
                // Pixels outside the code are 255, code modules 0; the bounds checks keep qr.get
                // from reading outside the matrix.
                boolean black = qx >= 0 && qy >= 0 && qx < qr.getWidth() && qy < qr.getHeight() && qr.get(qx, qy);
                data[y * width + x] = (byte) (black ? 0 : 255);
            }
        }
        return data;
    }

    static void png(Activity activity, String name) throws Exception {
        android.view.View root = activity.getWindow().getDecorView();
        // A root not yet laid out reports 0, so the bitmap is at least 320×470 to give draw a
        // canvas.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 320), Math.max(root.getHeight(), 470), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/media_" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
