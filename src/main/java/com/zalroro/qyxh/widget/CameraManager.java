/*
 * Owns the camera handle for a page. openDriver opens the default camera once, picks the supported
 * preview size closest to the screen and applies it; the getters then expose the camera and that
 * size. Both getters return null until openDriver has run. Releasing the camera is left to the
 * caller.
 */
package com.zalroro.qyxh.widget;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.util.List;

/**
 * 打开后置摄像头，并按屏幕选择预览尺寸
 */
public class CameraManager {

    private Context mContext;
    private Camera mCamera;
    // 预览尺寸，横屏方向：x为宽，y为高
    private Point cameraResolution;

    public CameraManager(Context context) {
        mContext = context;
    }

    /**
     * 打开摄像头并设置预览尺寸
     */
    public void openDriver() throws IOException {
        if (mCamera == null) {
            // With no argument this opens the first back-facing camera, and it returns null when
            // the device has none.
            mCamera = Camera.open();
            if (mCamera == null) {
                throw new IOException("没有可用的摄像头");
            }
        }

        Camera.Parameters parameters = mCamera.getParameters();
        Camera.Size size = findPreviewSize(parameters);
        parameters.setPreviewSize(size.width, size.height);
        // Parameters are read, changed and written back as a whole; calling openDriver again
        // reuses the open camera and applies the size again.
        mCamera.setParameters(parameters);
        cameraResolution = new Point(size.width, size.height);
    }

    public Camera getCamera() {
        return mCamera;
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }

    // 支持的预览尺寸中取最接近屏幕（按横屏算）的一个
    private Camera.Size findPreviewSize(Camera.Parameters parameters) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Camera sizes are landscape, so the screen is turned the same way: 1080x1920 becomes
        // 1920x1080.
        int screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
        int screenHeight = Math.min(metrics.widthPixels, metrics.heightPixels);

        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            int bestDiff = Integer.MAX_VALUE;
            for (Camera.Size size : sizes) {
                // The score is the sum of the width and height gaps. Against 1920x1080, a
                // 1920x1080 size scores 0 and 1280x720 scores 1000. The strict < keeps the first
                // of equal scores.
                int diff = Math.abs(size.width - screenWidth) + Math.abs(size.height - screenHeight);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = size;
                }
            }
        }
        return best;
    }
}
