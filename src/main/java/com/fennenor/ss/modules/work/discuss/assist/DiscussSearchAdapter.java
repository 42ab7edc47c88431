/*
 * Renders discussion search results as rows of cell_discuss_extend, reusing recycled views through
 * SharedWorkViewHolder tags. Each row shows the discussion's icon and title from DiscussHandle and
 * its formatted creation date. A discussion the user can join shows a join control that opens the
 * activity's join dialog; any other discussion shows an arrow instead.
 */
package com.fennenor.ss.modules.work.discuss.assist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.assist.SharedSearchAdapter;
import com.fennenor.ss.component.view.PushCountView;
import com.fennenor.ss.data.net.work.discuss.DiscussData;
import com.fennenor.ss.modules.work.assist.SharedWorkViewHolder;
import com.fennenor.ss.modules.work.discuss.DiscussSearchActivity;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.FocusTextView;

public class DiscussSearchAdapter extends SharedSearchAdapter<DiscussData> {

    private DiscussSearchActivity ctx;

    public DiscussSearchAdapter(DiscussSearchActivity ctx) {
        super(ctx);
        this.ctx = ctx;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SharedWorkViewHolder holder;
        LayoutInflater mInflater = LayoutInflater.from(ctx);
        // Views are inflated only when no recycled view is passed in, and the holder is stored as
        // the tag so later calls skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.cell_discuss_extend, null);
            holder = new SharedWorkViewHolder();

            holder.pushView = (PushCountView) convertView.findViewById(R.id.pvIcon);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            holder.tvAdd = (FocusTextView) convertView.findViewById(R.id.tv_add);
            holder.llRight = (LinearLayout) convertView.findViewById(R.id.llRight);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            convertView.setTag(holder);
        } else {
            holder = (SharedWorkViewHolder) convertView.getTag();
        }
        setData(position, holder);
        return convertView;
    }

    private void setData(int position, SharedWorkViewHolder holder) {
        final DiscussData discuss = (DiscussData) getItem(position);
        // A null item returns early and leaves a recycled row showing whatever it displayed
        // before.
        if (discuss == null)
            return;
        holder.pushView.iconCanClick("");
        DiscussHandle.showDiscussIcon(holder.pushView.getIvIcon(), discuss);
        // The badge count is reset to "0" on every bind, so a recycled row never keeps an old
        // count.
        holder.pushView.setCount("0");
        holder.tvTitle.setText(DiscussHandle.getDiscussTitle(discuss));
        // The numeric creation date is turned into a string before TimeUtils formats it for
        // display.
        holder.tvContent.setText(TimeUtils.getDisplayDateShow(String.valueOf(discuss
                .getcDate())));
        // Both branches set both views, because a recycled row may still carry the opposite state.
        if (DiscussHandle.canJoin(discuss)) {
            ViewUtils.showView(holder.llRight);
            ViewUtils.hideView(holder.ivArrow);
        } else {
            ViewUtils.showView(holder.ivArrow);
            ViewUtils.hideView(holder.llRight);
        }

        // The listener is attached again on each bind, so a click joins the discussion now bound
        // to the row, not the one the recycled view first showed.
        holder.tvAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ctx.joinDialog(discuss);
            }
        });
    }
}
