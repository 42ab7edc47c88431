/*
 * Drives a pull-to-refresh list of circle posts (CenterData) in WEBO mode: subclasses fill
 * centerDatas and the list through initListView, and this class binds each row in setCellData and
 * handles what the rows report back. Likes, masking, resends, local deletes, reply deletes,
 * copying and commenting arrive through the callback set up in getListZanReplyErrorUtils, and a
 * long press opens a copy/delete/share menu. Server actions go through UserService with a
 * ServiceRequester whose onResult edits the JSON reply or like list of the matching CenterData and
 * hands centerDatas back to the adapter. Positions are shared between centerDatas and the adapter
 * items, so the two lists must stay in the same order. onCreate builds the views before it reads
 * coId, and initAdapter needs lvWebo, which only exists after initView.
 */
package com.fennenor.ss.modules.assist.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.fennenor.ss.R;
import com.fennenor.ss.component.AttachService;
import com.fennenor.ss.component.activity.SharedDetailTitleActivity;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.GlobalUtil;
import com.fennenor.ss.component.utils.ShareUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.msglist.ListZanReplyErrorUtils;
import com.fennenor.ss.component.utils.msglist.MsgListViewUtils;
import com.fennenor.ss.component.utils.request.ResultEx;
import com.fennenor.ss.component.utils.request.ServiceParams;
import com.fennenor.ss.component.utils.request.ServiceRequester;
import com.fennenor.ss.component.utils.request.UserService;
import com.fennenor.ss.component.view.tip.McView;
import com.fennenor.ss.component.view.tip.WeboHeadView;
import com.fennenor.ss.data.ArtData;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.ViewEnum;
import com.fennenor.ss.data.WPfCommon;
import com.fennenor.ss.data.base.CenterData;
import com.fennenor.ss.data.base.CenterReplysData;
import com.fennenor.ss.data.global.CoConfig;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.html.LinksData;
import com.fennenor.ss.data.net.ZanData;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.assist.send.WaitSendData;
import com.fennenor.ss.data.net.assist.send.WaitUpFileData;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.data.net.wq.webo.WeBoData;
import com.fennenor.ss.data.net.wq.webo.params.WeboCommentParams;
import com.fennenor.ss.modules.assist.adapter.MsgListViewAdapter;
import com.fennenor.ss.modules.assist.adapter.MsgListViewHolder;
import com.fennenor.ss.modules.wq.webo.assist.SendCommentView;
import com.umeng.socialize.media.UMImage;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.view.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base that registers itself as both the item click and the item long click listener of
 * lvWebo, so tapping a row and long pressing a row are both handled here.
 */
