/*
 * Runs one request per AsyncTask. onPreExecute optionally shows the dialog, doInBackground
 * forwards the arguments to the callback on a worker thread, and onPostExecute closes the dialog
 * and hands the result back on the main thread. Result delivery is tied to the held Activity's
 * lifecycle.
 */
package com.meltario.im.util.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.meltario.im.util.callback.INetCallbackImpl;
import com.velnetor.walletpaylib.widget.CommonProgressDialog;

/**
 * 网络任务：有进度框时执行前显示、结束后关闭；界面已关闭时不再回调结果。
 */
public class NetProcessTask extends AsyncTask<Object, Integer, Object> {

    private final Activity activity;
    private final INetCallbackImpl callback;
    private final CommonProgressDialog progressDialog;
    /**
     * 每个任务只做一个请求，请求码固定为0。
     */
    private final int reqCode = 0;

    public NetProcessTask(Activity activity, INetCallbackImpl callback, CommonProgressDialog progressDialog) {
        this.activity = activity;
        this.callback = callback;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null && !activity.isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return callback.doInBackground(reqCode, params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Dismissed before the finishing check, so the dialog is closed even when the result is
        // dropped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A finishing Activity gets no callback, so the callback never touches the views of a
        // screen that is closing.
        if (activity.isFinishing()) {
            return;
        }
        callback.onPostExecute(reqCode, result);
    }
}
