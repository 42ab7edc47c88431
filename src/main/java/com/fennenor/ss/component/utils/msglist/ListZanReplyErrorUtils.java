/*
 * Binds the like, reply and send-error parts of one message list row held in a MsgListViewHolder,
 * and turns taps, long presses and dialog choices on them into calls on a ZanReplyErrorInterface.
 * A caller creates one instance with a display type, a company id and the reply element class,
 * sets the interface, then calls setZanReplyErrorView for each row. That method shows or hides the
 * error bar when a status is given, lays out the like and reply blocks, writes the liker names as
 * clickable spans, and parses the reply JSON into a list adapter. Deleting and resending go
 * through a confirmation dialog before the callback runs, and zrType decides whether tapping a
 * name opens that member's zone.
 */
package com.fennenor.ss.component.utils.msglist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.sys.EasyTouchListener;
import com.fennenor.ss.component.sys.ZanSpan;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.ViewEnum;
import com.fennenor.ss.data.base.CenterReplysData;
import com.fennenor.ss.data.net.ZanData;
import com.fennenor.ss.data.net.member.MemberData;
import com.fennenor.ss.modules.assist.adapter.MsgListViewHolder;
import com.fennenor.ss.modules.wq.webo.assist.SimpleWbCommentAdapter;
import com.fennenor.ss.service.ZanCommonClickListen;
import com.sytevio.utils.CustomLinkMovementMethod;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.reflect.RefUtil;

import java.util.List;

/**
 * 用于在列表中显示赞，评论和错误消息
 */
public class ListZanReplyErrorUtils {

    /**
     * Used as the context for every dialog, and as the source of the current member id through
     * getMid for like and ownership checks.
     */
    public SharedTitleActivity ctx;
    /**
     * The initial value is replaced by the constructor's type. It is compared with TYPE_WEBO to
     * choose name-click and delete behaviour, and passed to the MsgListViewUtils height helpers.
     */
    private int zrType = ViewEnum.ZanReplyEnum.INIT.value();

    /**
     * Receives the like, comment, block, copy, delete and resend actions raised from bound rows.
     */
    private ZanReplyErrorInterface zanRelayInterface;

    // 是否是赞
    private boolean wantZan = true;

    /**
     * Company id passed to the contact lookup, to each ZanSpan and reply span, and to the admin
     * check that can allow deleting other people's replies.
     */
    private String coId;

    /**
     * Row actions carry the position given to setZanReplyErrorView, while reply actions carry the
     * parsed reply list and the index of the reply inside it.
     */
    public interface ZanReplyErrorInterface {

        /**
         * wantZanTmp is false when the current member already appears in the row's like list, so
         * the receiver should remove the like; otherwise it is true.
         */
        public void zanClick(boolean wantZanTmp, String rId, int pos);

        /**
         * From the row's comment button the list is null and pos is 0; from a reply it is the
         * parsed reply list and that reply's index.
         */
        public void commentClick(String rId, List<? extends BaseData> wbCmIds, int pos);

        public void pingbiClick(int pos);

        /**
         * Receives the reply element picked with the copy entry of the reply dialog.
         */
        public void copyDo(BaseData replyContent);

        /**
         * Called only after the user confirms the delete dialog with the positive button.
         */
        public void delReplyClick(String rId, List<? extends BaseData> wbCmIds, int pos);

        public void delErrClick(int pos);

        /**
         * Called only after the user confirms the resend dialog.
         */
        public void resendErrClick(int pos);
    }

    /**
     * cls is the element type used to parse each row's reply JSON in setReplyView.
     */
    public ListZanReplyErrorUtils(SharedTitleActivity ctx, int type, String coId, Class<? extends BaseData> cls) {
        this.zrType = type;
        this.coId = coId;
        this.ctx = ctx;
        this.cls = cls;
    }

    public void setZanRelayInterface(ZanReplyErrorInterface intf) {
        this.zanRelayInterface = intf;
    }

    public void setWantZan(boolean w) {
        this.wantZan = w;
    }

    public boolean isWantZan() {
        return this.wantZan;
    }

