/*
 * Lets the user either set a first password or change an existing one, depending on what
 * XUtil.isPwdSeted() reports when the screen opens. That answer is stored in flag, which picks the
 * banner title, whether the old-password field is shown, the hints, and whether the tip view
 * appears. Tapping the title bar's right string button runs judgePw, which checks the fields in
 * order and shows a dialog for the first problem it finds. When every check passes, modifyPwToNet
 * sends both values through MD5Util.md32 to the server. On success it marks the cached login
 * user's pwdStatus as "1" and closes the screen.
 */
package com.fennenor.ss.modules.setting.modify;

import android.os.Bundle;
import android.view.View;

import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.loginreg.LoginUserData;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.MD5Util;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.EditTextWithClear;

public class ModifyPwActivity extends SharedModifySettingActivity {

    private EditTextWithClear etOldPw;
    private EditTextWithClear etNewPw;
    private EditTextWithClear etNewRepeatPw;
    /**
     * True when XUtil.isPwdSeted() says a password already exists; read once in onCreate, and both
     * initView and judgePw depend on it.
     */
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pw);
        // Must run before initView, because initView reads flag to choose which fields and hints
        // to show.
        flag = XUtil.isPwdSeted();
        if (flag) {
            sharedTitleView.initTopBanner("修改密码");
        } else {
            sharedTitleView.initTopBanner("独立密码");
        }
        initView();
        initData();
    }

    private void initView() {
        etOldPw = (EditTextWithClear) findViewById(R.id.et_current_pw);
        etNewPw = (EditTextWithClear) findViewById(R.id.et_new_pw);
        etNewRepeatPw = (EditTextWithClear) findViewById(R.id.et_new_repeat_pw);
        // With a password already set, the old-password field is shown and tvTips is hidden;
        // otherwise the old field is GONE and tvTips is shown.
        if (flag) {
            etOldPw.setVisibility(View.VISIBLE);
            etOldPw.setHint("原密码");
            etNewPw.setHint("新密码");
            etNewRepeatPw.setHint("确认新密码");
            ViewUtils.hideViews(this, R.id.tvTips);
        } else {
            etOldPw.setVisibility(View.GONE);
            etNewPw.setHint("输入独立密码");
            etNewRepeatPw.setHint("再输一次");
            ViewUtils.showViews(this, R.id.tvTips);
        }
    }

    private void initData() {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the right string button in the title bar starts validation; every other click is
        // left to the parent's onClick.
        if (v == sharedTitleView.getButtonStringRight()) {
            judgePw();
        }
    }

    /**
     * Stops at the first failed check and shows one dialog for it; returns true only when the
     * request was sent, though onClick ignores the return value.
     */
    private boolean judgePw() {
        String oldString = etOldPw.getInputText();
        String newString = etNewPw.getInputText();
        String newRepString = etNewRepeatPw.getInputText();
        boolean result = false;
        // The old password is required only in change mode; in first-time mode the hidden field's
        // text is still passed on to modifyPwToNet.
        if (oldString.length() <= 0 && flag) {
            DialogUtil.commonShowDialog(this, getString(R.string.tip_old_short)).show();
        } else if (newString.equals("") || newString == null) {
            DialogUtil.commonShowDialog(this, getString(R.string.tip_new_not_empty)).show();
        } else if (newString.length() < 6 || newString.length() > 20) {
            DialogUtil.commonShowDialog(this, getString(R.string.tip_new_short)).show();
        } else if (newRepString.equals("") || newRepString == null) {
            DialogUtil.commonShowDialog(this, getString(R.string.tip_repeat_not_empty)).show();
        } else if (!newRepString.equals(newString)) {
            DialogUtil.commonShowDialog(this, getString(R.string.tip_repeat_not_equal)).show();
        } else {
            modifyPwToNet(oldString, newString);
            result = true;
        }
        return result;
    }

    private void modifyPwToNet(String old, String newStr) {
        ServiceParams reqData = new ServiceParams(EnumData.RequestType.MODIFY_PW.order());
        // The old and new values are both put through MD5Util.md32 before being added to the
        // request.
        reqData.put("oldPwd", MD5Util.md32(old));
        reqData.put("pwd", MD5Util.md32(newStr));
        UserService.getDataFromServer(true, reqData, new ServiceRequester(this) {

            @Override
            public void onResult(ResultEx result) {
                // A failed result is not handled here, so the screen stays open and the user can
                // try again.
                if (result.isSuccess()) {
                    L.toastShort("密码修改成功~");
                    LoginUserData user = SytevioApplication.getInstance()
                            .getLoginUser();
                    // Writes the cached user back through setLoginUser so later reads of the login
                    // user see pwdStatus "1".
                    user.setPwdStatus("1");
                    SytevioApplication.getInstance().setLoginUser(user);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking needs onResume and onPause to be called as a pair for each
        // activity.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
