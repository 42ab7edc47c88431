/*
 * First step of adding a card. The user enters a real name and an identity number; these are
 * checked locally and sent to the server with the user token, and on success the flow moves on to
 * AddCardActivity. Leaving by the title bar's back button or the device back key goes through a
 * confirmation dialog, and only the dialog's abandon button closes the screen.
 */
package com.velnetor.walletpaylib.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.velnetor.walletpaylib.R;
import com.meltario.im.util.callback.INetCallbackImpl;
import com.meltario.im.config.JRMFConfig;
import com.meltario.im.http.HttpManager;
import com.meltario.im.model.BaseResModel;
import com.meltario.im.util.task.NetProcessTask;
import com.meltario.im.utils.KeyboardUtil;
import com.meltario.im.utils.StringUtil;
import com.meltario.im.utils.TaskUtil;
import com.meltario.im.utils.ToastUtil;
import com.velnetor.walletpaylib.widget.BaseDialog;
import com.velnetor.walletpaylib.widget.CommonProgressDialog;
import com.meltario.im.widget.FloatingLabelTextView;
import com.velnetor.walletpaylib.widget.StatusBar;

public class CertificationActivity extends BaseActivity{
    private StatusBar statusBar;
    private FloatingLabelTextView mFtv_realname;
    private FloatingLabelTextView mFtv_identityno;
    private Button mBtn_next;
    private BaseDialog tipsDialog;

    @Override
    public int getLayoutId() {
        return R.layout.wp_activity_certification;
    }

    @Override
    public void initView() {
        statusBar = (StatusBar) findViewById(R.id.statusBar);
        statusBar.setBackGround(JRMFConfig.getCommonTitleBarColor());
        mFtv_realname = (FloatingLabelTextView) findViewById(R.id.ftv_realname);
        mFtv_identityno = (FloatingLabelTextView) findViewById(R.id.ftv_identityno);
        mBtn_next = (Button) findViewById(R.id.btn_next);

        statusBar.setTitle("实名认证");
        KeyboardUtil.popInputMethod(mFtv_realname.getEditText());
    }


    @Override
    public void initListener() {
        statusBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTipsDialog();
            }
        });

        mBtn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkInput()) {
                    KeyboardUtil.hideKeyboard(CertificationActivity.this);
                    submitData();
                }
            }
        });

    }

    /**
     * The name only needs to be non-blank after trimming, while the identity number must pass
     * StringUtil.isIDCard. The first field that fails shows its toast and stops the submit.
     */
    private boolean checkInput() {
        String userName = mFtv_realname.getText().toString().trim();
        if (StringUtil.isEmpty(userName)) {
            ToastUtil.showToast( this,"请输入正确姓名");
            return false;
        }

        String idCardNum = mFtv_identityno.getText().toString().trim();
        if (!StringUtil.isIDCard(idCardNum)){
            ToastUtil.showToast(this,"请输入正确身份证号");
            return false;
        }
        return true;
    }

    /**
     * 弹出tips 提示
     */
    private void showTipsDialog() {

        // A new dialog is built on every call and replaces the field, so the listener below always
        // dismisses the dialog that was just shown.
        tipsDialog = new BaseDialog(this, "\n您确定放弃实名认证吗？\n", "不放弃", "放弃");

        tipsDialog.setOnClickListener(new BaseDialog.OnClickListener() {
            @Override
            public void leftBtn() {
                // Keeping the screen: only the dialog closes.
                tipsDialog.dismiss();
            }

            @Override
            public void rightBtn() {
                tipsDialog.dismiss();
                // Abandoning closes the dialog and then the activity.
                finish();

            }
        });
        tipsDialog.show();
    }

    private void submitData() {
        NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {
            @Override
            public Object doInBackground(int reqCode, Object... params) {
                // Both values are trimmed as in checkInput, so the server receives the values that
                // were validated.
                return HttpManager.submitNameAndIdentityno(userToken, mFtv_realname.getText().toString().trim(), mFtv_identityno.getText().toString().trim());
            }

            @Override
            public void onPostExecute(int reqCode, Object result) {
                super.onPostExecute(reqCode, result);
                if (result != null && result instanceof BaseResModel) {
                    BaseResModel res = (BaseResModel)result;
                    if(res.isSuc()) {
                        // The name is passed on as realname, and this screen finishes so that
                        // going back from the card screen does not return to identity entry.
                        startActivity(new Intent(CertificationActivity.this, AddCardActivity.class).putExtra("realname",mFtv_realname.getText().toString()));
                        finish();
                    } else {
                        ToastUtil.showToast(CertificationActivity.this, res.respmsg);
                    }
                }
            }
        }, new CommonProgressDialog(this));
        TaskUtil.excuteAsyncTask(task);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the down event of the back key opens the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            showTipsDialog();
        }
        // Returning true reports every key event as handled, so the default back handling is
        // skipped and the screen never closes without the dialog.
        return true;
    }
}
