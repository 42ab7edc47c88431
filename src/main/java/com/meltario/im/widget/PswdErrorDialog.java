/*
 * Title-less dialog built from pswd_error_dialog whose confirm button only dismisses it; anything
 * that follows the retry is left to the code that showed it.
 */
package com.meltario.im.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.meltario.im.R;

/**
 * 支付密码错误的提示，点"重试"关闭后可重新输入。
 */
public class PswdErrorDialog extends Dialog {

    public PswdErrorDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pswd_error_dialog);
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
