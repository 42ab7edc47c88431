/*
 * Shared base for chat message list adapters. Each message is mapped to one of twelve row layouts,
 * its views are cached in a TalkListViewHolder, and filling the row is handed to a single
 * TalkShowHandler. Subclasses supply the message list and per-position facts such as the isFriend
 * flag, attachment, message id and status display, which getItemViewType and the show handler
 * read. Odd row types are used where isFriend is true and even ones otherwise. getView's layout
 * switch must therefore stay in step with getItemViewType and getViewTypeCount.
 */
package com.fennenor.ss.modules.assist.talk;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennenor.ss.R;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.modules.assist.activity.SharedTalkActivity;
import com.sytevio.utils.view.CommonImageView;
import com.sytevio.utils.view.TalkMaskImage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 聊天消息类Adapter的公共部分
 */
public abstract class CommonTalkAdapter<T extends BaseData> extends BaseAdapter {

    /**
     * Owning activity; serves as inflater context, dialog host, string source and the context
     * given to the show handler.
     */
    protected SharedTalkActivity<T> ctx;
    private TalkShowHandler<T> showHandler;
    /**
     * Messages recorded as played; created on first use through getPlayedSet, and as a HashSet it
     * depends on T's equals and hashCode.
     */
    protected Set<T> playedSet;

    public CommonTalkAdapter(SharedTalkActivity<T> ctx) {
        this.ctx = ctx;
    }

    /**
     * May return null; getCount then reports zero rows and getItem returns null.
     */
    public abstract List<T> getItems();

    public abstract void setItems(ArrayList<T> mas);

    public abstract void backMsgSuccess(int position);

    /**
     * Read from the application-wide value on each call rather than cached here.
     */
    protected String getCoId() {
        return SytevioApplication.getgMCoId();
    }

    protected abstract void backMsgDo(int position);

    protected abstract boolean isFriend(int position);

    /**
     * Default does nothing; subclasses override it to react to a long press on a row's avatar.
     */
    protected void iconLongClick(int position, String mid, ImageView ivAvatar) {
    }

    protected abstract AttachmentData getAttData(int position);

    protected abstract boolean showStatus();

    protected abstract String getMid(int position);

    /**
     * Tip dialog with only a confirm button, whose click just dismisses it.
     */
    protected void showBackDlg() {
        DialogUtil.initCommonDialog(ctx, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, ctx.getString(R.string.back_tips), null, ctx.getString(R.string.dialog_confirm), null).show();
    }

    /**
     * Created lazily on first call and then reused, so every row is filled by the same handler
     * instance.
     */
    public TalkShowHandler<T> getShowHandler() {
        if (showHandler == null) {
            showHandler = new TalkShowHandler<T>(ctx, this);
        }
        return showHandler;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, 0 through 11, because ListView keeps
        // recycled rows per type.
        return 12;
    }

    @Override
    public int getCount() {
        int len = getItems() == null ? 0 : getItems().size();
        // Side effect: when the list holds exactly one message, that message is flagged through
        // the activity to show its time.
        if (len == 1) {
            T ma = getItems().get(0);
            ctx.setShowTime(ma, true);
        }
        return len;
    }
    @Override
    public Object getItem(int position) {
        return getItems() == null ? null : getItems().get(position);
    }

