/*
 * List adapter for wallet notice rows. It inflates cell_hbrefundmsg once per new row, caches the
 * row's child views in an HbMsgViewHolder stored as the row's tag, and leaves filling the row to
 * the abstract setDatas. getView resolves the holder first, then passes it with the position to
 * setDatas, which the subclass in HbMsgActivity implements. Items are stored by reference through
 * setItems.
 */
package com.fennenor.ss.modules.wq.hb;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenor.ss.R;

import java.util.List;

/**
 * 
 * 余额提现通知 adapter
 */
public abstract class RedPacketRefundMsgAdapter extends BaseAdapter {
    /**
     * Null until setItems gets a non-null list; count, item and id lookups fall back to 0 or null
     * meanwhile.
     */
    private List<RedPacketRefundMsg> items;
    private Context ctx;

     public RedPacketRefundMsgAdapter(Context ctx) {
         this.ctx = ctx;
     }
 
    /**
     * A null argument is ignored and the previous list kept; otherwise the list itself is stored,
     * not copied, so later changes by the caller appear after a notify.
     */
    public void setItems(List<RedPacketRefundMsg> items) {
         if (items != null) {
             this.items = items;
             this.notifyDataSetChanged();
         }
     }
 
     @Override
     public int getCount() {
         return this.items != null ? this.items.size() : 0;
     }
 
     @Override
     public Object getItem(int position) {
         return this.items != null ? items.get(position) : null;
     }
 
     @Override
     public long getItemId(int position) {
         // The id is simply the position, so ids are not stable across deletions.
         return this.items != null ? position : 0;
     }
 
     @Override
     public View getView(int position, View convertView, ViewGroup parent) {
 
        HbMsgViewHolder holder;
        // A null convertView means there is no row to reuse, so the layout is inflated and every
        // child looked up once. Every holder field is filled here because setDatas dereferences
        // them without checks.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(
                    R.layout.cell_hbrefundmsg, null);
            holder = new HbMsgViewHolder();
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.tvPushTime = (TextView) convertView
                    .findViewById(R.id.tv_pushTime);
            holder.tvTradeAmount = (TextView) convertView
                    .findViewById(R.id.tv_tradeAmount);
            holder.tvReturnType = (TextView) convertView
                    .findViewById(R.id.tv_returnType);
            holder.tvReturnTime = (TextView) convertView
                    .findViewById(R.id.tv_returnTime);
            holder.tvReturnCause = (TextView) convertView
                    .findViewById(R.id.tv_returnCause);
            holder.tvTradeno = (TextView) convertView
                    .findViewById(R.id.tv_tradeno);
            holder.tvSummary = (TextView) convertView
                    .findViewById(R.id.tv_summary);
            
            holder.rlDetails = (RelativeLayout) convertView
                    .findViewById(R.id.rlDetails);

            holder.tvNotifiCashTitle = (TextView) convertView
            		.findViewById(R.id.tv_notifi_cash_title);
            holder.tvBackCashtTitle = (TextView) convertView
            		.findViewById(R.id.tv_back_cash_title);
            holder.tvCashBackMode = (TextView) convertView
            		.findViewById(R.id.tv_cash_back_mode);
            holder.tvCashMoveTime = (TextView) convertView
            		.findViewById(R.id.tv_cash_move_time);
            holder.tvCashBackTime = (TextView) convertView
            		.findViewById(R.id.tv_cash_back_time);
            holder.llTradeno = (LinearLayout) convertView
            		.findViewById(R.id.ll_tradeno);
            holder.llSummary = (LinearLayout) convertView
            		.findViewById(R.id.ll_summary);
            convertView.setTag(holder);
         } else {
            // A reused row carries its holder in the tag, so no lookups are repeated; its views
            // still hold the previous row's state until setDatas resets them.
            holder = (HbMsgViewHolder) convertView.getTag();
         }
         setDatas(position, holder);
         return convertView;
     }
 
     /**
      * Plain view cache; instances live only as row tags.
      */
     public class HbMsgViewHolder {
        public LinearLayout llTradeno;
        public LinearLayout llSummary;
        // 创建时间
        public TextView tvTime;
        public TextView tvPushTime;
 
        /**
         * 退款金额
         */
        public TextView tvTradeAmount;

        /**
         * 退款方式
         */
        public TextView tvReturnType;

        /**
         * 退款时间
         */
        public TextView tvReturnTime;

        /**
         * 退款原因
         */
        public TextView tvReturnCause;

        /**
         * 商户订单号
         */
        public TextView tvTradeno;

        /**
         * 描述
         */
        public TextView tvSummary;
        
        public RelativeLayout rlDetails;
        
        public TextView tvNotifiCashTitle;
        public TextView tvBackCashtTitle;
        public TextView tvCashBackMode;
        public TextView tvCashMoveTime;
        public TextView tvCashBackTime;
         
     }
 
     /**
      * Called on every getView with the row's holder; implementations must set every view they
      * depend on, because the row may be recycled from another message.
      */
     public abstract void setDatas(int position, HbMsgViewHolder holder);
}
