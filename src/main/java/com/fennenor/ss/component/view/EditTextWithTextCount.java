/*
 * Inflates its layout under a vertical LinearLayout and keeps the counter in step with the input.
 * A TextWatcher calls showCount() after every edit, and the constructor calls it once for the
 * starting text. The counter compares the current length against textMaxLength, which only affects
 * the counter's text and colour.
 */
package com.fennenor.ss.component.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenor.ss.R;

/**
 * 带字数统计的输入框（view_reused_edittext_length_count）：输入框 et_content，
 * 下方 tv_length_count 显示 "已输入字数/上限"，超过上限时变红。
 */
public class EditTextWithTextCount extends LinearLayout {

	private static final int DEFAULT_MAX_LENGTH = 140;

	private EditText etContent;
	private TextView tvLengthCount;
	private int textMaxLength = DEFAULT_MAX_LENGTH;

	public EditTextWithTextCount(Context context) {
		this(context, null);
	}

	public EditTextWithTextCount(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.view_reused_edittext_length_count, this, true);
		etContent = (EditText) findViewById(R.id.et_content);
		tvLengthCount = (TextView) findViewById(R.id.tv_length_count);
		// Only afterTextChanged is needed, because the count is recomputed from the whole text
		// each time.
		etContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showCount();
			}
		});
		// Sets the counter for whatever text the field starts with.
		showCount();
	}

	private void showCount() {
		// For example, with the limit of 140, 150 characters show "150/140" in red, while exactly
		// 140 show "140/140" in grey.
		int len = etContent.getText().length();
		tvLengthCount.setText(len + "/" + textMaxLength);
		tvLengthCount.setTextColor(getResources().getColor(
				len > textMaxLength ? R.color.color_red : R.color.grey_font));
	}

	public void setHint(int resId) {
		etContent.setHint(resId);
	}

	public EditText getEtContent() {
		return etContent;
	}

	public Editable getText() {
		return etContent.getText();
	}

	public void setText(String text) {
		etContent.setText(text);
	}

	public int getTextMaxLength() {
		return textMaxLength;
	}
}
