/*
 * Handles taps and long presses on chat list items held by a CommonTalkAdapter. clickDo skips the
 * user's own messages that are still sending or have failed. It then picks one action by message
 * type: open a meeting, link, location, image, video or file, play a voice message, or open a red
 * packet. longClick builds a menu from getMenus and sends the chosen id through longClickDo. Voice
 * playback keeps the static lastPlayPath and the adapter's played set in step, and when a clip
 * ends it moves on to the next unread received voice message.
 */
package com.fennenor.ss.modules.assist.talk;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;

import com.meltario.im.JrmfInterface;
import com.fennenor.ss.component.AttachService;
import com.fennenor.ss.component.imageselect.SelectMediaUtils;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.component.utils.DialogUtil;
import com.fennenor.ss.component.utils.LnUtil;
import com.fennenor.ss.component.utils.ShareUtil;
import com.fennenor.ss.component.utils.XUtil;
import com.fennenor.ss.component.utils.locate.LocationActivity;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData;
import com.fennenor.ss.data.MenuEnumData;
import com.fennenor.ss.data.MyLocData;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.TransData;
import com.fennenor.ss.data.WPf;
import com.fennenor.ss.data.base.WebViewData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.html.LinksData;
import com.fennenor.ss.data.net.assist.attach.AttachmentData;
import com.fennenor.ss.data.net.work.discuss.DiscussMeetData;
import com.fennenor.ss.data.net.work.discuss.DiscussProgress;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.data.net.wq.talk.RedPacketData;
import com.fennenor.ss.data.net.wq.talk.params.HbParams;
import com.fennenor.ss.modules.assist.activity.SharedTalkActivity;
import com.fennenor.ss.modules.assist.video.VideoPlayActivity;
import com.fennenor.ss.modules.assist.webview.WebViewActivity;
import com.fennenor.ss.modules.setting.workcenter.WcAddActivity;
import com.fennenor.ss.modules.work.discuss.DiscussProgressActivity;
import com.fennenor.ss.modules.work.meet.MeetDetailActivity;
import com.fennenor.ss.modules.wq.OpenFileActivity;
import com.fennenor.ss.modules.wq.talk.TalkActivity;
import com.umeng.socialize.media.UMImage;
import com.sytevio.utils.L;
import com.sytevio.utils.PlayerManager;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.datastorage.file.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Generic over the adapter's item type so that played-set entries and list items keep type T. It
 * is built only through the protected constructor, by code that supplies the activity and adapter
 * it acts on.
 */
public class TalkClickHandler<T extends BaseData> {
    /**
     * Static, so it is shared by every handler instance. It holds the voice URL last started, and
     * handlePlay uses it to treat a second tap on the same clip as a stop.
     */
    protected static String lastPlayPath;
    protected SharedTalkActivity<T> ctx;
    /**
     * Filled by initRet each time a red packet is opened, replacing the previous value. Being
     * static, it outlives the handler that set it.
     */
    public static HbParams lastHbParams;
    protected CommonTalkAdapter<T> adapter;
    /**
     * Kept as a field so the anonymous click listener in longClick can dismiss the dialog. It is
     * replaced on every long press.
     */
    private Dialog menuDialog;

    /**
     * Returns true only for the user's own items (not isFriend) whose send status is SENDING or
     * ERROR. Received items, null items and items with no status all give false.
     */
    private boolean notSuccess(int pos) {
        boolean isNot = false;
        if (!this.adapter.isFriend(Integer.valueOf(pos))) {
            BaseData data = (BaseData) this.adapter.getItem(pos);
            if (data != null) {
                Integer sendStatus = TalkDataHandler.getSendStatus(data);
                if (sendStatus != null)
                    if (sendStatus == EnumData.MsgSendStatusEnum.SENDING.value() || sendStatus == EnumData.MsgSendStatusEnum.ERROR.value())
                        isNot = true;
            }
        }
        return isNot;
    }

