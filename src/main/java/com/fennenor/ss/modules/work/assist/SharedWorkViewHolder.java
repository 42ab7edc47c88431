/*
 * Row holder that adds an add label, a right-side layout and an arrow image to the search-row
 * holder. getView never sets these fields.
 */
package com.fennenor.ss.modules.work.assist;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fennenor.ss.component.activity.assist.SharedSearchHolder;
import com.sytevio.utils.view.FocusTextView;

public class SharedWorkViewHolder extends SharedSearchHolder {

    public FocusTextView tvAdd;
    public LinearLayout llRight;

    public ImageView ivArrow;
}
