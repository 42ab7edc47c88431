/*
 * Shows locally stored withdrawal notices of one type in a list that neither pulls to refresh nor
 * loads more. onCreate sets the title from getMsgTitle. initDataInfo then builds an anonymous
 * RedPacketRefundMsgAdapter, loads all rows of getMsgType() newest gId first, and finally marks
 * them read. Subclasses change only getMsgType and getMsgTitle. The adapter calls both for every
 * row, so labels follow the override.
 */
package com.fennenor.ss.modules.wq.hb.notifi;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.meltario.im.JrmfInterface;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.modules.wq.hb.RedPacketRefundMsg;
import com.fennenor.ss.modules.wq.hb.RedPacketRefundMsgAdapter;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 零钱提现发起通知页：列出本地保存的提现发起消息（RedPacketRefundMsg type 2），点一条查看交易记录。
 */
public class NotificationRemoveHbActivity extends SharedDetailTitleActivity {

    private PullToRefreshListView plRank = null;
    private ListView lvNotice;
    /**
     * Starts as an empty list and is replaced by the query result only when that result has rows.
     */
    private List<RedPacketRefundMsg> msgs = new ArrayList<RedPacketRefundMsg>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        sharedTitleView.initTopBanner(getMsgTitle());
        plRank = (PullToRefreshListView) findViewById(R.id.notice_list_lv01);
        lvNotice = plRank.getRefreshableView();
        // Both pull actions are off because the list is filled once from the local database.
        plRank.setmListLoadMore(false);
        plRank.setPullToRefreshEnabled(false);
        initDataInfo();
    }

    /**
     * 消息类型：2 提现发起，3 提现到帐
     */
    protected int getMsgType() {
        // Any value other than 2 takes the arrival labels and shows the summary row, as the type-3
        // subclass does.
        return 2;
    }

    protected String getMsgTitle() {
        return "零钱提现发起";
    }

    private void initDataInfo() {
        RedPacketRefundMsgAdapter lvAdapter = new RedPacketRefundMsgAdapter(this) {
            @Override
            public void setDatas(int position, HbMsgViewHolder holder) {
                // Reads from msgs, which by the time rows are drawn is the same list handed to
                // setItems.
                RedPacketRefundMsg data = msgs.get(position);
                holder.tvNotifiCashTitle.setText(getMsgTitle());
                holder.tvBackCashtTitle.setText("提现金额：");
                holder.tvCashBackMode.setText("提现银行：");
                holder.tvCashMoveTime.setText("提现时间：");
                holder.tvCashBackTime.setText(getMsgType() == 2 ? "预计到账时间：" : "到账时间：");
                // The trade-number row is always hidden; the summary row shows only for types
                // other than 2.
                ViewUtils.hideView(holder.llTradeno);
                if (getMsgType() == 2) {
                    ViewUtils.hideView(holder.llSummary);
                } else {
                    ViewUtils.showView(holder.llSummary);
                }
                // The amount is printed with two decimals and a 元 suffix, e.g. "12.5" becomes
                // "12.50元".
                setText(holder.tvTradeAmount, StrUtil.notEmptyOrNull(data.getTradeAmount())
                        ? String.format("%.2f元", Double.valueOf(data.getTradeAmount())) : null);
                setText(holder.tvReturnType, data.getBankCardNo());
                setText(holder.tvReturnTime, data.getRedeemTime());
                setText(holder.tvReturnCause, data.getReturnTime());
                setText(holder.tvSummary, data.getSummary());
                // Numeric dates are turned into text with + "" before TimeUtils formats them; a
                // null date leaves the view hidden through setText.
                setText(holder.tvTime, data.getcDate() != null ? TimeUtils.getChineseShow(data.getcDate() + "", true) : null);
                setText(holder.tvPushTime, data.getPushTime() != null ? TimeUtils.getChineseShow(data.getPushTime() + "", true) : null);
                holder.rlDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JrmfInterface.openTradeHistory(NotificationRemoveHbActivity.this, getMid());
                    }
                });
            }
        };
        lvNotice.setAdapter(lvAdapter);
        // Newest first by gId; an empty or null result leaves the adapter without items.
        List<RedPacketRefundMsg> list = getDbUtil().findAllByWhere(RedPacketRefundMsg.class,
                "type = " + getMsgType(), "gId DESC");
        if (StrUtil.listNotNull(list)) {
            msgs = list;
            lvAdapter.setItems(msgs);
        }
        // Ends the list's loading state even when nothing was found.
        GlobalUtil.loadComplete(plRank, this, false);
        // Runs after the query, so the rows are fetched before every message of this type is
        // flagged read.
        getDbUtil().readAll(RedPacketRefundMsg.class, "type = " + getMsgType());
    }

    /**
     * Empty or null text hides the view instead of leaving a blank line. A recycled row becomes
     * visible again once it gets text.
     */
    private static void setText(android.widget.TextView tv, String text) {
        if (StrUtil.notEmptyOrNull(text)) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        } else {
            tv.setVisibility(View.GONE);
        }
    }
}