    /**
     * True when the item list is null or empty, or pos is past the last index. For example, with 3
     * items, pos 3 gives 2 < 3, so it is true.
     */
    private boolean posNotExist(int pos) {
        return !StrUtil.listNotNull(this.adapter.getItems()) || this.adapter.getItems().size() - 1 < pos;
    }

    protected TalkClickHandler(SharedTalkActivity<T> ctx, CommonTalkAdapter<T> adapter) {
        this.ctx = ctx;
        this.adapter = adapter;
    }

    /**
     * The type checks run in order and the first match wins. An item that matches none of them is
     * ignored, as are null items and blocked own messages.
     */
    public void clickDo(int position, TalkListViewHolder holder) {
        if (!notSuccess(position)) {
            BaseData data = (BaseData) this.adapter.getItem(position);
            if (data != null)
                if (TalkDataHandler.isMeet(data))
                    meetClickDo(data);
                else if (TalkDataHandler.isLink(data)) {
                    // Link handling works from the position and rereads the item, while meet and
                    // location handlers take the item itself.
                    linkClickDo(position);
                } else if (TalkDataHandler.isLoc(data))
                    locClickDo(data);
                else if (TalkDataHandler.isImage(data))
                    imageClickDo(position);
                else if (TalkDataHandler.isVideo(data))
                    videoClickDo(position);
                else if (TalkDataHandler.isFile(data)) {
                    // The holder is passed on so the file's progress bar can be shown when a
                    // download starts.
                    fileClickDo(position, holder);
                } else if (TalkDataHandler.isVoice(data))
                    voiceClickDo(position);
                else if (TalkDataHandler.isHb(data))
                    hbClickDo(position, holder);
        }
    }

    private void hbClickDo(int position, TalkListViewHolder holder) {
        // Nothing happens unless the red packet data has a non-empty envelope id.
        RedPacketData redPacketData = TalkDataHandler.getRedPacketData((BaseData) this.adapter.getItem(position));
        if (redPacketData != null)
            if (!TextUtils.isEmpty(redPacketData.getEnvId())) {
                // Looks up the current user's own contact (ctx.getMid()), not the sender's. Its
                // id, name and logo are what the envelope screen receives.
                SelData peraonBean = ContactUtil.getCMByMid(this.ctx.getMid(), null);
                String userIcon = peraonBean.getmLogo();
                // Asks for the very small thumbnail by appending the th parameter.
                // SelectMediaUtils then turns the result into a full image URL.
                userIcon = userIcon + "&th=" + EnumData.ImageThumbTypeEnums.THUMB_VERY_SMALL.value();
                userIcon = SelectMediaUtils.getImgRealUrl(userIcon);
                JrmfInterface.startOpenEnvelope(this.ctx, peraonBean.getsId(), peraonBean.getmName(), userIcon, redPacketData.getEnvId(), 318);
                // Runs right after the envelope screen is started, so lastHbParams already
                // describes this packet when that screen reports back.
                initRet(position, redPacketData);
            }
    }

    /**
     * Builds the HB_RECEIVED request parameters for the packet at posint and stores them in
     * lastHbParams. If the sender's contact is not found, issuedMid and getMid both stay null. The
     * type is REPLY_DISCUSS for discussion items and TALK otherwise. The packet's string form goes
     * into the universal field.
     */
    public void initRet(final int posint, final RedPacketData d) {
        final String mCoId = this.adapter.getCoId();
        SelData sel = ContactUtil.getCMByMid(this.adapter.getMid(posint), mCoId, false, true);
        String issuedMid = null;
        String getMid = null;
        boolean hasDis = false;
        BaseData data = (BaseData) this.adapter.getItem(posint);
        String dId = "";
        // Only DiscussProgress items carry a discussion id. For plain messages dId stays empty and
        // is not set on the params.
        if (data instanceof DiscussProgress) {
            hasDis = true;
            DiscussProgress dis = (DiscussProgress) data;
            if (dis != null)
                dId = dis.getdId();
        }

        // issuedMid is the sender from the contact lookup; getMid is the current user, who is
        // opening the packet.
        if (sel != null) {
            issuedMid = sel.getsId();
            getMid = this.ctx.getMid();
        }

        final int type;
        if (hasDis)
            type = EnumData.RequestType.REPLY_DISCUSS.order();
        else
            type = EnumData.RequestType.TALK.order();

        lastHbParams = new HbParams(EnumData.RequestType.HB_RECEIVED.order());
        lastHbParams.setIssuedMid(issuedMid);
        lastHbParams.setGetMid(getMid);
        lastHbParams.setUniversal(d.toString());
        lastHbParams.setType(type);//消息类型
        lastHbParams.setHasCoId(false);
        if (StrUtil.notEmptyOrNull(dId))
            lastHbParams.setdId(dId);
        lastHbParams.setmCoId(mCoId);
    }