    /**
     * A null status skips the error bar setup, so this call does not change the error views. The
     * reply and like blocks are laid out first, then filled.
     */
    public void setZanReplyErrorView(final MsgListViewHolder holder, final int position, final String rId, Integer status, final String replyList, final String zanList) {
        if (status != null) {
            setErrorView(position, holder, status, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One listener serves three views, and identity comparison picks the action:
                    // tvSendDel deletes, while tvSendRe and vBigResend both resend.
                    if (v == holder.tvSendDel) {
                        deleteErrConfirm(position);
                    } else if (v == holder.tvSendRe || v == holder.vBigResend) {
                        resendErrConfirm(position);
                    }
                }
            });
        }
        // setZanView can hide llZanCell again after this layout step when zanList parses to an
        // empty list, even though the string itself is not empty.
        setZanReplyLayout(ctx, holder, replyList, zanList);
        setZanView(ctx, holder, zanList, coId, new ZanCommonClickListen() {

            @Override
            public void onCommonClick(String mid, String coId, BaseData data, int type) {
                // Tapping a liker name opens that member's zone only for the TYPE_WEBO type; any
                // other type only logs.
                if (zrType == ViewEnum.ZanReplyEnum.TYPE_WEBO.value()) {
                    XUtil.intoZone(ctx, mid);
                } else {
                    L.e("补充需要的实现");
                }
            }
        });
        setReplyView(holder, replyList, rId);

        holder.llSmallZan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Add or remove is decided by parsing zanList and comparing each sId with the
                // current member id. For example, if the current member's id is among the parsed
                // likers, the callback gets false.
                boolean bCancelZan = false;
                if (StrUtil.notEmptyOrNull(zanList)) {
                    List<MemberData> tmpList = JSON.parseArray(zanList, MemberData.class);
                    if (StrUtil.listNotNull(tmpList)) {
                        for (MemberData tmp : tmpList) {
                            if (tmp.getsId().equals(ctx.getMid())) {
                                bCancelZan = true;
                                break;
                            }
                        }
                    }
                }
                if (zanRelayInterface != null) {
                    zanRelayInterface.zanClick(!bCancelZan, rId, position);
                }
            }
        });

        holder.tvPinglun.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (zanRelayInterface != null) {
                    // The comment button is not tied to one reply, so it sends no list and index
                    // 0.
                    zanRelayInterface.commentClick(rId, null, 0);
                }
            }
        });
        holder.ivPingbi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The block icon opens a two-entry menu instead of calling the interface directly.
                showPingbiLongClickDlg(position);
            }
        });

    }

    /**
     * Kept in a field so the menu's click listener can dismiss the dialog it belongs to.
     */
    Dialog longDialog;

    private void showPingbiLongClickDlg(final int position) {
        longDialog = DialogUtil.initLongClickDialog(ctx, null, new String[]{"屏蔽", "举报"}, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                longDialog.dismiss();
                // The tag is the index of the entry in the string array. Index 0 asks the
                // interface to block the row, and index 1 only shows a toast.
                switch ((Integer) v.getTag()) {
                    case 0:
                        zanRelayInterface.pingbiClick(position);
                        break;
                    case 1:
                        L.toastShort("已举报！");
                        break;
                }
            }
        });
        longDialog.show();
    }


    /**
     * The listener is bound on all three views on every call. The error bar and the large resend
     * view are shown only when status equals ERROR, and any other status hides them.
     */
    public static void setErrorView(int position, MsgListViewHolder holder, int status, View.OnClickListener onClickListener) {
        ViewUtils.bindClickListenerOnViews(onClickListener, holder.tvSendDel, holder.tvSendRe, holder.vBigResend);
        if (status == EnumData.MsgSendStatusEnum.ERROR.value()) {//显示错误
            ViewUtils.showViews(holder.llSendError, holder.vBigResend);
        } else {
            ViewUtils.hideViews(holder.llSendError, holder.vBigResend);
        }
    }


    /**
     * 设置一个完整的赞和回复，不需要跟错误信息放在一起，仅仅是赞和评论列表的公共接口
     */
    public static void setZanReplyLayout(final MsgListViewHolder holder, String replayList, String zanList) {
        // Without an activity there is no member id to match, so the like label always reads as a
        // plain like.
        setZanReplyLayout(null, holder, replayList, zanList);
    }

    /**
     * The divider and the reply list's top margin depend on both strings. When both are non-empty,
     * the divider shows and the margin is 7dp; when either is empty, it hides and the margin is
     * 15dp.
     */
    public static void setZanReplyLayout(SharedTitleActivity ctx, final MsgListViewHolder holder, String replayList, String zanList) {

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.lvlvReply.getLayoutParams();
        if (StrUtil.notEmptyOrNull(replayList) && StrUtil.notEmptyOrNull(zanList)) {//显示分割线
            holder.zanDiv.setVisibility(View.VISIBLE);
            params.setMargins(XUtil.dip2px(10), XUtil.dip2px(7), XUtil.dip2px(10), 0);
            holder.lvlvReply.setLayoutParams(params);

        } else {//隐藏分割线
            holder.zanDiv.setVisibility(View.GONE);
            params.setMargins(XUtil.dip2px(10), XUtil.dip2px(15), XUtil.dip2px(10), 0);
            holder.lvlvReply.setLayoutParams(params);

        }

        //显示赞或取消赞文字
        if (StrUtil.notEmptyOrNull(zanList)) {
            // A plain substring check on the raw JSON text decides the cancel label, unlike the
            // parsed id comparison used by the like click.
            if (ctx != null && zanList.contains(ctx.getMid())) {
                holder.tvZan.setText("取消");
                holder.ivZan.setImageResource(R.drawable.icon_yizan_quxiao);
            } else {
                holder.tvZan.setText("赞");
                holder.ivZan.setImageResource(R.drawable.icon_zan);
            }
        } else {
            holder.tvZan.setText("赞");
            holder.ivZan.setImageResource(R.drawable.icon_zan);
        }

        // When both strings are empty, the whole section hides and the method returns early.
        // Otherwise llReply shows, and each sub-block follows its own string.
        if (!StrUtil.notEmptyOrNull(replayList) && !StrUtil.notEmptyOrNull(zanList)) {//没有赞和评论，隐藏掉整个部分
            ViewUtils.hideViews(holder.llReply, holder.llZanCell, holder.lvlvReply);
            return;
        } else {
            ViewUtils.showView(holder.llReply);
        }

        if (StrUtil.notEmptyOrNull(zanList)) {
            ViewUtils.showView(holder.llZanCell);
        } else {
            ViewUtils.hideView(holder.llZanCell);
        }

        if (StrUtil.notEmptyOrNull(replayList)) {
            ViewUtils.showView(holder.lvlvReply);
        } else {
            ViewUtils.hideView(holder.lvlvReply);
        }
    }


    //设置赞的显示
    private static void setZanView(SharedTitleActivity ctx, final MsgListViewHolder holder, String zanlist, String coId, ZanCommonClickListen zListen) {

        // The liker names become one comma-separated text, and each name is wrapped in a ZanSpan
        // so it can be tapped on its own.
        if (StrUtil.isEmptyOrNull(zanlist)) {
            ViewUtils.hideView(holder.llZanCell);
        } else {
            List<ZanData> tmpList = JSON.parseArray(zanlist, ZanData.class);
            if (StrUtil.listIsNull(tmpList)) {
                ViewUtils.hideView(holder.llZanCell);
            } else {
                ViewUtils.showView(holder.llZanCell);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                ZanData tmpData;
                int start;
                for (int i = 0; i < tmpList.size(); i++) {
                    tmpData = tmpList.get(i);
                    if (tmpData != null) {

                        start = spannableStringBuilder.length();
                        // A name from the contact lookup replaces the name stored in the like
                        // entry when a contact is found.
                        SelData contact = ContactUtil.getCMByMid(tmpData.getMid(), coId, false, true);
                        String nickName = tmpData.getmName();
                        if (contact != null) {
                            nickName = contact.getmName();
                        }
                        boolean notEmpty = StrUtil.notEmptyOrNull(nickName);
                        if (notEmpty) {
                            if (spannableStringBuilder.length() == 0) {
                                spannableStringBuilder.append(nickName);
                            } else {
                                // start moves past the comma so the span covers the name only. For
                                // example, with "Ann" already present, start goes from 3 to 4,
                                // "，Bob" is appended, and the span covers 4 to 7.
                                start++;
                                spannableStringBuilder.append("，").append(nickName);
                            }
                        }
                        ZanSpan zanSpan = new ZanSpan(tmpData.getMid(), coId, Integer.valueOf(1), zListen);
                        // An entry with an empty name gets a zero-length span at the current end,
                        // so it adds no visible text.
                        spannableStringBuilder.setSpan(zanSpan, start, (notEmpty ? nickName.length() : 0) + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                holder.tvZanContent.setText(spannableStringBuilder);
                // The movement method lets taps on the spans reach their ZanSpan listeners.
                holder.tvZanContent.setMovementMethod(CustomLinkMovementMethod.getInstance());

            }
        }
    }

    /**
     * Replaced on every setReplyView call, so it holds the adapter of the most recently bound row.
     */
    private SimpleWbCommentAdapter commentAdapter;

    private Class<? extends BaseData> cls;

    private void setReplyView(MsgListViewHolder listViewHolder, String replyList, final String rId) {

        // When the parsed list is null or empty, the reply list view is left unchanged.
        List<? extends BaseData> tmp = JSON.parseArray(replyList, cls);
        if (StrUtil.listNotNull(tmp)) {
            // A height saved for this rId is applied before the adapter is set. When no height is
            // saved, it is computed after the adapter is attached.
            LinearLayout.LayoutParams params = MsgListViewUtils.getSavedListViewHeight(listViewHolder.lvlvReply, rId, MsgListViewUtils.WEBO_COMMONT_WIDTH, zrType, tmp.size());
            if (params != null) {
                listViewHolder.lvlvReply.setLayoutParams(params);
            }
            commentAdapter = new SimpleWbCommentAdapter(ctx, tmp) {

                @Override
                public void setDatas(List<? extends BaseData> items, int position, SimpleWbCommentAdapter.CellWbCommentViewHolder holder) {
                    // Every reply cell is bound through setReplyAdapterData with this row's rId
                    // and the full reply list.
                    setReplyAdapterData(rId, items, position, holder);
                }
            };

            listViewHolder.lvlvReply.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                }
            });
            listViewHolder.lvlvReply.setAdapter(commentAdapter);
            if (params == null) {
                MsgListViewUtils.setListViewHeight(listViewHolder.lvlvReply, rId, MsgListViewUtils.WEBO_COMMONT_WIDTH, zrType, tmp.size());
            }
        }
    }

    /**
     * In a reply's text, name clicks of type 1 open the member's zone for the TYPE_WEBO type, and
     * clicks of type 2 call commentClick for that reply.
     */
    private void setReplyAdapterData(final String rId, final List<? extends BaseData> items, final int position, SimpleWbCommentAdapter.CellWbCommentViewHolder holder) {

        if (items != null) {
            BaseData data = items.get(position);
            if (data != null) {
                MsgListViewUtils.setReplyClickUserView(ctx, holder.tvContent, data, coId, new ZanCommonClickListen() {

                    @Override
                    public void onCommonClick(String mid, String coId, BaseData data, int type) {
                        if (type == 1) {
                            if (zrType == ViewEnum.ZanReplyEnum.TYPE_WEBO.value()) {
                                XUtil.intoZone(ctx, mid);
                            } else {
                                L.e("补充需要的实现");
                            }
                        } else if (type == 2) {
                            if (zanRelayInterface != null) {
                                zanRelayInterface.commentClick(rId, items, position);
                            }
                        }
                    }
                });

                // A long press always opens the reply dialog. A tap opens it only for the current
                // member's own reply; otherwise the tap calls commentClick as a reply to that
                // entry.
                holder.tvContent.setOnTouchListener(new EasyTouchListener() {
                                                        @Override
                                                        public void longPress() {
                                                            showReplyDlg(rId, items, position);
                                                        }

                                                        @Override
                                                        public void clickPress() {
                                                            // This cast expects the reply elements parsed with
                                                            // cls to be CenterReplysData instances.
                                                            CenterReplysData curRelply = (CenterReplysData) items.get(position);
                                                            if (curRelply != null &&
                                                                    (StrUtil.notEmptyOrNull(curRelply.getMid()) && curRelply.getMid().equals(ctx.getMid()))) {
                                                                showReplyDlg(rId, items, position);
                                                            } else {
                                                                //普通评论点击
                                                                if (zanRelayInterface != null) {
                                                                    zanRelayInterface.commentClick(rId, items, position);
                                                                }
                                                            }
                                                        }
                                                    }
                );
            }
        }
    }


    /**
     * Kept in a field so the dialog's click listener can dismiss it.
     */
    private Dialog repDlg;

    private void showReplyDlg(final String rId, final List<? extends BaseData> repDatas, final int position) {
        // position must be a valid index into repDatas; an empty list or an index at or past the
        // size only logs.
        if (StrUtil.listIsNull(repDatas) || repDatas.size() <= position) {
            L.e("评论的数和要回复的位置不对");
        } else {
            final BaseData currentReply = repDatas.get(position);
            boolean showDel = false;

            // The author id is read by reflection so any BaseData subtype can be checked. The
            // match against the current member ignores case.
            Object obj = RefUtil.reflectMethod(currentReply, "mid");
            if (obj != null && obj instanceof String && ((String) obj).equalsIgnoreCase(ctx.getMid())) {
                showDel = true;
            }
            // For the TYPE_WEBO type, an admin of coId may also delete other people's replies.
            if (zrType == ViewEnum.ZanReplyEnum.TYPE_WEBO.value() && !showDel && XUtil.judgeCanAdmin(coId)) {
                showDel = true;
            }
            // Tag 0 is copy and tag 1 is delete; the delete entry exists only when showDel is
            // true.
            repDlg = DialogUtil.initLongClickDialog(ctx, "", showDel ? new String[]{"复制", "删除"} : new String[]{"复制"},
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            repDlg.dismiss();

                            int which = (Integer) v.getTag();
                            switch (which) {
                                case 0:
                                    if (zanRelayInterface != null) {
                                        zanRelayInterface.copyDo(currentReply);
                                    }
                                    break;
                                case 1:
                                    deleteRelpyConfirm(rId, repDatas, position);
                                    break;
                            }
                        }
                    });
            repDlg.show();
        }
    }

    /**
     * Only the positive button calls delReplyClick, and every button dismisses the dialog.
     */
    private void deleteRelpyConfirm(final String rId, final List<? extends BaseData> repDatas, final int position) {
        Dialog mDialog = DialogUtil.initCommonDialog(ctx, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (zanRelayInterface != null) {
                            zanRelayInterface.delReplyClick(rId, repDatas, position);
                        }
                        break;
                }
                dialog.dismiss();
            }
        }, "确定要删除吗?");
        mDialog.show();
    }

    /**
     * Shown from the error bar's delete view; only the positive button calls delErrClick with the
     * row position.
     */
    private void deleteErrConfirm(final int position) {
        Dialog mDialog = DialogUtil.initCommonDialog(ctx, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (zanRelayInterface != null) {
                            zanRelayInterface.delErrClick(position);
                        }
                        break;
                }
                dialog.dismiss();
            }
        }, "确定要删除吗?");
        mDialog.show();
    }

    /**
     * Shown from either resend view; only the positive button calls resendErrClick, and any button
     * closes the dialog.
     */
    private void resendErrConfirm(final int position) {
        Dialog mDialog = DialogUtil.initCommonDialog(ctx, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (zanRelayInterface != null) {
                            zanRelayInterface.resendErrClick(position);
                        }
                        break;
                }
                dialog.dismiss();
            }
        }, "确定要重发吗?");
        mDialog.show();
    }
}
