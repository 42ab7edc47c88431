/*
 * Searches the stored messages of one chat in the local database, with the chat id taken from the
 * search_mid extra. searchDo rebuilds the shared result list from a LIKE query on message content,
 * marks each result as sent by me or by the friend and as read, and hands the list to the adapter.
 * The adapter, created on first use, shows each message with its sender's name and round icon, and
 * tapping a result opens TalkActivity at that message's global id.
 */
package com.fennenor.ss.modules.wq.talk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennenor.ss.component.activity.SharedSearchActivity;
import com.fennenor.ss.component.activity.assist.SharedSearchAdapter;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.ExpressionUtil;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.modules.work.assist.SharedWorkListAdapter;
import com.fennenor.ss.modules.work.assist.SharedWorkViewHolder;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;

import java.util.List;

public class TalkSearchActivity extends SharedSearchActivity<MsgData> {

    private SharedWorkListAdapter<MsgData> adapter;

    /**
     * Friend id of the chat being searched; read once in onCreate and used both in the query and
     * when opening the conversation.
     */
    private String paramKey;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paramKey = getIntent().getStringExtra("search_mid");
    }


    @Override
    public void searchDo() {
        super.searchDo();

        // Cleared first so that results from the previous search do not remain.
        getSelDatas().clear();
        // 转义单引号，避免搜索词破坏查询语句
        String keyword = lastText == null ? null : lastText.replace("'", "''");
        // Matches this friend's rows whose content holds the keyword anywhere; for example the
        // keyword hi finds "oh hi there". paramKey must not be null, since replace is called on
        // it.
        List<MsgData> msgDatas = getDbUtil().findAllByWhere(MsgData.class, "friend_id = '" + paramKey.replace("'", "''") + "' and content like '%" + keyword + "%'");
        if (StrUtil.listNotNull(msgDatas)) {
            for (MsgData md : msgDatas) {
                if (md != null) {
                    // The sender is found by comparing me_id with the logged-in mid; setData later
                    // uses this to choose whose contact to show.
                    if (md.getMe_id().equals(getMid())) {
                        md.setWho(EnumData.MsgSendPeopleEnum.ME.value());
                    } else {
                        md.setWho(EnumData.MsgSendPeopleEnum.FRIEND.value());
                    }
                    // Every result is shown with the read status.
                    md.setSend_status(EnumData.MsgSendStatusEnum.READ.value());
                    getSelDatas().add(md);
                }
            }
        } else {
            // An empty result still reaches setItems below, so the list is emptied as well as the
            // toast shown.
            L.toastShort("无搜索结果");
        }
        getAdapter().setItems(getSelDatas());
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MsgData md = (MsgData) parent.getItemAtPosition(position);
        Intent i = new Intent(this, TalkActivity.class);
        i.putExtra("friend_id", paramKey);
        // globalMsgId must be a decimal integer string, since parseInt throws on anything else.
        i.putExtra("selId", Integer.parseInt(md.getGlobalMsgId()));
        startActivity(i);

    }

    @Override
    public SharedSearchAdapter<MsgData> getAdapter() {
        // Created on the first call and then reused, so each searchDo call updates the same
        // adapter.
        if (adapter == null) {
            adapter = new SharedWorkListAdapter<MsgData>(this) {
                @Override
                public void setData(int position, SharedWorkViewHolder holder) {
                    MsgData msgData = (MsgData) getItem(position);
                    String mid;
                    // Rows marked ME show my own contact, all other rows show the friend's.
                    if (msgData.getWho().equals(EnumData.MsgSendPeopleEnum.ME.value())) {
                        mid = msgData.getMe_id();
                    } else {
                        mid = msgData.getFriend_id();
                    }

                    holder.tvContent.setText(ExpressionUtil.getExpressionString(ctx, msgData.getContent()));
                    holder.tvTime.setText(TimeUtils.getChineseShow(msgData.getTime(), false));

                    // Looked up with a null company id; when no contact is found a fixed drawable
                    // stands in for the logo and tvTitle is not set.
                    SelData cd = ContactUtil.getCMByMid(mid, null);
                    if (cd != null) {
                        holder.tvTitle.setText(cd.getmName());
                        ctx.getBitmapUtil().loadRound(holder.pushView.getIvIcon(),
                                cd.getmLogo(), EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
                    } else {
                        ctx.getBitmapUtil().loadRound(holder.pushView.getIvIcon(), ImageDownloader.Scheme.DRAWABLE.wrap("2130838053"), null);
                    }

                    // The count badge of the shared row view is hidden for every message row.
                    holder.pushView.getTvCount().setVisibility(View.GONE);
                }
            };

        }
        return adapter;
    }


}