    private void voiceClickDo(int position) {
        // Playback starts first. The read-state update only follows for received messages, and
        // only when ctx is a TalkActivity or DiscussProgressActivity.
        handlePlay(position);//播放语音
        if (this.adapter.isFriend(Integer.valueOf(position)))
            if (this.ctx instanceof TalkActivity)
                ((TalkActivity) this.ctx).modifyVoiceMsg(position);
            else if (this.ctx instanceof DiscussProgressActivity)
                ((DiscussProgressActivity) this.ctx).modifyVoiceMsg(position);
    }

    /**
     * Opens the file in three tiers. First it tries the stored local path. Next it tries the path
     * LnUtil derives from the URL, but only if that file exists. Otherwise it shows the row's
     * progress bar and asks AttachService to download the file.
     */
    private void fileClickDo(int pos, TalkListViewHolder holder) {
        AttachmentData fileData = this.adapter.getAttData(pos);
        if (fileData != null)
            if (StrUtil.notEmptyOrNull(fileData.getLoaclUrl())) {
                XUtil.openFile(this.ctx, fileData.getLoaclUrl());
            } else {
                String localUrl = LnUtil.getLocalpath(fileData.getUrl(), EnumData.AttachType.FILE.value());
                if (StrUtil.notEmptyOrNull(localUrl) && new File(localUrl).exists()) {
                    XUtil.openFile(this.ctx, localUrl);
                } else {
                    if (holder.pbProgress != null)
                        ViewUtils.showView(holder.pbProgress);
                    // The service gets a new AttachmentData holding only the URL, name and file
                    // root, not the list item itself.
                    AttachmentData tmpData = new AttachmentData();
                    tmpData.setUrl(fileData.getUrl());
                    tmpData.setName(fileData.getName());
                    tmpData.setPathRoot(PathUtil.getFilePath());
                    Intent intent = new Intent(this.ctx, AttachService.class);
                    intent.putExtra("key_attach_op", tmpData);
                    this.ctx.startService(intent);
                }
            }
    }

    private void linkClickDo(int position) {
        LinksData linksData = TalkDataHandler.getLinkData((BaseData) this.adapter.getItem(position));
        if (linksData != null) {
            Intent it = new Intent(this.ctx, WebViewActivity.class);
            it.putExtra("WebViewData", new WebViewData(linksData.getTitle(), linksData.getUrl()));
            this.ctx.startActivity(it);
        }
    }

    /**
     * Items without attachment data do nothing; otherwise the attachment is handed to
     * VideoPlayActivity.
     */
    private void videoClickDo(int pos) {
        AttachmentData ad = this.adapter.getAttData(pos);
        if (ad != null)
            this.ctx.startToActivity(VideoPlayActivity.class, ad);
    }

    /**
     * The map screen opens only when both latitude and longitude are present; a partial location
     * is ignored.
     */
    private void locClickDo(BaseData data) {
        MyLocData locInfo = TalkDataHandler.getLocInfo(data);
        if (locInfo != null && locInfo.getLatitude() != null && locInfo.getLongitude() != null)
            this.ctx.startToActivity(LocationActivity.class, "位置信息", locInfo);
    }

