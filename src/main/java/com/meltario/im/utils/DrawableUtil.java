/*
 * Sets or clears the right compound drawable of a TextView, and always clears the left, top and
 * bottom slots.
 */
package com.meltario.im.utils;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class DrawableUtil {

    /**
     * 在 TextView 右侧放一个图标；drawable 为 null 时去掉右侧图标。
     */
    public static void setDrawableRight(Drawable drawable, TextView textView) {
        if (drawable != null) {
            // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
            // intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        textView.setCompoundDrawables(null, null, drawable, null);
    }
}
