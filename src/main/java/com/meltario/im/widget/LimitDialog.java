/*
 * Title-less dialog built from limit_dialog that states the single-payment limit by inserting
 * limitMoney as given, and closes when confirm is tapped.
 */
package com.meltario.im.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.meltario.im.R;

/**
 * 超出单笔支付限额的提示。
 */
public class LimitDialog extends Dialog {

    public LimitDialog(Context context, String limitMoney) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.limit_dialog);
        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        // limitMoney is shown as raw text, so the caller passes the amount already formatted in
        // yuan.
        tvContent.setText("超出单笔支付限额，单笔最多支付" + limitMoney + "元");
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