    @Override
    public int getItemViewType(int position) {
        T ma = (T)getItem(position);
        // Checks run in a fixed order (link, meet, file, hb, voice, then plain), so a message
        // matching several kinds takes the first. Example: a voice message where isFriend is true
        // gives 3, which getView inflates as cell_chatting_from_voice; with isFriend false it
        // gives 2 and cell_chatting_to_voice.
        return TalkDataHandler.isLink(ma) ? (isFriend(position) ? 5 : 4)
                : TalkDataHandler.isMeet(ma) ? (isFriend(position) ? 11
                : 10) : TalkDataHandler.isFile(ma) ? (isFriend(position) ? 7 : 6)
                : TalkDataHandler.isHb(ma) ? (isFriend(position) ? 9 : 8) : TalkDataHandler
                .isVoice(ma) ? (isFriend(position) ? 3 : 2)

                : (isFriend(position) ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot, not the message, when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        TalkListViewHolder talkListViewHolder;
        // A row is inflated only when ListView offers no recycled view; a recycled view comes from
        // the same type, so its stored holder matches its layout.
        if (view == null) {
            talkListViewHolder = new TalkListViewHolder();
            int type = getItemViewType(position);
            LayoutInflater inflater = LayoutInflater.from(ctx);
            switch (type) {
                case 1:
                    view = inflater.inflate(R.layout.cell_chatting_from_new, null);
                    break;
                case 3:
                    view = inflater.inflate(R.layout.cell_chatting_from_voice, null);
                    break;
                case 0:
                    view = inflater.inflate(R.layout.cell_chatting_to_new, null);
                    break;
                case 2:
                    view = inflater.inflate(R.layout.cell_chatting_to_voice, null);
                    break;
                case 5:
                    view = inflater.inflate(R.layout.cell_chatting_from_links, null);
                    break;
                case 4:
                    view = inflater.inflate(R.layout.cell_chatting_to_links, null);
                    break;
                case 7:
                    view = inflater.inflate(R.layout.cell_chatting_from_file, null);
                    break;
                case 6:
                    view = inflater.inflate(R.layout.cell_chatting_to_file, null);
                    break;

                case 9:
                    view = inflater.inflate(R.layout.cell_chatting_from_hb, null);
                    break;
                case 8:
                    view = inflater.inflate(R.layout.cell_chatting_to_hb, null);
                    break;

                case 11:
                    view = inflater.inflate(R.layout.cell_chatting_from_yj, null);
                    break;
                case 10:
                    view = inflater.inflate(R.layout.cell_chatting_to_yj, null);
                    break;
                default:
                    break;
            }

            // Every holder field is looked up whatever the type; findViewById returns null for ids
            // absent from the chosen layout, so which fields are set depends on the row type.
            talkListViewHolder.tvTime = (TextView) view.findViewById(R.id.tvTime);
            talkListViewHolder.tvSystemDy = (TextView) view.findViewById(R.id.tv_system_dy);
            talkListViewHolder.ivAvatar = (CommonImageView) view.findViewById(R.id.ivAvatar);
            talkListViewHolder.vRealContent = view.findViewById(R.id.rl_real_content);
            talkListViewHolder.tvName = (TextView) view.findViewById(R.id.tvName);
            talkListViewHolder.ivImage = (TalkMaskImage) view.findViewById(R.id.ivImage);
            talkListViewHolder.ivMeetAvatar = (CommonImageView) view.findViewById(R.id.ivMeetAvatar);
            talkListViewHolder.tvMeetPeopleCnt = (TextView) view.findViewById(R.id.tvMeetPeopleCnt);
            talkListViewHolder.tvMeetLoc = (TextView) view.findViewById(R.id.tvMeetLoc);
            talkListViewHolder.tvMeetTime = (TextView) view.findViewById(R.id.tvMeetTime);

            talkListViewHolder.tvText = (TextView) view.findViewById(R.id.tvText);

            talkListViewHolder.ivVideoPlay = (CommonImageView) view.findViewById(R.id.iv_video_play);
            talkListViewHolder.tvLoc = (TextView) view.findViewById(R.id.tv_loc_text);
            talkListViewHolder.tvVideoStatus = (TextView) view.findViewById(R.id.tvVideoStatus);
            talkListViewHolder.tvSecond = (TextView) view.findViewById(R.id.tvSecond);
            talkListViewHolder.ivUnRead = (CommonImageView) view.findViewById(R.id.ivUnRead);
            talkListViewHolder.vContent = view.findViewById(R.id.rl_content);
            talkListViewHolder.pbProgress = (ProgressBar) view.findViewById(R.id.pbProgress);
            talkListViewHolder.prSending = (ProgressBar) view.findViewById(R.id.pr_sending);

            talkListViewHolder.tvState = (TextView) view.findViewById(R.id.tvState); // 发送状态

            talkListViewHolder.ivState = (CommonImageView) view.findViewById(R.id.ivState);

            talkListViewHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
            talkListViewHolder.tvLinkText = (TextView) view.findViewById(R.id.tvLinkText);

            talkListViewHolder.tvReadShow = (TextView) view.findViewById(R.id.tvReadShow);
            talkListViewHolder.tvFileSize = (TextView) view.findViewById(R.id.tvFileSize);
            talkListViewHolder.tvFileStatus = (TextView) view.findViewById(R.id.tvFileStatus);

            // Storing the holder as the tag lets the recycled branch skip all these lookups.
            view.setTag(talkListViewHolder);

        } else {
            talkListViewHolder = (TalkListViewHolder) view.getTag();
        }


        // Runs for new and recycled rows alike, so content left from a previous position is
        // replaced here.
        getShowHandler().showContents(position, talkListViewHolder);
        return view;
    }

    /**
     * Created on first call so that all callers share one set instance.
     */
    public Set<T> getPlayedSet() {
        if (playedSet == null) {
            playedSet = new HashSet<T>();
        }
        return playedSet;
    }


}
