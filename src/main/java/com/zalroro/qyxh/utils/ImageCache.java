/*
 * Holds decoded bitmaps for reuse through one lazily created, synchronized singleton, and evicts
 * the least recently used ones once their total byte size passes the budget.
 */
package com.zalroro.qyxh.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Decoded big images by local path, an eighth of the heap in bytes.
 */
public class ImageCache {

    private static ImageCache instance;

    private LruCache<String, Bitmap> cache;

    private ImageCache() {
        // maxMemory is in bytes, so a 64 MB heap gives an 8 MB budget, and sizeOf must count bytes
        // as well.
        int maxBytes = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counts pixel bytes: a 100x100 ARGB_8888 bitmap has 400 row bytes, so it weighs
                // 40000.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }

    public Bitmap put(String key, Bitmap value) {
        // Returns the bitmap the key held before, or null; evicted bitmaps are not recycled here.
        return cache.put(key, value);
    }
}