public abstract class SharedCenterActivity extends SharedDetailTitleActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Only one mode exists and centerMode defaults to it. Most mode-dependent branches below build
     * request parameters only for WEBO and otherwise log an error and return or return null.
     */
    public enum CENTER_MODE {
        WEBO
    }

    /**
     * Always this activity. It is set first in onCreate so that initView and the anonymous
     * requesters can pass it as the context.
     */
    protected SharedCenterActivity ctx;
    protected ServiceParams params;
    protected ListView lvWebo;

    /**
     * Company scope used for the admin check in the long-press menu, for contact lookups when
     * commenting and liking, and for the shared row helper. It is read only after initView, so it
     * is still null while initView runs.
     */
    private String coId;

    private ListZanReplyErrorUtils listZanReplyErrorUtils;

    boolean bClickName = false;

    protected CENTER_MODE centerMode = CENTER_MODE.WEBO;

    public int W_PAGE = 10;

    /**
     * Builds the adapter so that every row bind calls setCellData with the row position and
     * holder, then attaches it to lvWebo. This has to run after initView because lvWebo is null
     * until then, and before any row bind, long press or delete, because all of those read items
     * through lvAdapter.
     */
    public void initAdapter() {
        lvAdapter = new MsgListViewAdapter(ctx) {

            @Override
            public void setDatas(int position, MsgListViewHolder holder) {
                setCellData(position, holder);
            }
        };

        lvWebo.setAdapter(lvAdapter);
    }

    /**
     * Held in a field so the menu's click listener can dismiss it. Each long press replaces it.
     */
    protected Dialog longDialog;
    protected MsgListViewAdapter lvAdapter;

    /**
     * The comment input. commenDo replaces its send button listener for each new comment target.
     */
    protected SendCommentView sendCommentView;
    /**
     * Container of the comment input. It starts hidden, commenDo shows it, and it is hidden again
     * after a send result or error, or when a row is tapped.
     */
    protected LinearLayout llCommentView;
    protected Dialog mBgDialog;

    protected PullToRefreshListView plWebo;
    public String title;
    /**
     * Backing list of posts, null until a subclass fills it. Lookups by message id scan it, and
     * reply and like updates write into it before passing it to lvAdapter.setItems.
     */
    protected List<CenterData> centerDatas = null;

    protected boolean bTopProgress = true;
    protected McView mcView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ctx must be set before initView, because initView passes it to SendCommentView.
        ctx = this;
        initView();
        coId = getCoIdParam();
    }

    private void initView() {
        setContentView(R.layout.activity_webo);
        plWebo = (PullToRefreshListView) findViewById(R.id.webo_list_lv01);
        llCommentView = (LinearLayout) findViewById(R.id.llCommentView);
        // The comment bar stays hidden until the user picks something to comment on.
        llCommentView.setVisibility(View.GONE);

        // Listeners go on the inner ListView, so the positions they receive count header views,
        // which onItemLongClick subtracts.
        lvWebo = plWebo.getRefreshableView();
        lvWebo.setOnItemClickListener(this);
        lvWebo.setOnItemLongClickListener(this);

        // Subclass hook. It runs after the item listeners are set but before mcView and
        // sendCommentView exist.
        initListView();

        mcView = new McView(this);

        boolean art = false;
        // This local shadows the coId field, which has not been read yet at this point.
        String coId = null;
        // In WEBO mode the comment view is built with the art flag true and the global company id;
        // in any other mode it would get false and null.
        if (centerMode == CENTER_MODE.WEBO) {
            art = true;
            coId = SytevioApplication.getgMCoId();
        }
        sendCommentView = new SendCommentView(ctx, art, coId);
    }

    public abstract void initListView();

    /**
     * Ends the pull-to-refresh state of plWebo. doDel calls this after a row is removed locally.
     */
    public void loadComplete() {

        GlobalUtil.loadComplete(plWebo, ctx, true);

    }

    /**
     * 根据id查找位置
     * 
     * @param msgId
     */
    protected int findPositionById(String msgId) {
        // Linear scan by message id. It returns 0 for an empty id, a null or empty list, no match,
        // or an exception, which is the same as a match at index 0. For example, ids [a, b, c] and
        // msgId "b" give 1.
        int position = 0;

        if (StrUtil.isEmptyOrNull(msgId))
            return position;

        try {
            if (StrUtil.listNotNull(centerDatas)) {
                for (int i = 0; i < centerDatas.size(); i++) {
                    if (centerDatas.get(i) != null && StrUtil.notEmptyOrNull(centerDatas.get(i).getMsg_id())
                            && centerDatas.get(i).getMsg_id().equals(msgId)) {
                        position = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return position;
    }

    /**
     * Same scan as findPositionById, but it returns the item or null. Items with an empty id are
     * skipped, so a null or empty msgId never matches.
     */
    protected CenterData findMsgById(String msgId) {
        CenterData centerData = null;
        try {
            if (StrUtil.listNotNull(centerDatas)) {
                for (int i = 0; i < centerDatas.size(); i++) {
                    if (centerDatas.get(i) != null && StrUtil.notEmptyOrNull(centerDatas.get(i).getMsg_id())
                            && centerDatas.get(i).getMsg_id().equals(msgId)) {
                        centerData = centerDatas.get(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return centerData;
    }

    /**
     * 设置具体的数据
     * 
     * @param position
     * @param holder
     */
    protected void setCellData(final int position, MsgListViewHolder holder) {
        // The item comes from the adapter, not from centerDatas, so the position is an adapter
        // position.
        final CenterData data = (CenterData) lvAdapter.getItem(position);
        if (data == null)
            return;

        // 商圈样式
        if (centerMode == CENTER_MODE.WEBO) {
            setWeboView(holder, data);
        }

        // getMid() is dereferenced here, so every bound item needs a non-null mid. The mask icon
        // is shown only on posts by other members.
        if (data.getMid().equals(getMid())) {
            holder.ivPingbi.setVisibility(View.GONE);
        } else {
            holder.ivPingbi.setVisibility(View.VISIBLE);
        }

        // 具体的内容布局
        MsgListViewUtils.setMContentView(ctx, holder, data.getContent(), plWebo, position);
        MsgListViewUtils.setSmallView(position, holder, data.getTime(), data.getIs_public());

        MsgListViewUtils.setLinkView(ctx, holder, data.getLink());

        // The link card gets its own long-press listener that opens the same menu as a row long
        // press, using the adapter position.
        if (StrUtil.notEmptyOrNull(data.getLink()) && holder.linksCell != null) {
            holder.linksCell.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showLongClickDlg(position);
                    return true;
                }
            });
        }

        // 插入图片和视频
        MsgListViewUtils.setCellMedia(ctx, holder, data.getAttach(), data.getPics());

        MsgListViewUtils.setMapView(ctx, holder, data.getAdName(), data.getAddr(), data.getPx(), data.getPy());

        // The like/reply/send-error area is bound by the shared helper. Its clicks come back
        // through the interface set in getListZanReplyErrorUtils, which returns null outside WEBO
        // mode.
        getListZanReplyErrorUtils().setZanReplyErrorView(holder, position, data.getMsg_id(), data.getSend_status(),
                data.getReply_list(), data.getZan_list());

        // canDelFlag is a field that every row bind overwrites, based on the super-admin/business
        // check on the post's company or on authorship. showLongClickDlg recomputes it with a
        // different admin check, so its value reflects whichever row was bound or opened last.
        if (XUtil.judgeSuperAdminAndBus(data.getgCoId()) || data.getMid().equals(getLoginUser().getMid())) {
            canDelFlag = true;
        } else {
            canDelFlag = false;
        }

        if (canDelFlag) {
            holder.tvDel.setVisibility(View.VISIBLE);
        } else {
            holder.tvDel.setVisibility(View.GONE);
        }

        // The listener is set even when the button is hidden. It captures this row's item and
        // position for deleteConfirm.
        holder.tvDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                deleteConfirm(data.getMsg_id(), position);
            }
        });
    }

    /**
     * 商圈的样式
     *
     * @param holder
     * @param data
     */
    private void setWeboView(MsgListViewHolder holder, CenterData data) {

        ViewUtils.hideViews(holder.tvAt, holder.ivTagMans);
        String coId = data.getgCoId();

        if (StrUtil.isEmptyOrNull(coId)) {
            // Posts without a company id fall back to the screen's company parameter for the
            // author header.
            coId = getCoIdParam();
        }

        MsgListViewUtils.setUserView(ctx, holder, data.getMid(), coId, true);
        // 用户可能存在于多个商会
        List<CompanyInfoData> list = SytevioApplication.getInstance().getCos();
        if (StrUtil.listNotNull(list) && list.size() > 1) {
            String name = StrUtil.subStrDot(ContactUtil.getShanghuiName(data.getgCoId()), 9);
            if (StrUtil.notEmptyOrNull(name)) {
                holder.tvShanghui.setVisibility(View.VISIBLE);
                holder.tvShanghui.setText(name);
            } else {
                holder.tvShanghui.setVisibility(View.GONE);
            }
        } else {
            holder.tvShanghui.setVisibility(View.GONE);
        }
    }

    /**
     * Created lazily by getWeboHeadView. onActivityResult forwards to it only once it exists.
     */
    private WeboHeadView weboHeadView;

    @Override
    protected void onClickDo(View v) {

        // Only the left title button is handled: shared state is cleared, then the activity
        // finishes.
        if (v == this.sharedTitleView.getButtonLeft()) {
            backDo();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first, then the same cleanup as the title back button.
        super.onBackPressed();
        backDo();
    }

    /**
     * Clears the selected images and at-data kept on the application instance and resets
     * MsgListViewUtils, so that none of them carry over to the next screen.
     */
    private void backDo() {
        SytevioApplication.getInstance().getSelectedImgs().clear();
        SytevioApplication.getInstance().setmAtData(null);

        MsgListViewUtils.clearAll();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping any row closes the comment bar and its keyboard. It does nothing if the views
        // were never built.
        if (sendCommentView == null || llCommentView == null)
            return;

        XUtil.hideKeyBoard(sendCommentView.getEtContent());
        llCommentView.setVisibility(View.GONE);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Turns a list position into a data index by subtracting the headers. For example, with
        // one header, position 3 gives index 2. A long press on a header is consumed without
        // opening a menu.
        int i = position - lvWebo.getHeaderViewsCount();
        if (i < 0)
            return true;
        CenterData tmp = this.centerDatas.get(i);

        // The menu is offered only for posts whose send status is SUCCEED. A null item passes this
        // check, but showLongClickDlg returns early on a null adapter item.
        if (tmp == null || tmp.getSend_status().intValue() == EnumData.MsgSendStatusEnum.SUCCEED.value()) {
            showLongClickDlg(i);
        }

        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    boolean canDelFlag = false;

    private void showLongClickDlg(final int position) {

        // The index here is a data index, passed on from onItemLongClick or from the link card.
        final CenterData data = (CenterData) this.lvAdapter.getItem(position);

        if (data == null) {
            return;
        }

        // Deletion is allowed for the post's author or when XUtil.judgeCanAdmin passes for this
        // screen's coId.
        canDelFlag = data.getMid().equals(getLoginUser().getMid()) || XUtil.judgeCanAdmin(this.coId);

        String[] normalOp;
        String[] deleteOp;
        // Sharing is offered only when CoConfig.common_share is false. The delete option is
        // inserted at index 1 only when canDelFlag is set.
        if (!CoConfig.common_share) {
            normalOp = new String[]{"复制", "分享到"};
            deleteOp = new String[]{"复制", "删除", "分享到"};
        } else {
            normalOp = new String[]{"复制"};
            deleteOp = new String[]{"复制", "删除"};
        }

        String[] paramOp = null;
        if (this.canDelFlag) {
            paramOp = deleteOp;
        } else {
            paramOp = normalOp;
        }

        this.longDialog = DialogUtil.initLongClickDialog(this, null, paramOp, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                longDialog.dismiss();
                // The view tag holds the index of the tapped option. Index 1 therefore means
                // delete in the delete list but share in the normal list, and index 2 exists only
                // in the delete-plus-share list. For example, a post that cannot be deleted, with
                // sharing on, shows [copy, share], and tag 1 calls shareTo.
                int s = (Integer) v.getTag();

                switch (s) {
                    case 0// 复制
                            : {
                        // For a link post the copy option copies the link's URL, and nothing is
                        // copied if that URL is empty. Other posts copy their text content.
                        String links = data.getLink();
                        if (StrUtil.notEmptyOrNull(links)) {
                            LinksData linksData = JSON.parseObject(links, LinksData.class);

                            if (linksData != null && StrUtil.notEmptyOrNull(linksData.getUrl())) {
                                StrUtil.copyText(linksData.getUrl());
                            }
                        } else {
                            StrUtil.copyText(data.getContent());
                        }
                    }
                    break;
                    case 1:// 可删除时删除，否则分享
                        if (canDelFlag) {
                            deleteConfirm(data.getMsg_id(), position);
                        } else if (!CoConfig.common_share) {
                            shareTo(data);
                        }
                        break;
                    case 2:
                        if (!CoConfig.common_share) {
                            shareTo(data);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        this.longDialog.show();
    }

    /**
     * Link posts share the link title and URL. Other posts share their text with a built share
     * URL, attaching a cached picture when one is available and otherwise passing the text again.
     */
    private void shareTo(CenterData data) {
        if (data == null) {
            return;
        }

        String curUrl;

        Bitmap bitmap;

        String links = data.getLink();
        if (StrUtil.notEmptyOrNull(links)) {
            LinksData linksData = JSON.parseObject(links, LinksData.class);

            if (linksData != null) {
                // Only the bitmap cache is consulted and nothing is downloaded. Without a cached
                // image, the link title is passed again in place of the image.
                bitmap = getBitmapUtil().getBitmapFromCache(linksData.getImage());
                if (bitmap != null) {
                    ShareUtil.getInstance(ctx).share(ctx, linksData.getTitle(), new UMImage(ctx, bitmap),
                            linksData.getUrl());
                } else {
                    ShareUtil.getInstance(ctx).share(ctx, linksData.getTitle(), linksData.getTitle(), linksData.getUrl());
                }
            }
        } else {
            String serverIp = "www.share.example";
            // is_private_ip defaults to false. When it is set, the host is read from the
            // private_ip preference.
            if (WPfCommon.getInstance().get("is_private_ip", Boolean.class, false).booleanValue()) {
                serverIp = WPfCommon.getInstance().get("private_ip", String.class);
            }

            String shareType = "";

            if (centerMode == CENTER_MODE.WEBO) {
                shareType = EnumData.ShareType.WEBO.value();
            }
            String shareHead = "http://" + serverIp;

            // The type travels inside the encoded id rather than as its own query parameter. For
            // example, msg id m1 with type T appends StrUtil.shareEncode("m1&type=T") after
            // "?id=".
            curUrl = shareHead + "/share/shareInfo.htm?id=" + StrUtil.shareEncode(data.getMsg_id() + "&type=" + shareType);

            List<AttachmentData> files = data.getPics();
            if (StrUtil.listNotNull(files)) {
                AttachmentData fileData = files.get(0);
                // The cache key is the first picture's URL plus "&th=" and the small thumbnail
                // type, so only that thumbnail variant is looked for.
                String key = fileData.getUrl() + "&th=" + EnumData.ImageThumbTypeEnums.THUMB_SMALL.value();
                bitmap = getBitmapUtil().getBitmapFromCache(key);

                if (bitmap == null) {
                    bitmap = getBitmapUtil().getBitmapFromCache(key);
                }

                if (bitmap != null) {
                    ShareUtil.getInstance(ctx).share(ctx, data.getContent(), new UMImage(ctx, bitmap), curUrl);
                } else {
                    ShareUtil.getInstance(ctx).share(ctx, data.getContent(), data.getContent(), curUrl);
                }
            } else {
                ShareUtil.getInstance(ctx).share(ctx, data.getContent(), data.getContent(), curUrl);
            }
        }
    }

    /**
     * 屏蔽确认框
     *
     * @param position
     */
    private void pingbiConfirm(final int position) {
        // Only the positive button masks the author of centerDatas[position]. Any button dismisses
        // the dialog.
        Dialog mDialog = DialogUtil.initCommonDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        CenterData cur = centerDatas.get(position);
                        if (cur != null && StrUtil.notEmptyOrNull(cur.getMid())) {
                            // maskPeople reports the value 2 as a mask being added and any other
                            // value as a mask being removed.
                            maskPeople(cur.getMid(), 2);
                        }
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        }, "确定要屏蔽该成员商圈动态?");
        mDialog.show();

    }

    /**
     * 删除确认框
     *
     * @param wId
     * @param position
     */
    private void deleteConfirm(final String wId, final int position) {
        // Only the positive button calls delWebo with the captured id and position. Any button
        // dismisses the dialog.
        Dialog mDialog = DialogUtil.initCommonDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        delWebo(wId, position);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        }, "确定要删除吗?");
        mDialog.show();

    }

    /**
     * 评论操作
     *
     * @param msgId
     */
    private void comment(String msgId, final List<? extends BaseData> items, final int position) {
        // Called by the row helper with the post's message id. If items is null, the comment goes
        // to the post itself; otherwise it is a reply to items[position].
        if (StrUtil.isEmptyOrNull(msgId)) {
            L.e("父控件的id为空，这个不能处理");
            return;
        }

        // The post is looked up by id in centerDatas rather than by position, so the lookup still
        // works if rows have moved since the tap.
        final CenterData centerData = findMsgById(msgId);

        if (centerData == null) {
            L.e("父控件的id为空，这个不能处理");
            return;
        }

        // 是不是全局的评论
        if (items == null) {
            commenDo(centerData, null, null);
            return;
        }

        BaseData tmpData = items.get(position);

        if (tmpData == null && !(tmpData instanceof CenterReplysData)) {
            L.e("找不到要评论的进展");
            return;
        }

        // 回复的是回复
        CenterReplysData replysData = (CenterReplysData) tmpData;
        String upMid = null;
        String replyId = null;
        if (replysData != null) {
            upMid = replysData.getMid();
            replyId = replysData.getReplyId();
        }

        final String tmpRpId = replyId;
        commenDo(centerData, upMid, tmpRpId);

    }

    private void commenDo(final CenterData centerData, final String upMid, final String tmpRpId) {
        // The send listener is replaced on every call, so only the latest chosen target receives
        // the next send.
        sendCommentView.setBtOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWeBoReply(centerData, tmpRpId);
            }
        });

        // The hint targets the post's author unless the comment is a reply to another reply, in
        // which case it targets that reply's author.
        String mid = centerData.getMid();
        if (StrUtil.notEmptyOrNull(upMid)) {
            mid = upMid;
        }

        SelData contact = null;
        if (centerMode == CENTER_MODE.WEBO) {
            contact = ContactUtil.getCMByMid(mid, this.coId);
        } else {
            contact = ContactUtil.getCMByMid(mid, null);
        }
        // The hint is reset first, so a name left from an earlier target does not remain when no
        // contact name is found.
        sendCommentView.getEtContent().setHint("评论");

        if (centerData != null && contact != null) {
            if (StrUtil.notEmptyOrNull(contact.getmName())) {
                sendCommentView.getEtContent().setHint("回复" + contact.getmName());
            }
        }

        // The bar is shown and focused only after the hint and send target are set.
        llCommentView.setVisibility(View.VISIBLE);

        sendCommentView.becomeFocues();
    }

    private void sendWeBoReply(final CenterData centerData, String replyId) {

        final String weboId = centerData.getMsg_id();
        // One params object is reused for every send, so msId and content are overwritten on each
        // call. upId is set to the reply id, or cleared when none is given.
        getWeboCommentParams().setMsId(weboId);

        String content = sendCommentView.getEtContent().getText().toString();

        // Each chosen person's key found in the typed text is replaced by that person's
        // ArtData.getRealData() before sending. Keys not present in the text are skipped.
        for (String key : sendCommentView.getChoosePeople().keySet()) {
            if (content.contains(key)) {

                ArtData artData = (ArtData) sendCommentView.getChoosePeople().get(key);
                if (artData != null) {
                    content = content.replace(key, artData.getRealData());
                }
            }
        }

        getWeboCommentParams().setContent(content);

        if (StrUtil.notEmptyOrNull(replyId)) {
            getWeboCommentParams().setUpId(replyId);
        } else {
            getWeboCommentParams().setUpId(null);
        }

        // On success the input is cleared through sendComplete, the bar is hidden, and the
        // returned reply is appended. On error the bar is also hidden and no reply is added.
        ServiceRequester weboRequester = new ServiceRequester(ctx) {
            @Override
            public void onResult(ResultEx result) {
                if (result.isSuccess()) {

                    sendCommentView.sendComplete();
                    llCommentView.setVisibility(View.GONE);
                    CenterReplysData data = result.getDataObject(CenterReplysData.class);

                    if (data != null) {
                        replySuccess(data, centerData);
                    }
                }
            }

            @Override
            public void onError(Integer error) {
                super.onError(error);
                sendCommentView.sendComplete();
                llCommentView.setVisibility(View.GONE);
            }

        };

        UserService.getDataFromServer(getWeboCommentParams(), weboRequester);

        // The at-data is cleared as soon as the request is queued, not when its result arrives.
        SytevioApplication.getInstance().setmAtData(null);
    }

    private void replySuccess(CenterReplysData data, CenterData centerData) {
        // reply_list is stored as JSON text. It is parsed, the new reply is appended, and the list
        // is written back with toString together with the new count.
        List<CenterReplysData> replysDatas = JSON.parseArray(centerData.getReply_list(), CenterReplysData.class);
        if (replysDatas == null) {
            replysDatas = new ArrayList<CenterReplysData>();
        }

        replysDatas.add(data);
        centerData.setReply_list(replysDatas.toString());
        centerData.setReply_cnt(String.valueOf(replysDatas.size()));

        // The post is found again by id before writing back, because findPositionById gives its
        // current index.
        int tmpPosition = findPositionById(centerData.getMsg_id());
        centerDatas.set(tmpPosition, centerData);

        // Both clearKey calls run before setItems, so the rebind that setItems causes does not see
        // the entries they remove.
        MsgListViewUtils.clearKey(centerData.getMsg_id(), 2);
        MsgListViewUtils.clearKey(centerData.getMsg_id(), 3);

        lvAdapter.setItems(centerDatas);
    }

    private WeboCommentParams weboCommentParams;

    /**
     * 回复商圈评论
     *
     * @return
     */
    public WeboCommentParams getWeboCommentParams() {
        // Built once and then reused for every reply, with the WEBO_REPLY request type and REPLY
        // status. Outside WEBO mode it stays null.
        if (this.weboCommentParams == null) {
            // 商圈回复
            if (centerMode == CENTER_MODE.WEBO) {
                this.weboCommentParams = new WeboCommentParams(EnumData.RequestType.WEBO_REPLY.order());
                this.weboCommentParams.setStatus(WeboCommentParams.replyType.REPLY.value());
            }
        }

        return this.weboCommentParams;
    }

    /**
     * 执行删除动作
     *
     * @param position
     */
    private void doDel(int position) {

        // Deletes locally, with no server call: the queued send row, its upload-file rows, the
        // cached WeBoData row and the list item.
        CenterData data = (CenterData) lvAdapter.getItem(position);

        if (data != null) {

            // 删除原先的
            WaitSendData sendData = getDbUtil().findByWhere(WaitSendData.class, "saveId=" + data.getMsg_id());
            if (sendData != null) {
                // 同时删除待发送表和文件表中同一个ID的数据
                getDbUtil().deleteById(WaitSendData.class, sendData.getgId());
                // Upload files are tied to the queued row through sendId, so both deletes use that
                // row's gId.
                getDbUtil().deleteByWhere(WaitUpFileData.class, "sendId = " + sendData.getgId());
            }

            // 商圈删除原先的
            if (centerMode == CENTER_MODE.WEBO) {
                getDbUtil().deleteById(WeBoData.class, data.getMsg_id());
            }

            // The item is removed from the adapter's own list by position, then the list view is
            // refreshed.
            this.lvAdapter.getItems().remove(position);
            L.toastShort("已删除");

            this.lvAdapter.notifyDataSetChanged();

            this.loadComplete();
        }

    }

    /**
     * 重发弹出框
     *
     * @param position
     */
    private void resendConfirm(final int position) {
        // Only the positive button calls resend. Any button dismisses the dialog.
        Dialog mDialog = DialogUtil.initCommonDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        resend(position);
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        }, "确定要重发吗?");
        mDialog.show();

    }

    private void resend(int position) {

        // The post must still have a queued send row for anything to happen.
        CenterData centerData = (CenterData) lvAdapter.getItem(position);
        if (centerData != null) {
            WaitSendData data = getDbUtil().findByWhere(WaitSendData.class, "saveId=" + centerData.getMsg_id());
            if (data != null) {
                List<Integer> gSendingIds = SytevioApplication.getInstance().getgSendingIds();
                // If the row's gId is already in the application's list of ids being sent, nothing
                // is started, so a second tap does not queue the same item twice.
                if (!gSendingIds.contains(data.getgId())) {
                    // 确定发送该条数据
                    Intent intent = new Intent(this, AttachService.class);
                    // The queued row is handed to AttachService under the key "key_attach_op".
                    intent.putExtra("key_attach_op", data);
                    // 启动服务
                    startService(intent);
                }
            }
        }
    }

    /**
     * 评论的时候，删除回复操作激活。
     *
     * @param repDatas
     * @param position
     */
    private void delRelpy(final String rId, final List<? extends BaseData> repDatas, final int position) {

        // Here rId is the parent post's message id, and position indexes the reply list given by
        // the row helper.
        BaseData tmpData = repDatas.get(position);

        if (tmpData != null && tmpData instanceof CenterReplysData) {

            final CenterReplysData replyData = (CenterReplysData) tmpData;

            ServiceParams serviceParams = null;

            // 商圈删除
            if (centerMode == CENTER_MODE.WEBO) {
                serviceParams = new ServiceParams(EnumData.RequestType.WEBO_COMMENT_DELETE.order());
                // The server deletes the reply by its replyId.
                serviceParams.put("reId", replyData.getReplyId());
            }

            if (serviceParams == null) {
                L.e("错误");
                return;
            }

            ServiceRequester weboRequester = new ServiceRequester(ctx) {
                @Override
                public void onResult(ResultEx result) {
                    if (result.isSuccess()) {
                        L.toastShort("删除成功");
                        // The reply is removed from the caller's list in place, and only after the
                        // server reports success. That edited list is then written into the post's
                        // reply_list and count.
                        repDatas.remove(position);

                        CenterData curData = findMsgById(rId);

                        if (curData != null) {
                            curData.setReply_list(repDatas.toString());
                            curData.setReply_cnt(String.valueOf(repDatas.size()));

                            int tmpPosition = findPositionById(curData.getMsg_id());
                            // The post is put back at the index findPositionById gives and the
                            // adapter is reset with centerDatas.
                            centerDatas.set(tmpPosition, curData);
                            lvAdapter.setItems(centerDatas);
                        } else {
                            L.e("没有找到要删除的回复");
                        }
                    }
                }
            };
            UserService.getDataFromServer(serviceParams, weboRequester);
        } else {
            L.e("数据错误，需要修改");
        }
    }

    /**
     * Sends a like or an unlike for msId. On success it edits the like list of
     * centerDatas[position] locally instead of reloading it.
     */
    private void zan(final boolean zan, String msId, final int position) {

        Integer atype = null;

        if (zan) {
            // 赞
            if (centerMode == CENTER_MODE.WEBO) {
                // Each direction uses its own request type. Outside WEBO mode atype stays null and
                // nothing is sent.
                atype = EnumData.RequestType.WEBO_ZAN.order();
            }

        } else {
            if (centerMode == CENTER_MODE.WEBO) {
                atype = EnumData.RequestType.WEBO_ZAN_DEL.order();
            }
        }

        if (atype == null) {
            L.e("错误");
            return;
        }

        ServiceParams serviceParams = new ServiceParams(atype);
        serviceParams.put("msId", msId);

        ServiceRequester weboRequester = new ServiceRequester(ctx) {
            @Override
            public void onResult(ResultEx result) {

                if (result.isSuccess()) {

                    // position indexes centerDatas directly, with no header offset.
                    CenterData cur = centerDatas.get(position);

                    List<ZanData> tmpList;

                    if (StrUtil.notEmptyOrNull(cur.getZan_list())) {
                        tmpList = JSON.parseArray(cur.getZan_list(), ZanData.class);
                    } else {
                        tmpList = new ArrayList<ZanData>();
                    }

                    // Unliking removes only the first entry whose mid is the current user's. For
                    // example, [A, me, B] becomes [A, B].
                    if (!zan) {
                        int tmpId = -1;
                        for (int i = 0; i < tmpList.size(); i++) {
                            if (tmpList.get(i).getMid().equals(getMid())) {
                                tmpId = i;
                                break;
                            }
                        }

                        if (tmpId != -1) {
                            tmpList.remove(tmpId);
                        }
                    } else {
                        // Liking adds an entry with the contact's sId and name for this company.
                        // If no contact is found, it falls back to the user's mid and login name.
                        SelData selData = ContactUtil.getCMByMid(getMid(), coId);

                        if (selData != null) {
                            tmpList.add(new ZanData(selData.getsId(), selData.getmName()));
                        } else {
                            tmpList.add(new ZanData(getMid(), getLoginUser().getmName()));
                        }

                    }

                    // The list is stored back as text and the adapter is reset so that the row
                    // rebinds.
                    cur.setZan_list(tmpList.toString());
                    centerDatas.set(position, cur);

                    lvAdapter.setItems(centerDatas);
                }
            }

        };
        UserService.getDataFromServer(serviceParams, weboRequester);
    }

    /**
     * 商圈屏蔽
     *
     * @param sMid
     * @param mask
     */
    private void maskPeople(String sMid, final int mask) {
        // The mask flag is sent as a string. The response only changes the toast text; the list is
        // left as it is.
        ServiceParams serviceParams = new ServiceParams(EnumData.RequestType.WEBO_MASK.order());
        serviceParams.put("sMid", sMid);
        serviceParams.put("mask", String.valueOf(mask));

        ServiceRequester weboRequester = new ServiceRequester(ctx) {
            @Override
            public void onResult(ResultEx result) {
                if (result.isSuccess()) {
                    if (mask == 2) {
                        L.toastShort("添加屏蔽成功~");
                    } else {
                        L.toastShort("取消屏蔽成功~");
                    }
                }
            }

        };
        UserService.getDataFromServer(serviceParams, weboRequester);
    }

    private void delWebo(final String msgId, final int position) {

        ServiceParams serviceParams = null;

        // 商圈删除
        if (centerMode == CENTER_MODE.WEBO) {
            // Only WEBO mode has a delete request type. Any other mode logs an error and returns
            // before sending.
            serviceParams = new ServiceParams(EnumData.RequestType.WEBO_DELETE.order());
        }

        if (serviceParams == null) {
            L.e("错误，不是微博删除");
            return;
        }

        serviceParams.put("msId", msgId);

        CenterData data = (CenterData) lvAdapter.getItem(position);
        if (data != null) {
            // The request is scoped to the post's own company when the item is found.
            serviceParams.setmCoId(data.getgCoId());
        }

        ServiceRequester weboRequester = new ServiceRequester(this) {
            @Override
            public void onResult(ResultEx result) {
                if (result.isSuccess()) {
                    L.toastShort("删除成功");
                    // On success the item is removed at the position captured when the dialog was
                    // opened, and the cached WeBoData row is deleted by the same id.
                    lvAdapter.getItems().remove(position);
                    lvAdapter.notifyDataSetChanged();

                    // 商圈删除原先的
                    if (centerMode == CENTER_MODE.WEBO) {
                        getDbUtil().deleteById(WeBoData.class, msgId);
                    }
                }
            }
        };
        UserService.getDataFromServer(serviceParams, weboRequester);
    }

    /**
     * Built once, with the WEBO reply type, this screen's coId and the reply class. Its callback
     * sends every row action to the matching handler in this class. Outside WEBO mode it returns
     * null, and because that null is not kept, each call tries again.
     */
    public ListZanReplyErrorUtils getListZanReplyErrorUtils() {

        if (this.listZanReplyErrorUtils == null) {

            Integer zrType = null;
            if (centerMode == CENTER_MODE.WEBO) {
                zrType = ViewEnum.ZanReplyEnum.TYPE_WEBO.value();
            }

            if (zrType == null) {
                L.e("错误");
                return null;
            }

            this.listZanReplyErrorUtils = new ListZanReplyErrorUtils(this.ctx, zrType, this.coId,
                    CenterReplysData.class);
            this.listZanReplyErrorUtils.setZanRelayInterface(new ListZanReplyErrorUtils.ZanReplyErrorInterface() {
                @Override
                public void zanClick(boolean zan, String rId, int position) {
                    zan(zan, rId, position);
                }

                @Override
                public void pingbiClick(int position) {
                    pingbiConfirm(position);
                }

                @Override
                public void resendErrClick(int position) {
                    resendConfirm(position);
                }

                @Override
                public void delErrClick(int position) {
                    doDel(position);
                }

                @Override
                public void delReplyClick(String rId, List<? extends BaseData> repDatas, int position) {
                    delRelpy(rId, repDatas, position);
                }

                @Override
                public void copyDo(BaseData baseData) {
                    // Only reply items can be copied from the reply list. Anything else is logged
                    // and ignored.
                    if (baseData instanceof CenterReplysData) {
                        StrUtil.copyText(((CenterReplysData) baseData).getContent());
                    } else {
                        L.e("数据对象不对");
                    }
                }

                @Override
                public void commentClick(String rId, List<? extends BaseData> items, int position) {
                    comment(rId, items, position);
                }
            });
        }
        return this.listZanReplyErrorUtils;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to the head view only once getWeboHeadView has created it.
        super.onActivityResult(requestCode, resultCode, data);
        if (weboHeadView != null) {
            weboHeadView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Created on first call with the current user's mid, the global company id and a false flag,
     * and then reused.
     */
    public WeboHeadView getWeboHeadView() {
        if (weboHeadView == null) {
            weboHeadView = new WeboHeadView(ctx, getMid(), SytevioApplication.getgMCoId(), false);
        }

        return weboHeadView;
    }

}
