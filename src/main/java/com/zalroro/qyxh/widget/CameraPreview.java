/*
 * Links an already opened camera to this surface through the surface callbacks. Creation attaches
 * the display. Every size change restarts the preview with rotation, a frame callback and a focus
 * request. Destruction does nothing. The camera must stay open for as long as the surface can
 * change; once the page releases it, later calls fail and are only logged.
 */
package com.zalroro.qyxh.widget;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 摄像头预览：界面就绪后开始预览，每帧交给previewCallback，并启动第一次对焦
 * （之后的对焦由autoFocusCallback自己续上）。摄像头由页面释放，这里不关闭。
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = CameraPreview.class.getSimpleName();

    private SurfaceHolder mHolder;
    private Camera mCamera;
    private Camera.PreviewCallback previewCallback;
    private Camera.AutoFocusCallback autoFocusCallback;

    @SuppressWarnings("deprecation")
    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCb,
                         Camera.AutoFocusCallback autoFocusCb) {
        super(context);
        mCamera = camera;
        previewCallback = previewCb;
        autoFocusCallback = autoFocusCb;

        mHolder = getHolder();
        mHolder.addCallback(this);
        // Android 3.0以下需要
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // A failure here is only logged; surfaceChanged sets the display again before it
            // starts the preview.
            mCamera.setPreviewDisplay(holder);
        } catch (Exception e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            mCamera.stopPreview();
        } catch (Exception e) {
            // 还没有开始预览
        }

        try {
            // 页面固定竖屏
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(previewCallback);
            mCamera.startPreview();
            // autoFocus is valid only after startPreview, so it must stay after it.
            mCamera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            Log.d(TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // 摄像头已由页面在onPause里释放
    }
}
