/*
 * LRU bitmap cache keyed by URL, with its capacity measured in bytes.
 */
package com.meltario.im.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 第一级图片缓存：内存（最多占可用内存的1/8）。
 */
public class MemoryCacheUtil {
    private final LruCache<String, Bitmap> cache;

    public MemoryCacheUtil() {
        // maxMemory is in bytes; for example, a 256 MB heap gives a 32 MB budget, so sizeOf must
        // report bytes too.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Bytes per row times rows; for example, 100x100 ARGB_8888 gives 400*100 = 40000.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public Bitmap getImageFromMemory(String url) {
        return cache.get(url);
    }

    public void putImageToMemory(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) {
            cache.put(url, bitmap);
        }
    }
}
