/*
 * Collects a bank card number, checks it locally, submits it in the background and, on success,
 * opens one of two follow-up screens based on the response's isAuthentication flag. Both
 * follow-ups are started for a result, with request codes 261 and 260. When either returns
 * RESULT_OK this screen finishes too, so the add-card flow closes as a whole. The tip line is
 * personalised with the "realname" intent extra when one is given.
 */
package com.velnetor.walletpaylib.ui;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetor.walletpaylib.R;
import com.meltario.im.util.callback.INetCallbackImpl;
import com.meltario.im.config.JRMFConfig;
import com.meltario.im.http.HttpManager;
import com.meltario.im.model.SubmitCardResModel;
import com.meltario.im.util.task.NetProcessTask;
import com.meltario.im.utils.KeyboardUtil;
import com.meltario.im.utils.StringUtil;
import com.meltario.im.utils.TaskUtil;
import com.meltario.im.utils.ToastUtil;
import com.velnetor.walletpaylib.widget.CommonProgressDialog;
import com.meltario.im.widget.FloatingLabelTextView;
import com.velnetor.walletpaylib.widget.StatusBar;

/**
 * Registers itself as the click listener for its own views in initListener, so every tap on them
 * arrives in onClick.
 */
public class AddCardActivity extends BaseActivity {

    private StatusBar statusBar;
    private LinearLayout mLayout_step1;
    private TextView mTv_tips;
    private FloatingLabelTextView mFtv_cardno;
    private TextView mTv_support_banks;
    private Button mBtn_next_step1;

    @Override
    public int getLayoutId() {
        return R.layout.wp_activity_add_card;
    }

    @Override
    public void initView() {
        statusBar = (StatusBar) findViewById(R.id.statusBar);
        statusBar.setBackGround(JRMFConfig.getCommonTitleBarColor());
        mLayout_step1 = (LinearLayout) findViewById(R.id.layout_step1);
        mTv_tips = (TextView) findViewById(R.id.tv_tips);
        mFtv_cardno = (FloatingLabelTextView) findViewById(R.id.ftv_cardno);
        mTv_support_banks = (TextView) findViewById(R.id.tv_support_banks);
        mBtn_next_step1 = (Button) findViewById(R.id.btn_next_step1);

        // The XXX placeholder is replaced with the realname extra; for example, realname "Li" puts
        // "Li" where XXX stood, while a null or empty extra leaves the placeholder text shown
        // unchanged.
        String mess = "请用XXX名下银行储蓄卡";
        String realname = getIntent().getStringExtra("realname");
        if (realname != null && realname.length() > 0) {
            mTv_tips.setText(mess.replace("XXX", realname));
        } else {
            mTv_tips.setText(mess);
        }
        // Limits card entry to a numeric input type.
        mFtv_cardno.setInputType(InputType.TYPE_CLASS_NUMBER);
        statusBar.setTitle("添加银行卡");

        // 弹出输入法
        KeyboardUtil.popInputMethod(mFtv_cardno.getEditText());

    }

    @Override
    public void initListener() {
        mTv_support_banks.setOnClickListener(this);
        mBtn_next_step1.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_support_banks) {
            Intent intent = new Intent(this, BankCardListActivity.class);
            startActivity(intent);
        } else if (id == R.id.btn_next_step1) {
            // The empty check runs before checkBankCard, so each failure gets its own toast, and
            // only a number passing both reaches submitCardno.
            String cardno = mFtv_cardno.getText().toString();
            if (StringUtil.isEmpty(cardno)) {
                ToastUtil.showToast(this, getString(R.string.card_num_empty));
            } else if (!StringUtil.checkBankCard(cardno)) {
                ToastUtil.showToast(this, getString(R.string.card_num_error));
            } else {
                submitCardno();
            }
        }
    }

    /**
     * 卡号提交
     */
    private void submitCardno() {
        // Reads the field again so the value sent is what is on screen at submit time; an empty
        // value stops here with a toast and no request.
        final String cardno = mFtv_cardno.getText().toString();
        if (cardno == null || cardno.isEmpty() || cardno.length() == 0) {
            ToastUtil.showToast(this, "请输入正确银行卡号");
            return;
        }

        // doInBackground performs the request with the inherited userToken, and onPostExecute
        // handles the returned object; the progress dialog is handed to the task along with the
        // callback.
        NetProcessTask task = new NetProcessTask(this, new INetCallbackImpl() {
            @Override
            public Object doInBackground(int reqCode, Object... params) {
                return HttpManager.submitCardno(userToken, cardno);
            }

            @Override
            public void onPostExecute(int reqCode, Object result) {
                super.onPostExecute(reqCode, result);
                // A null result or one of any other type is dropped without feedback.
                if (result != null && result instanceof SubmitCardResModel) {
                    SubmitCardResModel submitCardnoResp = (SubmitCardResModel) result;
                    if (submitCardnoResp.isSuc()) {
                        // An isAuthentication of "0" leads to the identity-entry screen (request
                        // 261); any other value, null included, leads to the second-step screen
                        // (260). Either way the full response travels as "resultObj".
                        if (submitCardnoResp.isAuthentication != null && submitCardnoResp.isAuthentication.equals("0")) {
                            Intent intent = new Intent(AddCardActivity.this, AddCardFirsstActivity.class);
                            intent.putExtra("resultObj", submitCardnoResp);
                            startActivityForResult(intent, 261);
                        } else {
                            startActivityForResult(new Intent(AddCardActivity.this,
                                    AddCardSecondActivity.class).putExtra("resultObj", submitCardnoResp),
                                    260);
                        }
                    } else {
                        ToastUtil.showToast(AddCardActivity.this, submitCardnoResp.respmsg);
                    }
                }
            }
        }, new CommonProgressDialog(this));
        TaskUtil.excuteAsyncTask(task);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes match the screens launched in submitCardno; a cancelled or other result keeps
        // this screen open for another attempt.
        if ((requestCode == 260 || requestCode == 261) && resultCode == RESULT_OK) {
            finish();
        }
    }

}
