/*
 * Real-name verification step. It collects a name and an identity number, checks them locally and
 * submits them with staticToken. On success it replaces itself with AddCardActivity, passing the
 * name as "realname". Leaving through the action bar back button or the hardware back key goes
 * through a confirmation dialog instead of closing directly.
 */
package com.meltario.im.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.meltario.im.R;
import com.meltario.im.http.HttpManager;
import com.meltario.im.model.BaseResModel;
import com.meltario.im.util.callback.INetCallbackImpl;
import com.meltario.im.util.task.NetProcessTask;
import com.meltario.im.utils.KeyboardUtil;
import com.meltario.im.utils.StringUtil;
import com.meltario.im.utils.TaskUtil;
import com.meltario.im.utils.ToastUtil;
import com.meltario.im.widget.ActionBarView;
import com.velnetor.walletpaylib.widget.BaseDialog;
import com.velnetor.walletpaylib.widget.CommonProgressDialog;
import com.meltario.im.widget.FloatingLabelTextView;

public class CertificationActivity extends BaseActivity {

    private FloatingLabelTextView mFtv_realname; // 用户名
    private FloatingLabelTextView mFtv_identityno; // 身份证号
    private Button mBtn_next; // 下一步
    /**
     * Recreated on each showTipsDialog call, replacing the previous instance.
     */
    private BaseDialog tipsDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_certification;
    }

    @Override
    public void initView() {
        actionBarView = (ActionBarView) findViewById(R.id.actionbar);
        mFtv_realname = (FloatingLabelTextView) findViewById(R.id.ftv_realname);
        mFtv_identityno = (FloatingLabelTextView) findViewById(R.id.ftv_identityno);
        mBtn_next = (Button) findViewById(R.id.btn_next);

        KeyboardUtil.popInputMethod(mFtv_realname.getEditText());

    }

    @Override
    public void initListener() {
        actionBarView.setOnClickListener(new ActionBarView.OnClickListener() {

            @Override
            public void back() {
                showTipsDialog();

            }
        });

        mBtn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Submission happens only after checkInput passes, and the keyboard is hidden
                // first.
                if (checkInput()) {
                    KeyboardUtil.hideKeyboard(CertificationActivity.this);
                    // 提交信息
                    submitData();
                }

            }
        });

    }

    /**
     * Checks run in order and stop at the first failure, so only one toast appears: first a blank
     * trimmed name, then an identity number that StringUtil.isIDCard rejects.
     */
    private boolean checkInput() {
        boolean flag = false;
        String userName = (mFtv_realname.getText().toString().trim());
        if (StringUtil.isEmpty(userName)) {
            ToastUtil.showToast(this, "请输入正确姓名");
        } else {
            String idCardNum = (mFtv_identityno.getText().toString().trim());
            if (!StringUtil.isIDCard(idCardNum)) {
                ToastUtil.showToast(this, "请输入正确身份证号");
            } else {
                flag = true;
            }
        }

        return flag;
    }

    private void showTipsDialog() {
        // The right button abandons verification and finishes the screen; the left button only
        // closes the dialog.
        tipsDialog = new BaseDialog(this, "\n您确定放弃实名认证吗？\n", "不放弃", "放弃");
        tipsDialog.setOnClickListener(new BaseDialog.OnClickListener() {

            @Override
            public void rightBtn() {
                tipsDialog.dismiss();
                finish();
            }

            @Override
            public void leftBtn() {
                tipsDialog.dismiss();
            }
        });

        tipsDialog.show();
    }

    // 提交信息
    private void submitData() {

        NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {

            @Override
            public Object doInBackground(int reqCode, Object... params) {
                // Sends the trimmed name and identity number as read when the task executes.
                return HttpManager.submitNameAndIdentityno(staticToken,
                        mFtv_realname.getText().toString().trim(),
                        mFtv_identityno.getText().toString().trim());
            }

            @Override
            public void onPostExecute(int reqCode, Object result) {
                super.onPostExecute(reqCode, result);
                if (result != null) {
                    if (result instanceof BaseResModel) {
                        BaseResModel res = (BaseResModel) result;
                        if (res.isSuc()) {
                            // Success starts AddCardActivity and finishes this screen, so pressing
                            // back on the next screen does not return here.
                            startActivity(new Intent(CertificationActivity.this,
                                    AddCardActivity.class).putExtra("realname",
                                    mFtv_realname.getText().toString()));
                            finish();
                        } else {
                            // On failure the server message is shown and the entered values stay
                            // in place.
                            ToastUtil
                                    .showToast(CertificationActivity.this, res.respmsg);
                        }
                    }
                }
            }
        }, new CommonProgressDialog(this));
        TaskUtil.excuteAsyncTask(task);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of the back key opens the dialog, so one press shows it once rather
        // than on both down and up. Every key event is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                showTipsDialog();
                return true;
            }
        }
        return true;
    }

}