    private void imageClickDo(int pos) {
        this.ctx.imageClick(pos);
    }

    /**
     * Assumes meeting items are DiscussProgress; the cast throws for any other type. The meeting
     * id comes from the parsed meetMsg, and the discussion id comes from the item itself.
     */
    private void meetClickDo(BaseData data) {
        DiscussProgress discussProgress = (DiscussProgress) data;
        String meetMsg = discussProgress.getMeetMsg();
        if (!StrUtil.isEmptyOrNull(meetMsg)) {
            DiscussMeetData meetData = (DiscussMeetData) DiscussMeetData.fromString(DiscussMeetData.class, meetMsg);
            if (meetData != null) {
                HashMap<String, String> maps = new HashMap<String, String>();
                maps.put("key_meet_id", meetData.getMeetId());
                maps.put("key_meet_discuss_id", discussProgress.getdId());
                this.ctx.startToActivity(MeetDetailActivity.class, maps);
            }
        }
    }

    /**
     * Base menu: [TRANSMIT, MSG_BACK (own messages only), DELETE]. Items that are not ready get
     * only DELETE. For a meeting item both leading entries are removed, leaving [DELETE]. An own
     * text or link item becomes [COPY, SHARE_WEBO, TRANSMIT, MSG_BACK, DELETE, SHARE_TO]. Images
     * append SHARE_TO.
     */
    protected int[] getMenus(final int pos) {
        ArrayList<Integer> menus = new ArrayList<Integer>();
        BaseData data = (BaseData) this.adapter.getItem(pos);
        if (data == null)
            return new int[0];
        if (TalkDataHandler.isMsgNotReady(data))
            menus.add(MenuEnumData.TalkMenuEnum.DELETE.value());
        else {
            menus.add(MenuEnumData.TalkMenuEnum.TRANSMIT.value());
            if (!this.adapter.isFriend(Integer.valueOf(pos)))
                menus.add(MenuEnumData.TalkMenuEnum.MSG_BACK.value());
            menus.add(MenuEnumData.TalkMenuEnum.DELETE.value());
            if (TalkDataHandler.isMeet(data)) {
                // Removes TRANSMIT at index 0. If MSG_BACK was added, it is now at index 0, so the
                // second remove drops it.
                menus.remove(0);
                if (menus.contains(MenuEnumData.TalkMenuEnum.MSG_BACK.value()))
                    menus.remove(0);
            } else if (TalkDataHandler.isText(data) || TalkDataHandler.isLink(data)) {
                menus.add(0, MenuEnumData.TalkMenuEnum.SHARE_WEBO.value());
                menus.add(0, MenuEnumData.TalkMenuEnum.COPY.value());
                menus.add(MenuEnumData.TalkMenuEnum.SHARE_TO.value());
            } else if (TalkDataHandler.isImage(data))
                menus.add(MenuEnumData.TalkMenuEnum.SHARE_TO.value());
            else if (TalkDataHandler.isVoice(data)) {
                // Voice items cannot be forwarded. TRANSMIT is swapped for the output-mode entry,
                // which names the mode to switch to: MODE_SPEAKER while voice_mode is true,
                // MODE_HANDSET otherwise.
                menus.remove(0);
                boolean isVoiceMode = WPf.getInstance().get("voice_mode", Boolean.class, false);
                menus.add(0, isVoiceMode ? MenuEnumData.TalkMenuEnum.MODE_SPEAKER.value() : MenuEnumData.TalkMenuEnum.MODE_HANDSET.value());
            }
        }
        // The dialog takes a primitive int array, so the list is unboxed here in order.
        int[] menuInts = new int[menus.size()];
        for (int i = 0; i < menus.size(); i++)
            menuInts[i] = ((Integer) menus.get(i)).intValue();
        return menuInts;
    }

