/*
 * Resizes a bitmap to exact pixel dimensions.
 */
package com.zalroro.qyxh.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageUtils {

    /**
     * The bitmap scaled to w x h pixels.
     */
    public static Bitmap getBigBitmap(Bitmap bitmap, float w, float h) {
        Matrix matrix = new Matrix();
        // Separate x and y factors ignore the aspect ratio: 200x100 scaled to 100x100 uses factors
        // 0.5 and 1.0. The final true turns on filtering.
        matrix.postScale(w / bitmap.getWidth(), h / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
