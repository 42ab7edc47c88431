/*
 * First step of adding a bank card: the user enters a card number, which is checked locally and
 * then sent to the server in a background task. The returned SubmitCardResModel picks the next
 * screen. When isAuthentication is "0" the user goes to AddCardFirsstActivity with request 261;
 * otherwise the user goes to AddCardSecondActivity with request 260. Each screen gets the model as
 * the "resultObj" extra. When either reports RESULT_OK this screen finishes too, so the whole
 * add-card flow closes together.
 */
package com.meltario.im.ui;

import android.content.Intent;
import android.text.InputType;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltario.im.R;
import com.velnetor.walletpaylib.ui.BankCardListActivity;
import com.meltario.im.http.HttpManager;
import com.meltario.im.model.SubmitCardResModel;
import com.meltario.im.util.callback.INetCallbackImpl;
import com.meltario.im.util.task.NetProcessTask;
import com.meltario.im.utils.KeyboardUtil;
import com.meltario.im.utils.StringUtil;
import com.meltario.im.utils.TaskUtil;
import com.meltario.im.utils.ToastUtil;
import com.velnetor.walletpaylib.widget.CommonProgressDialog;
import com.meltario.im.widget.FloatingLabelTextView;

public class AddCardActivity extends BaseActivity {

    private LinearLayout mLayout_step1;
    private TextView mTv_tips;
    private FloatingLabelTextView mFtv_cardno;
    private TextView mTv_support_banks;
    private Button mBtn_next_step1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_card;
    }

    @Override
    public void initView() {
        mLayout_step1 = (LinearLayout) findViewById(R.id.layout_step1);
        mTv_tips = (TextView) findViewById(R.id.tv_tips);
        mFtv_cardno = (FloatingLabelTextView) findViewById(R.id.ftv_cardno);
        mTv_support_banks = (TextView) findViewById(R.id.tv_support_banks);
        mBtn_next_step1 = (Button) findViewById(R.id.btn_next_step1);

        // The literal XXX is swapped for the "realname" extra when one is given; with no name the
        // tip is shown with XXX left in it.
        String mess = "请用XXX名下银行储蓄卡";
        String realname = getIntent().getStringExtra("realname");
        if (realname != null && realname.length() > 0){
            mTv_tips.setText(mess.replace("XXX", realname));
        }else{
            mTv_tips.setText(mess);
        }

        // Digits-only input, and the keyboard opens at once so the card number can be typed
        // straight away.
        mFtv_cardno.setInputType(InputType.TYPE_CLASS_NUMBER);
        KeyboardUtil.popInputMethod(mFtv_cardno.getEditText());
    }

    @Override
    public void initListener() {
        mTv_support_banks.setOnClickListener(this);
        mBtn_next_step1.setOnClickListener(this);
    }

    @Override
    public void onClick(int id) {
        // The support-banks link only opens the bank list; the next button checks for an empty
        // number first, then the format through StringUtil.checkBankCard, and only then reaches
        // the network.
        if (id == R.id.tv_support_banks) {
            Intent intent = new Intent(this, BankCardListActivity.class);
            startActivity(intent);
        } else if (id == R.id.btn_next_step1) {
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

    private void submitCardno() {
        final String cardno = mFtv_cardno.getText().toString();
        // The field is read a second time here, so the empty check is repeated before the request
        // is built.
        if (cardno == null || cardno.isEmpty() || cardno.length() == 0) {
            ToastUtil.showToast(this, "请输入正确银行卡号");
            return;
        }

        // doInBackground sends the card number with the shared staticToken; onPostExecute ignores
        // any result that is not a SubmitCardResModel, so a null or other result shows nothing.
        NetProcessTask task = new NetProcessTask(this,
                new INetCallbackImpl() {
                    public Object doInBackground(int reqCode, Object... params) {
                        return HttpManager.submitCardno(staticToken, cardno);
                    }

                    public void onPostExecute(int reqCode, Object result) {
                        super.onPostExecute(reqCode, result);
                        if (result != null && result instanceof SubmitCardResModel) {
                            SubmitCardResModel submitCardnoResp = (SubmitCardResModel) result;
                            if (submitCardnoResp.isSuc()) {
                                // Only the exact string "0" leads to the real-name step (261);
                                // null or any other value goes straight to the second step (260).
                                if (submitCardnoResp.isAuthentication != null && submitCardnoResp.isAuthentication.equals("0")) {
                                    startActivityForResult(new Intent(AddCardActivity.this, AddCardFirsstActivity.class)
                                            .putExtra("resultObj", submitCardnoResp), 261);
                                } else {
                                    startActivityForResult(new Intent(AddCardActivity.this, AddCardSecondActivity.class)
                                            .putExtra("resultObj", submitCardnoResp), 260);
                                }
                            } else {
                                // On a failed response, the server's respmsg is shown and the user
                                // stays on this screen.
                                ToastUtil.showToast(AddCardActivity.this, submitCardnoResp.respmsg);
                            }
                        }
                    }
                }, new CommonProgressDialog(this));
        TaskUtil.excuteAsyncTask(task);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The codes match the two launches in submitCardno; a cancelled or other result leaves
        // this screen open so another card can be tried.
        if ((requestCode == 260 || requestCode == 261)
                && resultCode == RESULT_OK) {
            finish();
        }
    }
}
