/*
 * Edits one line of text and hands it back to the caller, with no network request. Intent extras
 * give the original text, a type code that picks the validation pattern, and an optional maximum
 * length. On a tap of the right banner button, unchanged text or an unknown type closes the screen
 * with no result. Text that matches the pattern is returned as the "name" extra with RESULT_OK;
 * otherwise a toast appears and the screen stays open.
 */
package com.fennenor.ss.modules.setting.modify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennenor.ss.R;
import com.umeng.analytics.MobclickAgent;
import com.sytevio.utils.L;
import com.sytevio.utils.RegexUtil;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.view.EditTextWithClear;

public class ModifyUserNameActivity extends SharedModifySettingActivity {

    private EditTextWithClear editTextName;
    private String orgName;
    private boolean isModifyOther;
    /**
     * Defaults to 40 unless KEY_MODIFY_TEXT_LENGTH supplies a string, which Integer.valueOf
     * parses; it must be set before initView applies it with setMaxLength.
     */
    private int textLength = 40;
    public static final String KEY_MODIFY_TEXT_TYPE = "key_modify_text_type";
    public static final String KEY_MODIFY_TEXT_LENGTH = "key_modify_text_length";
    /**
     * Type codes are compared as strings in the onClick switch, so callers must pass exactly "1",
     * "2" or "3".
     */
    public static final String TEXT_TYPE_URL = "1";
    public static final String TEXT_TYPE_NAME = "2";
    public static final String TEXT_TYPE_NUMBER = "3";
    /**
     * The default is replaced in onCreate by whatever the KEY_MODIFY_TEXT_TYPE extra holds.
     */
    private String textType = TEXT_TYPE_NAME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);
        orgName = getIntent().getStringExtra("name");
        textType = getIntent().getStringExtra(KEY_MODIFY_TEXT_TYPE);
        String lengthStr = getIntent().getStringExtra(KEY_MODIFY_TEXT_LENGTH);
        if (StrUtil.notEmptyOrNull(lengthStr)) {
            textLength = Integer.valueOf(lengthStr);
        }
        initView();
        initData();
    }

    private void initView() {
        editTextName = (EditTextWithClear) findViewById(R.id.edittxt_name);
        editTextName.setMaxLength(textLength);
        View tvTip = findViewById(R.id.tv_tip);
        // The tip is hidden only when the parent's getDataParam returns exactly "true".
        isModifyOther = "true".equals(getDataParam());
        tvTip.setVisibility(isModifyOther ? View.GONE : View.VISIBLE);

    }

    private void initData() {
        if (StrUtil.notEmptyOrNull(orgName)) {
            editTextName.setInputText(orgName);
            editTextName.getEtReused().setSelection(orgName.length());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == sharedTitleView.getButtonStringRight()) {
            String text = editTextName.getInputText();
            // Unchanged text finishes without setResult, so the caller sees the default
            // RESULT_CANCELED.
            if (text.equals(orgName)) {
                finish();
                return;
            }

            String regexStr = null;
            switch (textType) {
            case TEXT_TYPE_URL:
                regexStr = "(http:\\/\\/|https:\\/\\/)((\\w|=|\\?|\\:|\\;|\\#|\\.|\\/|&|-)+)";
                break;
            case TEXT_TYPE_NAME:
                // Accepts 2 to 20 characters from the CJK range, Latin letters, digits,
                // underscore, dot, space and hyphen: "a" fails and "a b" passes.
                regexStr = "^[\\u4e00-\\u9fa5a-zA-Z_0-9. -]{2,20}$";
                break;
            case TEXT_TYPE_NUMBER:
                // Only digits, with at least one non-zero digit: "0" fails and "007" passes.
                regexStr = "^[0-9]*[1-9][0-9]*$";
                break;

            default:
                // An unrecognised type closes the screen with no result instead of accepting the
                // text unchecked.
                finish();
                return;
            }
            if (RegexUtil.matchString(text, regexStr)) {
                Intent newIntent = new Intent();
                // The result key is always "name", whatever the text type.
                newIntent.putExtra("name", text);
                setResult(Activity.RESULT_OK, newIntent);
                finish();
            } else {
                L.toastShort(getString(R.string.tip_illeage_format));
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
