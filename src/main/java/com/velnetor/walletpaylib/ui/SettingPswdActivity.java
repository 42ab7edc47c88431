/*
 * Collects a new six-digit payment password and submits it. A hidden input, `et_default`, holds
 * the real digits, while six boxes inside `layout_pswd` only display one dot per typed digit. The
 * text watcher redraws the dots on each change and enables the next button at six digits. The
 * button posts the hidden field's text with `userToken` through `HttpManager.setPswd`, and closes
 * the screen on success.
 */
package com.velnetor.walletpaylib.ui;

import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velnetor.walletpaylib.R;
import com.meltario.im.util.callback.INetCallbackImpl;
import com.meltario.im.config.JRMFConfig;
import com.meltario.im.http.HttpManager;
import com.meltario.im.model.BaseResModel;
import com.meltario.im.util.task.NetProcessTask;
import com.meltario.im.utils.KeyboardUtil;
import com.meltario.im.utils.TaskUtil;
import com.meltario.im.utils.ToastUtil;
import com.velnetor.walletpaylib.widget.CommonProgressDialog;
import com.velnetor.walletpaylib.widget.StatusBar;
import com.meltario.im.wrapper.BaseTextWatcher;

public class SettingPswdActivity extends BaseActivity {

    /**
     * Display-only boxes; their content is never read, and the typed digits come from
     * `et_default`.
     */
    private EditText[] tvArray = new EditText[6];
    private StatusBar statusBar;
    private LinearLayout layoutPswd;
    /**
     * Hidden input that receives the keystrokes; its text is what gets submitted.
     */
    private EditText et_default;
    private Button btn_next;

    @Override
    public int getLayoutId() {
        return R.layout.wp_activity_setting_pswd;
    }

    @Override
    public void initView() {
        layoutPswd = (LinearLayout) findViewById(R.id.layout_pswd);
        btn_next = (Button) findViewById(R.id.btn_next);
        et_default = (EditText) findViewById(R.id.et_default);
        statusBar = (StatusBar) findViewById(R.id.statusBar);
        statusBar.setBackGround(JRMFConfig.getCommonTitleBarColor());
        setClickable(btn_next, false);
        for (int i = 0; i < tvArray.length; i++) {
            // Takes the first six children of `layout_pswd` as the boxes, so the layout must hold
            // at least six `EditText` children in that order.
            tvArray[i] = (EditText) layoutPswd.getChildAt(i);
            tvArray[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping any box only raises the keyboard, so input keeps going to
                    // `et_default`.
                    KeyboardUtil.showKeyboard(SettingPswdActivity.this);
                }
            });
            tvArray[i].setInputType(InputType.TYPE_CLASS_NUMBER); //输入类型是数字
        }
        // 延迟弹出键盘
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(SettingPswdActivity.this);
                et_default.setInputType(InputType.TYPE_CLASS_NUMBER); //输入类型是数字
            }
        }, 300);
        statusBar.setTitle("设置支付密码");
        KeyboardUtil.showKeyboard(this);

    }

    @Override
    public void initListener() {
        et_default.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Clears all six boxes first, so deleting a digit removes its dot.
                for (int i = 0; i < 6; i++) {
                    tvArray[i].setBackgroundResource(0);
                }
                if (s != null && s.length() > 0) {
                    // One dot per typed digit from the left; for example, three digits fill boxes
                    // 0–2.
                    for (int i = 0; i < s.length(); i++) {
                        tvArray[i].setBackgroundResource(R.drawable._point);
                    }
                } else {
                    // With empty text it returns before the button update, so the button keeps the
                    // disabled state set when one digit was left.
                    return;
                }

                if (s.length() == 6) {
                    setClickable(btn_next, true);
                } else {
                    setClickable(btn_next, false);
                }
            }

        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NetProcessTask task = new NetProcessTask(SettingPswdActivity.this, new INetCallbackImpl() {
                    @Override
                    public Object doInBackground(int reqCode, Object... params) {
                        // Submits the hidden field's text as typed, with no trimming or length
                        // check beyond the button gate.
                        return HttpManager.setPswd(et_default.getText().toString(), userToken);
                    }

                    @Override
                    public void onPostExecute(int reqCode, Object result) {
                        if (result == null || !(result instanceof BaseResModel)) {
                            return;
                        } else {
                            BaseResModel temp = (BaseResModel) result;
                            if (temp.isSuc()) {
                                ToastUtil.showToast(SettingPswdActivity.this, "支付密码设置成功");
                                SettingPswdActivity.this.finish();
                            } else {
                                ToastUtil.showToast(SettingPswdActivity.this, temp.respmsg);
                            }
                        }
                    }
                }, new CommonProgressDialog(SettingPswdActivity.this));
                TaskUtil.excuteAsyncTask(task);
            }
        });
    }
}
