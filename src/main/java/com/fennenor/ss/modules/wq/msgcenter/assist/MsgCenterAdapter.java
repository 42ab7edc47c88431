/*
 * Supplies list rows for a message-center view: subclasses hand in data items through setItems and
 * fill each row through the two abstract hooks. getView inflates cell_msgcenter only when no
 * recycled view is offered, caches its child views in a MsgCenterViewHolder stored as the view
 * tag, then calls setDatas and then setPics with the same position and holder. picsShow is a
 * helper a setPics implementation can call to show the picture grid for a list of attachments, or
 * to hide its container when there are none.
 */
package com.fennenor.ss.modules.wq.msgcenter.assist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.view.MoreTextView;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.CommonImageView;

import java.util.List;

public abstract class MsgCenterAdapter extends BaseAdapter {

    /**
     * Activity used as the inflater context and passed to XUtil.setPicView when the picture grid
     * is filled.
     */
    private SharedTitleActivity ctx;

    public MsgCenterAdapter(SharedTitleActivity context) {
        this.ctx = context;
    }

    /**
     * Current rows; null until setItems is called, and while null the adapter reports zero rows.
     */
    private List<? extends BaseData> items;

    public void setItems(List<? extends BaseData> items) {
        this.items = items;
        // Without this notification a list already on screen would keep the old row count and
        // content.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // The position is not range-checked, so a position past the end of the list throws from
        // List.get.
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not stay with an item across setItems calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(ctx);
        MsgCenterViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so layout params on the root of the row XML are not
            // applied.
            convertView = mInflater.inflate(R.layout.cell_msgcenter, null);
            holder = new MsgCenterViewHolder();

            holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            holder.tvMore = (MoreTextView) convertView.findViewById(R.id.tvMore);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.tvSuperContent = (TextView) convertView.findViewById(R.id.tvSuperContent);
            holder.ivHead = (CommonImageView) convertView.findViewById(R.id.ivHead);
            holder.ivContent = (CommonImageView) convertView.findViewById(R.id.ivContent);
            holder.ivSuperIcon = (CommonImageView) convertView.findViewById(R.id.ivSuperIcon);
            holder.ivSuperIconVideo = (CommonImageView) convertView.findViewById(R.id.ivSuperIconVideo);
            holder.llPicture = (LinearLayout) convertView.findViewById(R.id.ll_media_content);
            holder.gvPicture = (GridView) convertView.findViewById(R.id.gvPicture);
            // The tag caches the holder so that a recycled view skips all the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (MsgCenterViewHolder) convertView.getTag();
        }

        // Both hooks run on every bind, recycled views included, so each must reset any view it
        // changed for an earlier row.
        setDatas(position, holder);
        setPics(position, holder);
        return convertView;
    }

    public abstract void setDatas(int position, MsgCenterViewHolder holder);

    public abstract void setPics(int position, MsgCenterViewHolder holder);

    public void picsShow(int position, MsgCenterViewHolder holder, List<AttachmentData> gFiles){
        // When gFiles fails the listNotNull check, the grid keeps whatever it held before and only
        // its container is hidden.
        if(StrUtil.listNotNull(gFiles)){
            ViewUtils.showView(holder.llPicture);
            XUtil.setPicView(ctx, holder.gvPicture, gFiles);
        } else
            ViewUtils.hideView(holder.llPicture);
    }

    /**
     * Inner non-static class, so each holder belongs to an adapter instance; rlAttach, ivAttach
     * and tvAttachCount are not looked up in getView and stay null unless a subclass sets them.
     */
    public class MsgCenterViewHolder {
        public TextView tvContent;
        public MoreTextView tvMore;
        public TextView tvTime;
        public CommonImageView ivHead;
        public TextView tvAuthor;
        public CommonImageView ivContent;
        public TextView tvSuperContent;

        public CommonImageView ivSuperIcon;

        public CommonImageView ivSuperIconVideo;

        public RelativeLayout rlAttach;

        public CommonImageView ivAttach;
        public TextView tvAttachCount;

        public LinearLayout llPicture;
        public GridView gvPicture;
    }
}
