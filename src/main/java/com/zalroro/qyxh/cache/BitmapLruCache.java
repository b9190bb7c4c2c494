/*
 * LRU bitmap cache plugged into Volley's ImageLoader and keyed by URL.
 */
package com.zalroro.qyxh.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Memory cache of bitmaps for Volley's ImageLoader; its size is counted in bytes.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageCache {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Counts bytes per row times rows. For example, a 100×100 ARGB_8888 bitmap counts 400 ×
        // 100 = 40000, so maxSize is a byte budget.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        // Returns null on a miss.
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
