/*
 * Holds the title and push-count views of one list row.
 */
package com.fennenor.ss.modules.work.assist;

import android.widget.TextView;

import com.fennenor.ss.component.view.PushCountView;

public class ItemViewHolder<T> {

    public TextView tvTitle;
    public PushCountView pushView;

}
