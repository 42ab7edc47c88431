/*
 * Downloads an image from a URL off the main thread, shows it in an ImageView, then hands it to
 * the disk and memory caches given at construction. getBitmapFromNet starts a BitmapTask, whose
 * doInBackground calls downloadBitmapFromNet and whose onPostExecute runs on the UI thread to set
 * the image and store it under the URL as key. Each call creates a new task, so requests share
 * only the two caches.
 */
package com.meltario.im.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class NetworkCacheUtil {

    private final MemoryCacheUtil memoryCacheUtil;
    private final DiskCacheUtil diskCacheUtil;

    public NetworkCacheUtil(MemoryCacheUtil memoryCacheUtil, DiskCacheUtil dishCacheUtil) {
        this.memoryCacheUtil = memoryCacheUtil;
        this.diskCacheUtil = dishCacheUtil;
    }

    /**
     * Returns at once; the image appears later. The arguments go in the order view, then URL,
     * matching the casts in doInBackground.
     */
    public void getBitmapFromNet(ImageView imageView, String url) {
        new BitmapTask().execute(imageView, url);
    }

    class BitmapTask extends AsyncTask<Object, Integer, Bitmap> {
        private ImageView imageView;
        private String imageUrl;

        @Override
        protected Bitmap doInBackground(Object... params) {
            // Stored in fields so that onPostExecute, which receives only the bitmap, still knows
            // the target view and the cache key.
            imageView = (ImageView) params[0];
            imageUrl = (String) params[1];
            return downloadBitmapFromNet(imageUrl);
        }

        /**
         * 更新UI
         *
         * @param bitmap result
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A failed download gives null here, and that null is passed on to the view and both
            // caches as is.
            imageView.setImageBitmap(bitmap);
            //本地缓存
            diskCacheUtil.putImageToDisk(imageUrl, bitmap);
            //内存缓存
            memoryCacheUtil.putImageToMemory(imageUrl, bitmap);
        }

        /**
         * progress
         *
         * @param values
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }

    private Bitmap downloadBitmapFromNet(String imageUrl) {
        LogUtil.i("downloadBitmapFromNet", imageUrl);
        HttpURLConnection urlConnection = null;
        Bitmap bitmap = null;
        try {
            URL url = new URL(imageUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // Connect timeout is 10000 ms, i.e. 10 seconds.
            urlConnection.setConnectTimeout(10000);
            // Only status 200 is decoded; any other status leaves bitmap null.
            if (urlConnection.getResponseCode() == 200) {
                InputStream is = urlConnection.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the connection is released either way.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return bitmap;
    }
}