    /**
     * Returns without a dialog if the position is no longer in the list.
     */
    protected void longClick(final int position) {
        if (posNotExist(position))
            return;
        android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menuDialog.dismiss();
                // Each menu row carries its menu id as its view tag. The position is captured from
                // the long press.
                TalkClickHandler.this.longClickDo((Integer) v.getTag(), position);
            }
        };
        this.menuDialog = DialogUtil.initLongClickDialog(this.ctx, null, getMenus(position), onClickListener);
        this.menuDialog.show();
    }

    /**
     * Dispatches a chosen menu id for the item at position. The content type and text are read
     * once up front. Ids that match no branch, and items that have become null, do nothing.
     */
    private void longClickDo(int tag, int position) {
        BaseData data = (BaseData) this.adapter.getItem(position);
        if (data != null) {
            int contentType = TalkDataHandler.getContentType(data);
            String content = TalkDataHandler.getContent(data);
            if (tag == MenuEnumData.TalkMenuEnum.COPY.value()) {
                if (contentType == EnumData.MsgTypeEnum.LINK.value()) {
                    LinksData linksData = TalkDataHandler.getLinkData(data);
                    if (linksData != null)
                        content = linksData.getUrl();
                }
                copyClickDo(data, contentType, content);
            } else if (tag == MenuEnumData.TalkMenuEnum.SHARE_WEBO.value()) {
                if (contentType == EnumData.MsgTypeEnum.LINK.value()) {
                    // For links the whole link string is passed as "LinksData"; other content goes
                    // as plain text under "msg_add_webo".
                    String linkStr = TalkDataHandler.getLink(data);
                    Intent intent = new Intent(this.ctx, WcAddActivity.class);
                    intent.putExtra("LinksData", linkStr);
                    this.ctx.startActivity(intent);
                } else {
                    Intent intent = new Intent(this.ctx, WcAddActivity.class);
                    intent.putExtra("msg_add_webo", content);
                    this.ctx.startActivity(intent);
                }

            } else if (tag == MenuEnumData.TalkMenuEnum.DELETE.value()) {
                deleteClickDo(position);
            } else if (tag == MenuEnumData.TalkMenuEnum.SHARE_TO.value()) {
                // For links the shared content becomes the link string, though shareToClickDo
                // rereads the link data from the adapter for this type.
                if (contentType == EnumData.MsgTypeEnum.LINK.value())
                    content = TalkDataHandler.getLink(data);
                shareToClickDo(position, contentType, content);
            } else if (tag == MenuEnumData.TalkMenuEnum.TRANSMIT.value()) {
                transClickDo(data, contentType);
            } else if (tag == MenuEnumData.TalkMenuEnum.MODE_HANDSET.value() || tag == MenuEnumData.TalkMenuEnum.MODE_SPEAKER.value()) {
                voiceModeClickDo();
            } else if (tag == MenuEnumData.TalkMenuEnum.MSG_BACK.value())
                this.adapter.backMsgDo(position);
        }
    }

    /**
     * Flips the stored voice_mode flag, shows a toast for the new mode, and then asks the activity
     * to apply it through initVoiceMode.
     */
    private void voiceModeClickDo() {
        boolean isVoiceMode = WPf.getInstance().get("voice_mode", Boolean.class, false);
        if (isVoiceMode) {
            WPf.getInstance().put("voice_mode", Boolean.valueOf(false));
            L.toastShort("已切换为扬声器模式");
        } else {
            WPf.getInstance().put("voice_mode", Boolean.valueOf(true));
            L.toastShort("已切换为听筒模式");
        }
        this.ctx.initVoiceMode();
    }

    private void transClickDo(BaseData data, int contentType) {
        TransData transData = new TransData();
        transData.setOuter(false);
        transData.setContentType(contentType);
        // Rebuilds the item from its serialized string, so the forwarded object is separate from
        // the list item. The result is passed through the static SytevioApplication.transData rather
        // than the intent.
        if (data instanceof MsgData)
            data = (BaseData) MsgData.fromString(MsgData.class, data.toString());
        else if (data instanceof DiscussProgress)
            data = (BaseData) DiscussProgress.fromString(DiscussProgress.class, data.toString());
        // Links are forwarded as their URL text plus the LinksData. Every other type forwards the
        // deserialized copy of the item.
        if (contentType == EnumData.MsgTypeEnum.LINK.value()) {
            LinksData linksData = TalkDataHandler.getLinkData(data);
            if (linksData != null) {
                transData.setTransText(linksData.getUrl());
                transData.setInsideData(linksData);
            }
        } else
            transData.setInsideData(data);
        SytevioApplication.transData = transData;
        this.ctx.startToActivity(OpenFileActivity.class);
    }

    /**
     * Text is shared only when it is non-empty. Images go to ctx.shareImg. Other content types are
     * ignored.
     */
    private void shareToClickDo(int pos, int contentType, String content) {
        if (contentType == EnumData.MsgTypeEnum.TEXT.value()) {
            if (StrUtil.notEmptyOrNull(content))
                ShareUtil.getInstance(this.ctx).share(this.ctx, content);
            else
                L.e("文本内容为空");
        } else if (contentType == EnumData.MsgTypeEnum.LINK.value()) {
            try {
                LinksData linksData = TalkDataHandler.getLinkData((BaseData) this.adapter.getItem(pos));
                if (linksData != null) {
                    // A relative image path is swapped for rimage when that is present. An image
                    // string starting with "http" is kept as it is.
                    String img = linksData.getImage();
                    if (StrUtil.notEmptyOrNull(img) && !img.startsWith("http"))
                        if (StrUtil.notEmptyOrNull(linksData.getRimage()))
                            img = linksData.getRimage();
                    L.e(img);
                    String shareUrl = linksData.getUrl();
                    // With an image, the share carries title, content, image and URL. Without one,
                    // the title also stands in for the description.
                    if (StrUtil.notEmptyOrNull(img))
                        ShareUtil.getInstance(this.ctx).share(this.ctx, linksData.getTitle(), linksData.getContent(), new UMImage(this.ctx, img), shareUrl);
                    else
                        ShareUtil.getInstance(this.ctx).share(this.ctx, linksData.getTitle(), linksData.getTitle(), shareUrl);
                }
            } catch (Exception e) {

            }
        } else if (contentType == EnumData.MsgTypeEnum.IMAGE.value())
            this.ctx.shareImg(pos);
    }

    private void deleteClickDo(int position) {
        this.ctx.deleteConfirm(position);
    }

    /**
     * For links the text is replaced by TalkDataHandler.getLink before copying, so whatever the
     * caller passed is not what gets copied. Empty content is only logged.
     */
    private void copyClickDo(BaseData data, int contentType, String content) {
        if (contentType == EnumData.MsgTypeEnum.LINK.value())
            content = TalkDataHandler.getLink(data);
        if (StrUtil.notEmptyOrNull(content))
            StrUtil.copyText(content);
        else
            L.e("文本内容为空");
    }

    /**
     * Clears the played set and refreshes the list first, so no other row still shows as playing.
     * The player is stopped before the toggle check, so a second tap on the same clip stops it.
     * For example, tap A sets lastPlayPath to A and plays it. A second tap on A stops playback,
     * sets lastPlayPath to null and returns. A tap on B starts B.
     */
    protected void handlePlay(int pos) {
        Set<T> playedSet = this.adapter.getPlayedSet();
        playedSet.clear();
        this.adapter.notifyDataSetChanged();
        AttachmentData attData = this.adapter.getAttData(pos);
        if (attData != null) {
            String voiceUrl;
            // A remote URL takes priority. Otherwise the file name is looked up in the local voice
            // directory.
            if (StrUtil.notEmptyOrNull(attData.getUrl()))
                voiceUrl = attData.getUrl();
            else
                voiceUrl = PathUtil.getVoicePath() + File.separator + attData.getName();
            final T msgData = this.adapter.getItems().get(pos);
            PlayerManager.getManager(this.ctx).stop();
            resetPlayStatus(this.adapter.getPlayedSet());
            if (StrUtil.isEmptyOrNull(lastPlayPath))
                lastPlayPath = voiceUrl;
            else if (lastPlayPath.equalsIgnoreCase(voiceUrl)) {
                lastPlayPath = null;
                return;
            } else
                lastPlayPath = voiceUrl;
            final int position = pos;
            PlayerManager.PlayCallback playCallback = new PlayerManager.PlayCallback() {

                @Override
                public void onPlaying() {
                    // The item joins the played set only once playback has actually started, and
                    // the refresh then shows its animation.
                    TalkClickHandler.this.adapter.getPlayedSet().add(msgData);
                    TalkClickHandler.this.adapter.notifyDataSetChanged();
                }

                @Override
                public void onPlayError() {
                    resetPlayStatus(TalkClickHandler.this.adapter.getPlayedSet());
                    lastPlayPath = null;
                }

                @Override
                public void onPlayEnd() {
                    resetPlayStatus(TalkClickHandler.this.adapter.getPlayedSet());
                    Set<T> playedSet = TalkClickHandler.this.adapter.getPlayedSet();
                    playedSet.clear();
                    TalkClickHandler.this.adapter.notifyDataSetChanged();
                    lastPlayPath = null;
                    // lastPlayPath is reset before chaining, so the next clip is not taken for a
                    // repeat tap.
                    playNextVoiceMsg(position);
                }
            };
            PlayerManager.getManager(this.ctx).play(voiceUrl, playCallback);
        }
    }

    /**
     * Auto-play continues only after a received message. It scans forward for the first received
     * voice message still marked UNREAD, skipping read ones and the user's own messages. For
     * example, with pos 3 and count 6, if item 5 is the first match, i is 5 and it is played. If
     * nothing matches, i reaches count and nothing plays.
     */
    private void playNextVoiceMsg(int pos) {
        if (!this.adapter.isFriend(Integer.valueOf(pos)))
            return;
        int count = this.adapter.getCount();
        int i = pos + 1;
        while (i < count) {
            if (this.adapter.isFriend(Integer.valueOf(i))) {
                T data = this.adapter.getItems().get(i);
                if (TalkDataHandler.isVoice(data)) {
                    boolean isBreak = false;
                    if (data instanceof MsgData) {
                        MsgData msgData = (MsgData) data;
                        if (msgData.getVoiceRead().intValue() == EnumData.MsgVoiceReadEnum.UNREAD.value())
                            isBreak = true;
                    } else if (data instanceof DiscussProgress) {
                        DiscussProgress discussData = (DiscussProgress) data;
                        if (discussData.getVoiceRead().intValue() == EnumData.MsgVoiceReadEnum.UNREAD.value())
                            isBreak = true;
                    }
                    if (isBreak)
                        break;
                }
            }
            i++;
        }
        // Playing through voiceClickDo also marks the message read, so each auto-played clip can
        // chain to the one after it.
        if (i > pos && i < count)
            voiceClickDo(i);
    }

    /**
     * Stops each entry's animation, sets it back to frame 0 and detaches its callback. It then
     * removes that entry through the iterator, which avoids a ConcurrentModificationException.
     * Entries with no animation drawable stay in the set.
     */
    public static void resetPlayStatus(Set<? extends BaseData> sets) {
        if (sets != null) {
            Iterator<? extends BaseData> it = sets.iterator();
            while (it.hasNext()) {
                BaseData tmpData = it.next();
                AnimationDrawable adDrawable = null;
                if (tmpData instanceof MsgData)
                    adDrawable = ((MsgData) tmpData).getAnimationDrawable();
                else if (tmpData instanceof DiscussProgress)
                    adDrawable = ((DiscussProgress) tmpData).getAnimationDrawable();
                if (adDrawable != null) {
                    adDrawable.stop();
                    adDrawable.selectDrawable(0);
                    adDrawable.setCallback(null);
                    it.remove();
                }
            }
        }
    }
}
