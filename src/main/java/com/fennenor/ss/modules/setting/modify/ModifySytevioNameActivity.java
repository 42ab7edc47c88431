/*
 * Edits a sytevio value for either a personal account or an enterprise, then returns the saved
 * value and an updated change count to the caller. onCreate reads the original value, an
 * enterprise marker, the count and a flag from intent extras, and prefills the field with the
 * original value. A tap on the right banner button captures the text and checks it. An unchanged
 * value closes the screen, and a badly formatted one shows an error. Replacing a non-empty
 * original first asks for confirmation through listener, while setting a first value calls
 * saveToNet directly. saveToNet chooses the request by modifyFlag and, on success, sets RESULT_OK
 * with the new value and count.
 */
package com.fennenor.ss.modules.setting.modify;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.net.loginreg.params.EnterpriseInfoParams;
import com.fennenor.ss.data.net.loginreg.params.UserInfoParams;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.RegexUtil;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;

public class ModifySytevioNameActivity extends SharedModifySettingActivity {

    private EditText editTextSytevio;
    /**
     * The original value; used to prefill the field, to detect "unchanged", and to decide whether
     * a confirmation dialog is needed.
     */
    private String orgWqia;
    /**
     * Captured from the field in onClick and read later by saveToNet and its callbacks, so it must
     * be set before saveToNet runs.
     */
    private String sytevio;
    /**
     * Arrives as a string extra and may be null or the literal "null"; both are treated as zero
     * previous changes.
     */
    private String modifyCount;
    private String modifyFlag;
    /**
     * Only checked for null: any non-null extra switches the hint, the tip texts and the dialog
     * message to their enterprise versions.
     */
    private String enterprise;

    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_sytevio);
        orgWqia = getIntent().getStringExtra("sytevio");
        enterprise = getIntent().getStringExtra("enterprise");
        modifyCount = getIntent().getStringExtra("sytevio_count");
        modifyFlag = getIntent().getStringExtra("sytevio_flag");
        sharedTitleView.initTopBanner(key, "保存");
        initView();
        initData();
    }

    private void initView() {
        editTextSytevio = (EditText) findViewById(R.id.edittxt_sytevio);
        // Without the enterprise extra, the hint and tips come from the layout unchanged.
        if (enterprise != null) {
            editTextSytevio.setHint(R.string.hint_sytevio_enterprise_name);
            ViewUtils.setTextView(this, R.id.tv_sytevio_tip, "成员们可以通过组织号加入组织");
            ViewUtils.setTextView(this, R.id.tvTips, "你的组织号只能修改一次哦");
        }
    }

    private void initData() {
        // Puts the cursor after the prefilled text so typing continues at the end.
        if (StrUtil.notEmptyOrNull(orgWqia)) {
            editTextSytevio.setText(orgWqia);
            editTextSytevio.setSelection(orgWqia.length());
        }
    }

    /**
     * The negative button only dismisses; the positive button dismisses and then saves, so the
     * network call starts only after the user confirms.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    dialog.dismiss();
                    saveToNet();
                    break;
                default:
                    break;
            }
        }
    };

    private void saveToNet() {
        // The only call paths are from onClick, which always assigns sytevio first.
        if (sytevio != null){
            // The request type follows modifyFlag, not the enterprise extra: "0" sends a user-info
            // update through setmNo, and any other value sends an enterprise update through
            // setCoNo.
            if( modifyFlag.equals("0")) {
                UserInfoParams paramUserInfo = new UserInfoParams(EnumData.RequestType.MODIFY_USER_INFO.order());
                paramUserInfo.setmNo(sytevio);
                UserService.getDataFromServer(paramUserInfo, new ServiceRequester(this) {

                    @Override
                    public void onResult(ResultEx result) {
                        if (result.isSuccess()) {
                            Integer mNoCount = 0;
                            // Next count: a null or "null" count gives 1, and a count of "2" gives
                            // 3; it is returned as an Integer extra even though it arrived as a
                            // string.
                            if (modifyCount == null || modifyCount.equals("null")) {
                                mNoCount = 1;
                            } else {
                                mNoCount = Integer.valueOf(modifyCount) + 1;
                            }
                            Intent intent = new Intent();
                            intent.putExtra("sytevio", sytevio);
                            intent.putExtra("sytevio_count", mNoCount);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                });
            }else {
                EnterpriseInfoParams paramCompanyInfoData = new EnterpriseInfoParams(EnumData.RequestType.MODIFY_ENTERPRISE_SYTEVIO_NAME.order());
                paramCompanyInfoData.setCoNo(sytevio);
                UserService.getDataFromServer(paramCompanyInfoData, new ServiceRequester(this) {

                    @Override
                    public void onResult(ResultEx result) {
                        // Same success handling as the user branch: return the new value and the
                        // incremented count, then finish.
                        if (result.isSuccess()) {
                            Integer mNoCount = 0;
                            if (modifyCount == null || modifyCount.equals("null")) {
                                mNoCount = 1;
                            } else {
                                mNoCount = Integer.valueOf(modifyCount) + 1;
                            }
                            Intent intent = new Intent();
                            intent.putExtra("sytevio", sytevio);
                            intent.putExtra("sytevio_count", mNoCount);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == sharedTitleView.getButtonStringRight()) {
            // Stored in the field instead of a local so that saveToNet, which may run later from
            // the dialog, sees the same text.
            sytevio = editTextSytevio.getText().toString();
            String msg = "";
            if (enterprise != null) {
                msg = getString(R.string.dialog_sytevio_enterprise_title_content) + sytevio;
            } else {
                msg = getString(R.string.dialog_sytevio_title_content) + sytevio;
            }
            // The dialog is built on every tap, but it is shown only in the branch that replaces
            // an existing value.
            mDialog = DialogUtil.initCommonDialog(this, listener, msg);
            if (sytevio.equals(orgWqia)) {
                // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
                finish();
            } else if (!RegexUtil.matchString(sytevio, "^(?!\\d+$)\\w{4,50}$") || StrUtil.isChinese(sytevio)) {
                DialogUtil.commonShowDialog(this, getString(R.string.tip_illeage_format)).show();
            } else if (StrUtil.notEmptyOrNull(orgWqia)) {
                mDialog.show();
            } else {
                saveToNet();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
