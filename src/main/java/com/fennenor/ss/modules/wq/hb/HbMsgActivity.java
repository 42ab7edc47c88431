/*
 * Shows stored wallet notices (red packet refunds, change withdrawals, and payment or receipt
 * vouchers) in a list that cannot be pulled to refresh, and lets the user delete one with a long
 * press. onCreate sets the layout, then initView finds the list, then initData wires the item
 * listeners and calls initDataInfo. initDataInfo builds the adapter and loads every
 * RedPacketRefundMsg row from the local database, highest gId first. The msgs list is the same
 * object handed to the adapter, so the anonymous setDatas reads rows from it by position and
 * delNotice only has to remove from it and notify. Each bind picks labels and visible rows from
 * the message type, 1 to 4.
 */
package com.fennenor.ss.modules.wq.hb;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meltario.im.JrmfInterface;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 余额提现通知页
 */
public class HbMsgActivity extends SharedDetailTitleActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * Wrapper around the list; initView turns off both pull-to-refresh and load-more, so it only
     * displays rows.
     */
    private PullToRefreshListView plRank = null;
    private ListView lvNotice;
    private RedPacketRefundMsgAdapter lvAdapter;
    /**
     * Loaded rows, and the same list reference the adapter holds, so removals here change what the
     * adapter shows.
     */
    private List<RedPacketRefundMsg> msgs = null;
    
    /**
     * Kept in a field so the option listener created in onItemLongClick can dismiss it before
     * acting.
     */
    private Dialog longDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        sharedTitleView.initTopBanner("我的钱包");
        // initView must run before initData, which sets listeners on lvNotice and attaches the
        // adapter to it.
        initView();
        initData();
    }

     private void initView() {
        plRank = (PullToRefreshListView) findViewById(R.id.notice_list_lv01);
        lvNotice = plRank.getRefreshableView();
        plRank.setmListLoadMore(false);
        plRank.setPullToRefreshEnabled(false);
    }

     /**
      * Builds and attaches the adapter before any rows exist, then queries all messages sorted by
      * gId descending. An empty or null result never reaches setItems, so the adapter keeps a
      * count of 0.
      */
     private void initDataInfo() {
         // 加载数据
         initAdapter();
         msgs = new ArrayList<RedPacketRefundMsg>();
         msgs = (List<RedPacketRefundMsg>) getDbUtil().findAllOrderBy(RedPacketRefundMsg.class,
                 "gId DESC");
 
        if (StrUtil.listNotNull(msgs)) {
             lvAdapter.setItems(msgs);
         }
 
         GlobalUtil.loadComplete(plRank, this, false);
         
         // Applied to the message table only after the rows have been queried and handed to the
         // adapter.
         getDbUtil().readAll(RedPacketRefundMsg.class, null);
     }
 
    /**
     * Creates the adapter whose setDatas fills a possibly recycled row, so each bind resets
     * titles, texts and visibility for the fields it handles rather than assuming a fresh view.
     */
    public void initAdapter() {
        lvAdapter = new RedPacketRefundMsgAdapter(this) {

             @Override
             public void setDatas(int position, HbMsgViewHolder holder) {
                 // 获取到数据
                 RedPacketRefundMsg data = msgs.get(position);
 
	            String tradeAmount = data.getTradeAmount();
	            String returnType = data.getReturnType();
	            String returnTime = data.getReturnTime();
	            String returnCause = data.getReturnCause();
                String tradeno = data.getTradeno();
                String summary = data.getSummary();
                Long pushTime = data.getPushTime();
	            Long cDate = data.getcDate();
                String tradeStatus = data.getTradeStatus();
                
                // 零钱提现信息
                String redeemTime = data.getRedeemTime();
                String redeemType = data.getRedeemType();
                String redeemDesc = data.getRedeemDesc();
                String custUid = data.getCustUid();
                String sign = data.getSign();
                String bankCardNo = data.getBankCardNo();
	            
	            // Shows the row holding tvCashBackTime on every bind because a recycled view may
	            // still have it hidden from an earlier type-4 message.
	            ViewUtils.showView((View) holder.tvCashBackTime.getParent());
	            // Type 1 gets refund labels, 2 withdrawal-started labels, 3 withdrawal-arrived
	            // labels and 4 payment or receipt labels; a null or other type keeps whatever
	            // labels the recycled view already had.
	            if(data.getType() != null){
                    if (data.getType() == 1) {
                        // 红包退款通知
                        holder.tvNotifiCashTitle.setText("红包过期退还通知");
                    	holder.tvBackCashtTitle.setText("退款金额：");
                        holder.tvCashBackMode.setText("退款方式：");
                        holder.tvCashMoveTime.setText("到账时间：");
                        holder.tvCashBackTime.setText("退款原因：");
                        
                        ViewUtils.showView(holder.llTradeno);
                        ViewUtils.showView(holder.llSummary);
                        
                    } else if (data.getType() == 2) {
                        holder.tvNotifiCashTitle.setText("零钱提现发起");
                    	holder.tvBackCashtTitle.setText("提现金额：");
                        holder.tvCashBackMode.setText("提现银行：");
                        holder.tvCashMoveTime.setText("提现时间：");
                        holder.tvCashBackTime.setText("预计到账时间：");
                        
                        ViewUtils.hideView(holder.llTradeno);
                        ViewUtils.hideView(holder.llSummary);
                    } else if (data.getType() == 3) {
                        holder.tvNotifiCashTitle.setText("零钱提现到帐");
                    	holder.tvBackCashtTitle.setText("提现金额：");
                        holder.tvCashBackMode.setText("提现银行：");
                        holder.tvCashMoveTime.setText("提现时间：");
                        holder.tvCashBackTime.setText("到账时间：");
                        
                        ViewUtils.hideView(holder.llTradeno);
                        ViewUtils.showView(holder.llSummary);
                    } else if (data.getType() == 4) {
                        String title = "钱包收款凭证";
                        String cashTitle = "收款金额：";
                        // iscustUid equal to 1 switches the title and amount label from receipt to
                        // payment wording; null or any other value keeps the receipt wording.
                        if (data.getIscustUid() != null && data.getIscustUid() == 1) {
                            title = "钱包支付凭证";
                            cashTitle = "支付金额：";
                        }
						returnType = data.getReturnType();
                        holder.tvCashBackMode.setText("支付方式：");
                        holder.tvCashMoveTime.setText("商品详情：");
                        // Type 4 puts the goods detail into tvReturnTime; the later time branches
                        // handle only types 1 to 3, so this value stays for the rest of the bind.
                        holder.tvReturnTime.setText(data.getDetail());
                        holder.tvReturnTime.setVisibility(View.VISIBLE);
                        holder.tvReturnType.setVisibility(View.VISIBLE);
                        holder.tvReturnType.setText(returnType);
                        holder.tvNotifiCashTitle.setText(title);
                        holder.tvBackCashtTitle.setText(cashTitle);
                        
                        
                        // Type 4 has no third time row, so the whole parent of tvCashBackTime is
                        // hidden; the next bind of another type shows it again at the top.
                        ViewUtils.hideView((View) holder.tvCashBackTime.getParent());
                        ViewUtils.showView(holder.tvCashMoveTime);

                        ViewUtils.showView(holder.llTradeno);
                        ViewUtils.showView(holder.llSummary);
					}
                }

	            // 将数据设置到界面上
	            if (StrUtil.notEmptyOrNull(tradeAmount)) {
                    holder.tvTradeAmount.setVisibility(View.VISIBLE);
                    holder.tvTradeAmount.setText(String.format("%.2f元", Double.valueOf(tradeAmount)));
	            } else {
		            holder.tvTradeAmount.setVisibility(View.GONE);
	            }
                // From here on, a null type is compared as 0 and matches no branch. Type 4
                // already filled tvReturnType above and is not touched here.
                int type = data.getType() != null ? data.getType() : 0;
                if (type == 1) {
                    if (StrUtil.notEmptyOrNull(returnType)) {
                        holder.tvReturnType.setVisibility(View.VISIBLE);
                        holder.tvReturnType.setText(returnType);
                    } else {
                        holder.tvReturnType.setVisibility(View.GONE);
                    }
                } else if (type == 2 || type == 3) {
                    if (StrUtil.notEmptyOrNull(bankCardNo)) {
                        holder.tvReturnType.setVisibility(View.VISIBLE);
                        holder.tvReturnType.setText(bankCardNo);
                    } else {
                        holder.tvReturnType.setVisibility(View.GONE);
                    }
                }
	            
	            if(type == 1){
	            	if (StrUtil.notEmptyOrNull(returnTime)) {
	                    holder.tvReturnTime.setVisibility(View.VISIBLE);
	                    holder.tvReturnTime.setText(returnTime);
	                } else {
	                    holder.tvReturnTime.setVisibility(View.GONE);
	                }
	            }else if(type == 2 || type == 3){
	            	if (StrUtil.notEmptyOrNull(redeemTime)) {
	                    holder.tvReturnTime.setVisibility(View.VISIBLE);
	                    holder.tvReturnTime.setText(redeemTime);
	                } else {
	                    holder.tvReturnTime.setVisibility(View.GONE);
	                }
	            }

                // The creation timestamp is turned into a string and passed to
                // TimeUtils.getChineseShow; a null cDate hides the row.
                if (cDate != null) {
                    holder.tvTime.setVisibility(View.VISIBLE);
                    holder.tvTime.setText(TimeUtils.getChineseShow(
							data.getcDate() + "", true));
                } else {
                    holder.tvTime.setVisibility(View.GONE);
                }

                if (type == 1) {
                    if (StrUtil.notEmptyOrNull(returnCause)) {
                        holder.tvReturnCause.setVisibility(View.VISIBLE);
                        holder.tvReturnCause.setText(returnCause);
                    } else {
                        holder.tvReturnCause.setVisibility(View.GONE);
                    }
                } else if (type == 2 || type == 3) {
                    if (StrUtil.notEmptyOrNull(returnTime)) {
                        holder.tvReturnCause.setVisibility(View.VISIBLE);
                        holder.tvReturnCause.setText(returnTime);
                    } else {
                        holder.tvReturnCause.setVisibility(View.GONE);
                    }
                }
                
                // Trade number and summary are filled whenever present, for every type; their
                // enclosing rows were shown or hidden per type above, so the text may sit in a
                // hidden row, as for type 2.
                if (StrUtil.notEmptyOrNull(tradeno)) {
                    holder.tvTradeno.setVisibility(View.VISIBLE);
                    holder.tvTradeno.setText(tradeno);
                } else {
                    holder.tvTradeno.setVisibility(View.GONE);
                }

                if (StrUtil.notEmptyOrNull(summary)) {
                    holder.tvSummary.setVisibility(View.VISIBLE);
                    holder.tvSummary.setText(summary);
                } else {
                    holder.tvSummary.setVisibility(View.GONE);
                }

                if (pushTime != null) {
                    holder.tvPushTime.setVisibility(View.VISIBLE);
                    holder.tvPushTime.setText(TimeUtils.getChineseShow(
		                    data.getPushTime() + "", true));
                } else {
                    holder.tvPushTime.setVisibility(View.GONE);
                }

                // The listener is reassigned on each bind and opens the trade history for
                // getMid(), identically for every message.
                holder.rlDetails.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        JrmfInterface.openTradeHistory(HbMsgActivity.this,getMid() );
                    }
                });

            }
        };

        lvNotice.setAdapter(lvAdapter);
    }

     /**
      * Listeners are set before the data loads; lvNotice must already exist from initView.
      */
     private void initData() {
         // 对ListView进行交互一些设置
         lvNotice.setOnItemClickListener(this);
         lvNotice.setOnItemLongClickListener(this);
         // 初始化数据
         initDataInfo();
     }

     /* ItemListener */
     @Override
     public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
         // Header rows shift positions, so subtracting their count maps a tap onto msgs, e.g. with
         // one header a tap at position 0 becomes -1 and returns.
         position = position - lvNotice.getHeaderViewsCount();
 
        if (position < 0) {
             return;
         }
 
        // Also returns for an empty list or for a position one past the last row.
        if (msgs.size() <= 0 || msgs.size() == position) {
             return;
         }
 
        RedPacketRefundMsg data = msgs.get(position);
     }

     @Override
     public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
         // getItemAtPosition goes through the list itself, so header offsets are resolved there;
         // nothing happens when it yields null.
         final RedPacketRefundMsg data = (RedPacketRefundMsg) parent.getItemAtPosition(position);
        if (data != null) {
             // The option listener reads the tapped view's tag as an Integer index and handles
             // only 0, the single "删除" entry; the dialog is dismissed first in every case.
             View.OnClickListener cl = new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     longDialog.dismiss();
                     int index = (Integer) v.getTag();
                    switch (index) {
                         case 0:
                             delNotice(data);
                             break;
                     }
                 }
             };
            longDialog = DialogUtil.initLongClickDialog(this, null, new String[] {
                     "删除"
             }, cl);
             longDialog.show();
         }
         // Returning true consumes the long press so a normal item click does not also fire.
         return true;
     }
 
    /**
     * Removes the message from the shared list, deletes its stored row by gId, then refreshes;
     * because the adapter holds the same list, the removed row disappears on redraw.
     */
    private void delNotice(RedPacketRefundMsg msg) {
         msgs.remove(msg);
         getDbUtil().deleteById(RedPacketRefundMsg.class, msg.getgId());
         lvAdapter.notifyDataSetChanged();
     }

}
