/*
 * Starts a NetProcessTask on the shared AsyncTask thread pool, so several tasks run in parallel
 * instead of queueing on the serial default executor.
 */
package com.meltario.im.utils;

import android.os.AsyncTask;

import com.meltario.im.util.task.NetProcessTask;

public class TaskUtil {

    /**
     * 在线程池上并行执行网络任务。
     */
    public static void excuteAsyncTask(NetProcessTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
