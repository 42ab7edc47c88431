/*
 * Saves bitmaps as lossless PNG files in a jrmf_images folder under the JVM temp directory, naming
 * each file by the hex hash of its URL, and decodes them back. ImageLoadUtil consults it after the
 * memory cache.
 */
package com.meltario.im.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 第二级图片缓存：磁盘（临时目录下 jrmf_images，文件名为地址的哈希）。
 */
public class DiskCacheUtil {
    private final File dir = new File(System.getProperty("java.io.tmpdir"), "jrmf_images");

    private File fileOf(String url) {
        // Different URLs with the same String.hashCode map to the same file, and the later write
        // wins.
        return new File(dir, Integer.toHexString(url.hashCode()) + ".png");
    }

    public Bitmap getImageFromDisk(String url) {
        File file = fileOf(url);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public void putImageToDisk(String url, Bitmap bitmap) {
        if (url == null || bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            // Created on each write, so a deleted folder is recreated; mkdirs does nothing if the
            // folder already exists.
            dir.mkdirs();
            out = new FileOutputStream(fileOf(url));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            LogUtil.e("putImageToDisk failed: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
