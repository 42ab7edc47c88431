/*
 * Shows a short Toast, skipping a null context and a null or empty message.
 */
package com.meltario.im.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * 空消息不提示。
     */
    public static void showToast(Context context, String msg) {
        if (context == null || StringUtil.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
