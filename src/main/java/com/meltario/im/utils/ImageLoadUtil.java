/*
 * Singleton loader that tries the memory cache, then the disk cache, then NetworkCacheUtil, and
 * stops at the first hit. The network loader is built with the same two cache instances.
 */
package com.meltario.im.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 三级缓存加载图片：内存、磁盘、网络。
 */
public class ImageLoadUtil {
    private static ImageLoadUtil instance = new ImageLoadUtil();
    private final MemoryCacheUtil memoryCacheUtil = new MemoryCacheUtil();
    private final DiskCacheUtil diskCacheUtil = new DiskCacheUtil();
    private final NetworkCacheUtil networkCacheUtil = new NetworkCacheUtil(memoryCacheUtil, diskCacheUtil);

    private ImageLoadUtil() {
    }

    public static ImageLoadUtil getInstance() {
        return instance;
    }

    /**
     * 空地址不加载。
     */
    public void loadImage(ImageView imageView, String url) {
        if (StringUtil.isEmpty(url)) {
            return;
        }
        Bitmap bitmap = memoryCacheUtil.getImageFromMemory(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        bitmap = diskCacheUtil.getImageFromDisk(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            // A disk hit is promoted to memory, so the next load of the same URL skips decoding
            // the file.
            memoryCacheUtil.putImageToMemory(url, bitmap);
            return;
        }
        // Reached only when both caches miss; this call receives the view and the URL.
        networkCacheUtil.getBitmapFromNet(imageView, url);
    }
}
