/*
 * Works in two phases. doInBackground measures the file and then decodes it at reduced size.
 * onPostExecute updates the views on the UI thread unless the activity is finishing.
 */
package com.zalroro.qyxh.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.utils.ImageCache;
import com.zalroro.qyxh.widget.photo.PhotoView;

/**
 * 后台按目标尺寸缩小解码本地大图，完成后显示在PhotoView上、隐藏进度条，并放入ImageCache
 */
public class LoadLocalBigImgTask extends AsyncTask<Void, Void, Bitmap> {

    private Activity mContext;
    private String path;
    private PhotoView photoView;
    private ProgressBar pb;
    private int width;
    private int height;

    public LoadLocalBigImgTask(Activity context, String path, PhotoView photoView, ProgressBar pb, int width,
                               int height) {
        this.mContext = context;
        this.path = path;
        this.photoView = photoView;
        this.pb = pb;
        this.width = width;
        this.height = height;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // 取不小于目标尺寸的最大2的幂缩小倍数
        int inSampleSize = 1;
        // Doubles while the halved size still covers the target. For 4000×3000 with a 1000×750
        // target, 2 fits and 4 gives exactly 1000×750, but 8 fails, so the factor is 4.
        while (options.outWidth / (inSampleSize * 2) >= width && options.outHeight / (inSampleSize * 2) >= height) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // Returns null if the file cannot be decoded.
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // A finishing activity gets no view updates, and the bitmap is then not cached.
        if (mContext.isFinishing()) {
            return;
        }
        pb.setVisibility(View.GONE);
        photoView.setVisibility(View.VISIBLE);
        if (bitmap == null) {
            // An unreadable file shows the default image and is not cached.
            photoView.setImageResource(R.drawable.hx_default_image);
        } else {
            photoView.setImageBitmap(bitmap);
            ImageCache.getInstance().put(path, bitmap);
        }
    }
}
