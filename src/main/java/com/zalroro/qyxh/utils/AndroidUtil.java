/*
 * Static screen, image, network and camera helpers for activities. camera and getCameraPath share
 * a private preference file: camera stores the new picture's path before launching the camera app,
 * and getCameraPath reads it back when the result arrives, so the path does not depend on
 * in-memory state of the activity.
 */
package com.zalroro.qyxh.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Window;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class AndroidUtil {

    /**
     * The private preferences hold only the path of the last camera file.
     */
    private static final String PREF_CAMERA = "camera";
    private static final String KEY_CAMERA_PATH = "camera_path";

    /**
     * Height of the status bar in pixels.
     */
    public static int getStateHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is where the status bar ends.
        return frame.top;
    }

    /**
     * Height of the title bar in pixels: where the content view starts.
     */
    public static int getTitleHeight(Activity activity) {
        return activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 plus 0.5, which is 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * A width x height thumbnail of the image file, decoded at a reduced size; null when the file
     * cannot be decoded.
     */
    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int beWidth = options.outWidth / width;
        int beHeight = options.outHeight / height;
        // The smaller ratio keeps both decoded sides at least the target size: a 4000x3000 image
        // for a 200x200 target gives ratios 20 and 15, so the sample size is 15.
        int be = Math.min(beWidth, beHeight);
        // A target larger than the image gives a ratio of 0, so the sample size becomes 1 and the
        // image decodes at full size.
        options.inSampleSize = be <= 0 ? 1 : be;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return null;
        }
        // Crops the centre to exactly width x height and recycles the decoded bitmap.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * The device's first IPv4 address other than loopback; null when it has none.
     */
    public static String getIpAddress_String(Activity activity) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // Interfaces are walked in the order the system returns them and the first match wins;
            // IPv6 addresses are skipped.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A socket error ends the search, and the method returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Takes a picture with the camera app into a new file; the result comes back with
     * requestCode, and getCameraPath gives the file.
     */
    public static void camera(Activity activity, int requestCode) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The file is named by the current time in milliseconds, in the app's external pictures
        // directory.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        // commit writes synchronously, so the path is stored before the camera app starts.
        activity.getSharedPreferences(PREF_CAMERA, Context.MODE_PRIVATE).edit()
                .putString(KEY_CAMERA_PATH, file.getAbsolutePath()).commit();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full picture to this file.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The file of the last camera picture.
     */
    public static String getCameraPath(Context context) {
        // Gives the empty default when no picture has been started yet.
        return context.getSharedPreferences(PREF_CAMERA, Context.MODE_PRIVATE)
                .getString(KEY_CAMERA_PATH, "");
    }
}
