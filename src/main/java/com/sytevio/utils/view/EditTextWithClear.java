/*
 * A horizontal LinearLayout that inflates an input field and a clear icon, then sets them up from
 * the tvClear attributes when an AttributeSet is given. showClear decides whether the icon is
 * visible. It runs once at construction, after each text change and on each focus change of the
 * field. With focuseChange set, the icon also needs the field to have focus. Tapping the icon
 * empties the field and focuses it.
 */
package com.sytevio.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennenor.ss.R;

/**
 * 带清除按钮的输入框：有文字时右边显示清除按钮，点它清空输入。
 * 属性见 R.styleable.tvClear：hint、text、isPw（密码）、isNum（数字）、singleLine、bg（背景）、
 * maxLength、tvColor、tvSize、isLeft（文字靠左，否则居中）、focuseChange（清除按钮只在有焦点时显示）。
 */
public class EditTextWithClear extends LinearLayout {

	/**
	 * Both views come from util_view_reused_edittext, which must hold et_reused_input and
	 * iv_clear_et.
	 */
	private EditText etReused;
	private ImageView ivClear;
	/**
	 * From the focuseChange attribute: when true, the clear icon shows only while the field is
	 * focused.
	 */
	private boolean bFocusChange = false;

	public EditTextWithClear(Context context) {
		this(context, null);
	}

	public EditTextWithClear(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// attachToRoot true puts the layout's children straight into this LinearLayout, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.util_view_reused_edittext, this, true);
		etReused = (EditText) findViewById(R.id.et_reused_input);
		ivClear = (ImageView) findViewById(R.id.iv_clear_et);

		// Without attributes (the one-argument constructor) the field keeps the layout's own
		// settings.
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.tvClear);
			// Absent attributes read as null and leave the layout's values in place.
			String hint = a.getString(R.styleable.tvClear_hint);
			if (hint != null)
				etReused.setHint(hint);
			String text = a.getString(R.styleable.tvClear_text);
			if (text != null)
				etReused.setText(text);
			boolean bPw = a.getBoolean(R.styleable.tvClear_isPw, false);
			boolean bNum = a.getBoolean(R.styleable.tvClear_isNum, false);
			// single line first: it sets its own transformation, which a password type then replaces
			etReused.setSingleLine(a.getBoolean(R.styleable.tvClear_singleLine, true));
			// Both flags give a numeric password field; only isNum gives plain digits; with
			// neither flag the layout's input type stays.
			if (bPw && bNum) {
				etReused.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			} else if (bPw) {
				etReused.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else if (bNum) {
				etReused.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			// 0 means no bg attribute was given, so the layout's background stays.
			int bg = a.getResourceId(R.styleable.tvClear_bg, 0);
			if (bg != 0)
				setBackgroundResource(bg);
			// 0, the default, or a negative value adds no length limit.
			int maxLength = a.getInt(R.styleable.tvClear_maxLength, 0);
			if (maxLength > 0)
				setMaxLength(maxLength);
			if (a.hasValue(R.styleable.tvClear_tvColor))
				etReused.setTextColor(a.getColor(R.styleable.tvClear_tvColor, 0));
			// getDimension already returns pixels, so the size is set in px to avoid scaling it a
			// second time.
			if (a.hasValue(R.styleable.tvClear_tvSize))
				etReused.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.tvClear_tvSize, 0));
			// Text aligns left by default; isLeft false centres it horizontally.
			boolean bLeft = a.getBoolean(R.styleable.tvClear_isLeft, true);
			etReused.setGravity((bLeft ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL) | Gravity.CENTER_VERTICAL);
			bFocusChange = a.getBoolean(R.styleable.tvClear_focuseChange, false);
			// The TypedArray must be recycled after the last read.
			a.recycle();
		}

		ivClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the text fires afterTextChanged, which hides the icon again.
				etReused.setText("");
				etReused.requestFocus();
			}
		});
		etReused.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showClear();
			}
		});
		etReused.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				showClear();
			}
		});
		// Text set from the attributes was set before the watcher was added, so the first state
		// has to be computed here.
		showClear();
	}

	private void showClear() {
		// With text "ab" the icon shows; if focuseChange is set, it shows only while the field has
		// focus, and empty text always hides it.
		boolean bShow = etReused.getText().length() > 0 && (!bFocusChange || etReused.hasFocus());
		ivClear.setVisibility(bShow ? View.VISIBLE : View.GONE);
	}

	public EditText getEtReused() {
		return etReused;
	}

	public String getInputText() {
		return etReused.getText().toString();
	}

	public void setInputText(String text) {
		etReused.setText(text);
	}

	public void setHint(String hint) {
		etReused.setHint(hint);
	}

	public void setMaxLength(int maxLength) {
		// Replaces every input filter on the field with a single length limit.
		etReused.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}
}
