/*
 * Builds new Drawable objects from existing drawables or bitmaps, pulls the Bitmap back out of a
 * BitmapDrawable, and recolours a gradient background in a way that depends on the running API
 * level.
 */
package com.zalroro.qyxh.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

public class DrawableUtils {

    /**
     * A BitmapDrawable becomes a new wrapper around the same Bitmap, using the context's Resources
     * when one is given; a ColorDrawable is rebuilt from its colour; any other type, null
     * included, comes back as the same object.
     */
    public static Drawable newDrawable(Context context, Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            if (context == null) {
                drawable = new BitmapDrawable(((BitmapDrawable) drawable).getBitmap());
            } else {
                drawable = new BitmapDrawable(context.getResources(), ((BitmapDrawable) drawable).getBitmap());
            }
        } else if (drawable instanceof ColorDrawable) {
            drawable = new ColorDrawable(((ColorDrawable) drawable).getColor());
        }
        return drawable;
    }


    public static Drawable newDrawable(Drawable drawable) {
        return newDrawable(null, drawable);
    }

    public static Drawable newDrawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

    /**
     * Returns null for anything that is not a BitmapDrawable.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    /**
     * From Jelly Bean on, gd is recoloured in place; on older versions gd is left as it is and the
     * view gets a new GradientDrawable built from orientation and gdColors.
     */
    public static void updateBackgroundGradientColors(View view, GradientDrawable gd, GradientDrawable.Orientation orientation, int[] gdColors) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            gd.setColors(gdColors);
        } else {
            view.setBackgroundDrawable(new GradientDrawable(orientation, gdColors));
        }
    }
}
