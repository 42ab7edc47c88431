/*
 * Base list adapter that reuses rows of cell_lv_reused and leaves filling them to subclasses.
 * getView inflates a row only when none can be recycled, keeps its SharedWorkViewHolder in the
 * view tag, and then calls setData, which does nothing unless it is overridden.
 */
package com.fennenor.ss.modules.work.assist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.activity.assist.SharedSearchAdapter;
import com.fennenor.ss.component.view.PushCountView;

public abstract class SharedWorkListAdapter<T> extends SharedSearchAdapter<T> {

    protected SharedTitleActivity ctx;
    public SharedWorkListAdapter(SharedTitleActivity ctx) {
        super(ctx);
        this.ctx = ctx;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SharedWorkViewHolder holder = null;

        //获取holder
        if (convertView != null) {
            holder = (SharedWorkViewHolder) convertView.getTag();
        } else {

            holder = new SharedWorkViewHolder();
            convertView = LayoutInflater.from(ctx).inflate(R.layout.cell_lv_reused,
                    null);
            holder.pushView = (PushCountView) convertView
                    .findViewById(R.id.v_push_count);
            holder.tvTitle = (TextView) convertView
                    .findViewById(R.id.tv_reused_title);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_reused_content);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);

            // The push count is reset to "0" only when a row is first inflated. Recycled rows keep
            // their last count unless setData sets it.
            holder.pushView.setCount("0");

            // The tag carries the holder, so a recycled convertView skips the findViewById calls.
            convertView.setTag(holder);
        }
        setData(position, holder);
        return convertView;
    }


    /**
     * Hook called each time a row is shown, for both new and recycled rows, so it must set every
     * field the row shows.
     */
    public void setData(int position, SharedWorkViewHolder holder) {

    }
}
