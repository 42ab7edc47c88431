/*
 * Collects a six-digit payment password and submits it with HttpManager.setPswd. The real input is
 * the single field et_default, while six EditTexts taken from layout_pswd only serve as dot
 * indicators. The text watcher redraws the dots on every edit and enables the next button only at
 * exactly six characters. The button runs a network task that closes the screen when the server
 * reports success.
 */
package com.meltario.im.ui;

import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.meltario.im.R;
import com.meltario.im.http.HttpManager;
import com.meltario.im.model.BaseResModel;
import com.meltario.im.util.callback.INetCallbackImpl;
import com.meltario.im.util.task.NetProcessTask;
import com.meltario.im.utils.KeyboardUtil;
import com.meltario.im.utils.TaskUtil;
import com.meltario.im.utils.ToastUtil;
import com.velnetor.walletpaylib.widget.CommonProgressDialog;
import com.meltario.im.wrapper.BaseTextWatcher;

/**
 * 功能：设置支付密码
 */
public class SettingPswdActivity extends BaseActivity {
    private LinearLayout layout_2;
    /**
     * Filled in initView from the first six children of layout_pswd, so that layout must hold at
     * least six EditText children in order.
     */
    private EditText[] tvArray = new EditText[6];
    private EditText et_default;
    private Button btn_next;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_pswd;
    }

    @Override
    public void initView() {
        layout_2 = (LinearLayout) findViewById(R.id.layout_pswd);
        btn_next = (Button) findViewById(R.id.btn_next);
        et_default = (EditText) findViewById(R.id.et_default);
        setClickable(btn_next, false);

        for (int i = 0; i < tvArray.length; i++) {
            tvArray[i] = (EditText) layout_2.getChildAt(i);
            // Tapping any indicator only raises the keyboard; the typed text goes into et_default.
            tvArray[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyboardUtil.showKeyboard(SettingPswdActivity.this);
                }
            });
            tvArray[i].setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // The keyboard is requested now and again after 300 ms, and only the delayed call switches
        // et_default to numeric input.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(SettingPswdActivity.this);
                et_default.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }, 300);
        KeyboardUtil.showKeyboard(this);
    }

    @Override
    public void initListener() {
        et_default.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // All six dots are cleared first, then the first s.length() are redrawn, e.g.
                // three typed digits show dots at indices 0 to 2.
                for (int i = 0; i < 6; i++) {
                    tvArray[i].setBackgroundResource(0);
                }
                // Empty text skips this block, so the button keeps the disabled state set when the
                // text had one character.
                if (s != null && s.length() > 0) {
                    for (int i = 0; i < s.length(); i++) {
                        tvArray[i].setBackgroundResource(R.drawable._point);
                    }
                    // Exactly six characters enable the button; any shorter length disables it.
                    if (s.length() == 6) {
                        setClickable(btn_next, true);
                    } else {
                        setClickable(btn_next, false);
                    }
                }
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetProcessTask task = new NetProcessTask(SettingPswdActivity.this, new INetCallbackImpl() {
                    @Override
                    public Object doInBackground(int requestCode, Object... params) {
                        // The raw field text is sent as the password, together with the inherited
                        // staticToken.
                        return HttpManager.setPswd(et_default.getText().toString(),staticToken);
                    }
                    @Override
                    public void onPostExecute(int requestCode, Object res) {
                        if (res != null && res instanceof BaseResModel) {
                            BaseResModel temp = (BaseResModel) res;
                            // On success a toast confirms and the activity finishes; a further
                            // finish is also posted for 600 ms later.
                            if (temp.isSuc()) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 600);
                                ToastUtil.showToast(SettingPswdActivity.this, "支付密码设置成功");
                                finish();
                            }else{
                                // A failure shows the server's respmsg and keeps the screen open;
                                // a null or non-BaseResModel result shows nothing.
                                ToastUtil.showToast(SettingPswdActivity.this, temp.respmsg);
                            }
                        }
                    }
                },new CommonProgressDialog(SettingPswdActivity.this));
                TaskUtil.excuteAsyncTask(task);
            }
        });
    }
}
