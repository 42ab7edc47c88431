/*
 * Loads an image from a URL on a background thread and shows it in the given ImageView on the main
 * thread. It then stores the result in both the disk and memory caches, keyed by the URL. Each
 * request runs its own BitmapTask, which downloads in doInBackground and does all view and cache
 * work in onPostExecute.
 */
package com.velnetor.walletpaylib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import com.meltario.im.utils.DiskCacheUtil;
import com.meltario.im.utils.LogUtil;
import com.meltario.im.utils.MemoryCacheUtil;

/**
 * 从网络加载图片，并将图片缓存到内存和磁盘
 */

public class NetworkCacheUtil {

    /**
     * Supplied at construction and written to only after a download finishes. Nothing in this
     * class reads from them.
     */
    private final MemoryCacheUtil memoryCacheUtil;
    private final DiskCacheUtil diskCacheUtil;

    public NetworkCacheUtil(MemoryCacheUtil memoryCacheUtil, DiskCacheUtil dishCacheUtil) {
        this.memoryCacheUtil = memoryCacheUtil;
        this.diskCacheUtil = dishCacheUtil;
    }

    /**
     * 真正从网络获取图片方法
     *
     * @param imageView 显示图片的ImageView
     * @param imageUrl  要显示图片的Url
     */
    public void getBitmapFromNet(ImageView imageView, String imageUrl) {

        /**
         * AsyncTask 中的泛型
         * 1 第一个泛型：是doInBackgroud方法的参数的类型
         * 2 第二个泛型：是onProgressUpdate方法的参数的类型
         * 3 第三个泛型：是doInBackgroud方法的返回类型，同时也是onPostExecute方法的参数类型
         */
        new BitmapTask().execute(imageView, imageUrl);
    }

    /**
     * 根据url，下载图片，后返回Bitmap对象
     *
     * @param imageUrl 要下载图片的URL
     * @return 返回一个Bitmap对象
     */
    private Bitmap downloadBitmapFromNet(String imageUrl) {

        //输出地址
        LogUtil.i("downloadBitmapFromNet", imageUrl);
        Bitmap bitmap = null;
        HttpURLConnection conne = null;
        try {

            // A malformed URL string throws MalformedURLException, which is caught below, and the
            // method returns null.
            URL mUrl = new URL(imageUrl);
            conne = (HttpURLConnection) mUrl.openConnection();
            conne.setRequestMethod("GET");

            // Only the connect timeout is set here, at 10 × 1000 = 10000 ms.
            conne.setConnectTimeout(10 * 1000);

            // getResponseCode sends the request. Only a 200 response is decoded; any other code
            // returns null, as does a body BitmapFactory cannot decode.
            if (conne.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conne.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            // Runs after success and failure alike, so the connection is released either way.
            if (conne != null) {
                conne.disconnect();
            }
        }

        return bitmap;
    }

    /**
     * A non-static inner class, so it can reach the caches and downloadBitmapFromNet of its outer
     * instance. A new task is built per request because an AsyncTask instance can execute only
     * once.
     */
    class BitmapTask extends AsyncTask<Object, Integer, Bitmap> {

        private ImageView imageView;
        private String imageUrl;

        /**
         * 在后台执行具体的异步任务
         *
         * @param params 是一个可变参数列表
         * @return
         */
        @Override
        protected Bitmap doInBackground(Object... params) {

            // The order must match the execute call: ImageView first, then the URL string.
            // Swapping them throws ClassCastException. The fields keep both values for
            // onPostExecute.
            imageView = (ImageView) params[0];
            imageUrl = (String) params[1];

            return downloadBitmapFromNet(imageUrl);
        }

        /**
         * 表示异步任务执行后，主要配置执行任务的一些结果
         *
         * @param bitmap
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // Runs on the main thread after doInBackground. bitmap is null when the download
            // failed, and it is still passed as is to the view and to both caches.
            imageView.setImageBitmap(bitmap);

            //1 拿到元数据，缓存到磁盘
            diskCacheUtil.putImageToDisk(imageUrl, bitmap);

            //2 缓存到内存一份
            memoryCacheUtil.putImageToMemory(imageUrl, bitmap);
        }

        /**
         * 当调用publishProgress时，该方法重写
         *
         * @param values
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
    }
}
