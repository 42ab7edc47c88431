/*
 * Title bar that inflates layout_actionbar into itself, takes its title from the optional content
 * attribute and handles taps on the back icon. A listener set through setOnClickListener replaces
 * the default finish call entirely.
 */
package com.meltario.im.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltario.im.R;

/**
 * 红包页面的标题栏：返回按钮和标题。返回默认关闭所在的 Activity，设置了 OnClickListener 时改为回调 back()。
 * XML 属性：content 标题文字。
 */
public class ActionBarView extends FrameLayout {

    private View rootView;
    private TextView tvTitle;
    /**
     * This is the nested interface, not View.OnClickListener; setOnClickListener here is an
     * overload, so click handling for the bar itself is unaffected.
     */
    private OnClickListener onClickListener;

    public ActionBarView(Context context) {
        this(context, null);
    }

    public ActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = View.inflate(context, R.layout.layout_actionbar, this);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        ImageView ivBack = (ImageView) rootView.findViewById(R.id.iv_back);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ActionBarView);
            String title = ta.getString(R.styleable.ActionBarView_content);
            // Recycled right after reading; the String is already extracted, because a TypedArray
            // must not be used after recycle.
            ta.recycle();
            if (title != null) {
                tvTitle.setText(title);
            }
        }
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.back();
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    /**
     * color 为 "#RRGGBB" 形式。
     */
    public void setBarColor(String color) {
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, such as a
        // value missing its #.
        setBackgroundColor(Color.parseColor(color));
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    public interface OnClickListener {
        void back();
    }
}
