/*
 * Vertical layout of a label above an EditText that moves the hint between them. Focus changes and
 * every text edit call focus, which shows the top label and clears the inline hint when the field
 * is focused or non-empty, and restores the inline hint otherwise.
 */
package com.meltario.im.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltario.im.R;
import com.meltario.im.wrapper.BaseTextWatcher;

/**
 * 浮动标签输入框：空且无焦点时提示文字在输入框内，获得焦点或有内容时提示移到上方。
 * XML 属性：hintText 提示文字。
 */
public class FloatingLabelTextView extends LinearLayout {

    private TextView textViewHintTop;
    private EditText editText;
    private String hint;

    public FloatingLabelTextView(Context context) {
        this(context, null);
    }

    public FloatingLabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        View.inflate(context, R.layout.floating_label_text_view, this);
        textViewHintTop = (TextView) findViewById(R.id.textViewHintTop);
        editText = (EditText) findViewById(R.id.editText);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FloatingLabelTextView);
            // Stays null when no hintText is given, so both the label and the inline hint are
            // blank.
            hint = ta.getString(R.styleable.FloatingLabelTextView_hintText);
            ta.recycle();
        }
        textViewHintTop.setText(hint);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                focus(hasFocus);
            }
        });
        editText.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Rechecked after edits because text set while the field is unfocused, for example
                // through setText, must still lift the label.
                focus(editText.hasFocus());
            }
        });
        // Initial state from the current content; an empty field shows the hint inline.
        focus(false);
    }

    /**
     * 按焦点和内容切换提示的位置。
     */
    public void focus(boolean hasFocus) {
        boolean up = hasFocus || editText.length() > 0;
        // INVISIBLE rather than GONE keeps the label's space, so the field does not shift when the
        // label appears.
        textViewHintTop.setVisibility(up ? View.VISIBLE : View.INVISIBLE);
        editText.setHint(up ? null : hint);
    }

    /**
     * Listeners added to the inner field run alongside the ones set here, but replacing its focus
     * listener stops the label from moving on focus.
     */
    public EditText getEditText() {
        return editText;
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setInputType(int type) {
        editText.setInputType(type);
    }
}
