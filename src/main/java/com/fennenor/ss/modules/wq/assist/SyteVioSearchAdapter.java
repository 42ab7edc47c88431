/*
 * Binds the rows of a search result list that mixes two item kinds: SelData contacts, shown as a
 * section header, a "more" or message row, or a contact entry, and TalkListData chats, shown as a
 * "more" footer or a chat entry. getView inflates or reuses a MemberSerHolder, and setData then
 * shows or hides the holder's sections for the item and fills them. Every bind reads the static
 * SyteVioSearchActivity.searchString and highlights it with setStringColor. Icons and chat
 * previews come from the activity's bitmap and database utilities, and parseTalkContent turns a
 * chat's stored message into preview text.
 */
package com.fennenor.ss.modules.wq.assist;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.fennenor.ss.R;
import com.fennenor.ss.component.activity.SharedTitleActivity;
import com.fennenor.ss.component.activity.assist.SharedSearchAdapter;
import com.fennenor.ss.component.utils.ContactUtil;
import com.fennenor.ss.data.BaseData;
import com.fennenor.ss.data.EnumData.ImageThumbTypeEnums;
import com.fennenor.ss.data.EnumData.MsgTypeEnum;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.html.LinksData;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.data.net.member.MemberData;
import com.fennenor.ss.data.net.work.discuss.DiscussData;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.data.net.wq.talk.RedPacketData;
import com.fennenor.ss.data.net.wq.talk.TalkListData;
import com.fennenor.ss.modules.member.adapter.MemberSerHolder;
import com.fennenor.ss.modules.work.discuss.assist.DiscussHandle;
import com.sytevio.utils.L;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.ViewUtils;
import com.sytevio.utils.bitmap.DiscussShowData;
import com.sytevio.utils.view.CommonImageView;

public class SyteVioSearchAdapter extends SharedSearchAdapter<BaseData> {

    /**
     * The hosting activity supplies the inflater context, the colour resources, getBitmapUtil for
     * icons and getDbUtil for the database lookups made while binding.
     */
    private SharedTitleActivity ctx;

    public SyteVioSearchAdapter(SharedTitleActivity ctx) {
        super(ctx);
        this.ctx = ctx;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        MemberSerHolder msh;
        // A new row builds one holder and stores it as the view's tag, so a recycled row skips the
        // findViewById calls and only setData runs again.
        if (convertView == null) {
            msh = new MemberSerHolder();
            convertView = LayoutInflater.from(ctx).inflate(R.layout.home_cell_search_with_header, null);
            msh.ivIcon = (CommonImageView) convertView.findViewById(R.id.iv_search_icon);
            msh.tvTitle = (TextView) convertView.findViewById(R.id.tv_search_name);
            msh.tvContent = (TextView) convertView.findViewById(R.id.tv_search_detail);
            msh.tvSearchHeader = (TextView) convertView.findViewById(R.id.tv_banner_name);
            msh.tvSearchMore = (TextView) convertView.findViewById(R.id.tv_search_more);
            msh.llSerHeader = (LinearLayout) convertView.findViewById(R.id.ll_search_header);
            msh.llSearContent = (LinearLayout) convertView.findViewById(R.id.ll_search_content);
            msh.tvBlank = (TextView) convertView.findViewById(R.id.tv_blank);
            msh.tvCodeName = (TextView) convertView.findViewById(R.id.tv_codeName);
            msh.llSerachNet = (LinearLayout) convertView.findViewById(R.id.ll_search_net);
            msh.tvMessage = (TextView) convertView.findViewById(R.id.tv_search_people);
            msh.ivLine = (CommonImageView) convertView.findViewById(R.id.line_view);
            // tvCodeName starts empty here; the rest of the time setData sets or clears it on
            // every bind, so text from an earlier item does not carry over.
            msh.tvCodeName.setText("");

            convertView.setTag(msh);
        } else {
            msh = (MemberSerHolder) convertView.getTag();
        }
        setData(position, msh);
        return convertView;
    }

    /**
     * 使用SpannableStringBuilder高亮文本中的搜索关键字，并根据关键字位置设置TextView的省略方式
     */
    public SpannableStringBuilder setStringColor(String strtxt, String color, TextView tvText) {
        // The method returns null when either the text or the keyword is null or empty, so callers
        // that pass it straight to setText get an empty view.
        SpannableStringBuilder stylestring = null;
        if (!StrUtil.isEmptyOrNull(strtxt) && !StrUtil.isEmptyOrNull(color)) {
            stylestring = new SpannableStringBuilder(strtxt);

            ForegroundColorSpan redSpan = new ForegroundColorSpan(ctx.getResources().getColor(R.color.newui_blue));

            // If the keyword is absent, bstart is -1 and setSpan throws; the empty catch below
            // then returns the text with no highlight.
            int bstart = strtxt.indexOf(color);
            int eindex = bstart + color.length();
            // When a TextView is given, its ellipsis follows the keyword: for a text of length 30,
            // c is 10, so a match at index 12 truncates in the middle and a match at index 5
            // truncates at the end, which keeps the match in view.
            if (null != tvText) {
                int max = strtxt.length();
                int c = max / 3;
                if (bstart > c) {
                    tvText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                } else {
                    tvText.setEllipsize(TextUtils.TruncateAt.END);
                }
            }
            try {
                stylestring.setSpan(redSpan, bstart, eindex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
            }
        }
        return stylestring;
    }

    private void setData(int position, MemberSerHolder msh) {
        // Items are told apart by type only; anything that is not a SelData is treated as a
        // TalkListData in the else branch.
        if (getItem(position) instanceof SelData) {
            SelData memberData = (SelData) getItem(position);
            if (memberData != null) { // 通讯录好友
                // A header row shows only the section title, and the other sections are hidden
                // because the holder may come from a reused row of another kind.
                if (memberData.isSheader()) {
                    ViewUtils.hideViews(new View[]{msh.tvSearchMore, msh.llSearContent, msh.llSerachNet, msh.ivLine});
                    ViewUtils.showView(msh.llSerHeader);

                    ViewUtils.setTextView(msh.tvSearchHeader, memberData.getStitle());
                    // The first header hides the blank spacer above it, and later headers show it
                    // on a search_blank background so that sections stay apart.
                    if (position == 0) {
                        msh.tvBlank.setBackgroundResource(R.color.white);
                        msh.tvBlank.setVisibility(View.GONE);
                    } else {
                        msh.tvBlank.setBackgroundResource(R.color.search_blank);
                        msh.tvBlank.setVisibility(View.VISIBLE);
                    }
                } else if (memberData.isSend()) {

                    // sType 1 hides the header, content, more and net sections and puts the title
                    // into tvMessage, highlighted when it holds the search string; sType 2 is a
                    // "more" row instead.
                    if (memberData.getsType() == 1) {
                        ViewUtils.hideViews(new View[]{msh.llSerHeader, msh.llSearContent, msh.tvSearchMore, msh.llSerachNet});
                        if (memberData.getStitle() != null && SyteVioSearchActivity.searchString != null) {
                            if (memberData.getStitle().contains(SyteVioSearchActivity.searchString)) {
                                SpannableStringBuilder builder = setStringColor(memberData.getStitle(),
                                        SyteVioSearchActivity.searchString, null);
                                msh.tvMessage.setText(builder);
                            } else {
                                msh.tvMessage.setText(memberData.getStitle());
                            }
                        } else {
                            msh.tvMessage.setText(memberData.getStitle());
                        }

                    } else if (memberData.getsType() == 2) {// 发送更多
                        ViewUtils.hideViews(new View[]{msh.llSerHeader, msh.llSearContent, msh.llSerachNet});
                        ViewUtils.showViews(new View[]{msh.tvSearchMore, msh.ivLine});
                        ViewUtils.setTextView(msh.tvSearchMore, memberData.getStitle());
                    }
                    // The divider becomes visible for every send row, whatever its sType, and any
                    // other sType value leaves the rest of the row as it was.
                    msh.ivLine.setVisibility(View.VISIBLE);
                } else {
                    ViewUtils.hideViews(new View[]{msh.llSerHeader, msh.tvSearchMore, msh.llSerachNet, msh.ivLine});
                    ViewUtils.showView(msh.llSearContent);
                    // A MemberData entry gets no detail line and a fixed centred label in place of
                    // a company name.
                    if (memberData instanceof MemberData) {
                        ViewUtils.hideView(msh.tvContent);
                        msh.tvContent.setText("");

                        msh.tvCodeName.setText("我的朋友");
                        ViewUtils.showView(msh.tvCodeName);
                        msh.tvCodeName.setGravity(Gravity.CENTER);
                    } else {
                        /**
                         * 设置公司名称
                         */
                        if (StrUtil.listNotNull(SytevioApplication.getInstance().getCos())) {
                            CompanyInfoData coinfo = null;
                            // Every SelData that is not a MemberData and reaches this branch must
                            // be an EnterpriseContact, or this cast throws ClassCastException.
                            String cold = ((EnterpriseContact) memberData).getCoId();
                            if (StrUtil.notEmptyOrNull(cold)) {
                                coinfo = ContactUtil.getCoInfoByCoId(cold);
                            } else {
                                coinfo = ContactUtil.getCoInfoByCoId(((EnterpriseContact) memberData).getgCoId());
                            }
                            if (null != coinfo) {
                                msh.tvCodeName.setText(coinfo.getCoName());
                                ViewUtils.showView(msh.tvCodeName);
                            } else {
                                msh.tvCodeName.setText("");
                                ViewUtils.hideView(msh.tvCodeName);
                            }
                        } else {
                            msh.tvCodeName.setText("");
                            ViewUtils.hideView(msh.tvCodeName);
                        }

                        String content = ((EnterpriseContact) memberData).getCompany();
                        // With a detail line present, the company label uses default gravity; with
                        // no detail line, it is centred so it fills the space on its own.
                        if (StrUtil.notEmptyOrNull(content)) {
                            ViewUtils.showView(msh.tvContent);
                            if (content.contains(SyteVioSearchActivity.searchString)) {
                                SpannableStringBuilder builder = setStringColor(content, SyteVioSearchActivity.searchString, null);
                                msh.tvContent.setText(builder);
                            } else {
                                msh.tvContent.setText(content);
                            }
                            msh.tvCodeName.setGravity(Gravity.NO_GRAVITY);
                        } else {
                            ViewUtils.hideView(msh.tvContent);
                            msh.tvContent.setText("");
                            msh.tvCodeName.setGravity(Gravity.CENTER);
                        }

                    }

                    // The name is highlighted only when the search string is non-empty; otherwise
                    // it is shown as plain text, and a null name falls through to setText(null).
                    if (memberData.getmName() != null && StrUtil.notEmptyOrNull(SyteVioSearchActivity.searchString)) {
                        if (memberData.getmName().contains(SyteVioSearchActivity.searchString)) {
                            SpannableStringBuilder builder = setStringColor(memberData.getmName(),
                                    SyteVioSearchActivity.searchString, null);
                            msh.tvTitle.setText(builder);
                        } else {
                            msh.tvTitle.setText(memberData.getmName());
                        }
                    } else {
                        msh.tvTitle.setText(memberData.getmName());
                    }

                    // Contacts with a logo get a very small round thumbnail, and contacts without
                    // one get the default people drawable, which also replaces any image left on a
                    // reused row.
                    if (msh.ivIcon != null) {
                        if (StrUtil.notEmptyOrNull(memberData.getmLogo())) {
                            ctx.getBitmapUtil().loadRound(msh.ivIcon, memberData.getmLogo(),
                                    ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
                        } else {
                            msh.ivIcon.setImageResource(R.drawable.people);
                        }
                    }

                }
            }
        } else {
            TalkListData talkListData = (TalkListData) getItem(position);

            // A TalkListData flagged as send is a "more" footer that shows only its title and the
            // divider.
            if (talkListData.isSend()) {// 发送标题更多
                ViewUtils.hideViews(new View[]{msh.llSerHeader, msh.llSearContent, msh.llSerachNet});
                ViewUtils.showViews(new View[]{msh.tvSearchMore, msh.ivLine});
                ViewUtils.setTextView(msh.tvSearchMore, talkListData.getStitle());
            } else {// 正常的聊天列表
                ViewUtils.hideViews(new View[]{msh.llSerHeader, msh.tvSearchMore, msh.llSerachNet});
                ViewUtils.hideViews(new View[]{msh.llSerHeader, msh.tvSearchMore});
                ViewUtils.showView(msh.llSearContent);
                if (StrUtil.notEmptyOrNull(talkListData.getTitle())
                        && StrUtil.notEmptyOrNull(SyteVioSearchActivity.searchString)) {
                    if (talkListData.getTitle().contains(SyteVioSearchActivity.searchString)) {
                        SpannableStringBuilder builder = setStringColor(talkListData.getTitle(),
                                SyteVioSearchActivity.searchString, null);
                        msh.tvTitle.setText(builder);
                    } else {
                        msh.tvTitle.setText(talkListData.getTitle());
                    }
                } else {
                    msh.tvTitle.setText(talkListData.getTitle());
                }

                // tvCodeName is always hidden for chat rows, and only the content line carries a
                // preview.
                if (StrUtil.notEmptyOrNull(talkListData.getContent())) {
                    msh.tvCodeName.setVisibility(View.GONE);
                    msh.tvCodeName.setText("");

                    msh.tvContent.setVisibility(View.VISIBLE);
                    // Discussion chats show their stored content directly. Other chats build a
                    // preview from the local message table through parseTalkContent. In both cases
                    // tvContent is passed in, so the ellipsis placement follows where the keyword
                    // falls.
                    if (talkListData.getBusiness_type() == EnumDataTwo.MsgBusinessType.DISCUSS.value()) {
                        msh.tvContent.setText(setStringColor(talkListData.getContent(),
                                SyteVioSearchActivity.searchString, msh.tvContent));
                    } else {
                        String content = parseTalkContent(talkListData);
                        if (StrUtil.notEmptyOrNull(content)
                                && StrUtil.notEmptyOrNull(SyteVioSearchActivity.searchString)) {
                            if (content.contains(SyteVioSearchActivity.searchString)) {
                                SpannableStringBuilder builder = setStringColor(content,
                                        SyteVioSearchActivity.searchString, msh.tvContent);
                                msh.tvContent.setText(builder);
                            } else {
                                msh.tvContent.setText(content);
                            }
                        } else {
                            msh.tvContent.setText(content);
                        }
                    }
                } else {
                    msh.tvCodeName.setVisibility(View.GONE);
                    msh.tvCodeName.setText("");
                    msh.tvContent.setText("");
                    msh.tvContent.setVisibility(View.GONE);
                }

                if (msh.ivIcon != null) {
                    if (talkListData.getBusiness_type() == EnumDataTwo.MsgBusinessType.DISCUSS.value()) {
                        // privi takes the avatar only when the avatar is a single value; a
                        // comma-separated avatar list leaves it empty, while the full avatar
                        // string still goes to DiscussShowData.
                        String privi = "";
                        if (StrUtil.notEmptyOrNull(talkListData.getAvatar())
                                && !talkListData.getAvatar().contains(",")) {
                            privi = talkListData.getAvatar();
                        }
                        // A stored DiscussData for the business id is used when found; otherwise a
                        // DiscussShowData built from the chat's id, avatar, single avatar and coId
                        // draws the icon.
                        if (ctx.getDbUtil() != null) {
                            DiscussData discussData = ctx.getDbUtil().findById(talkListData.getBusiness_id(),
                                    DiscussData.class);
                            if (discussData != null)
                                DiscussHandle.showDiscussIcon(msh.ivIcon, discussData);
                            else {
                                DiscussShowData dd = new DiscussShowData(talkListData.getBusiness_id(),
                                        talkListData.getAvatar(), privi, talkListData.getCoId());
                                DiscussHandle.showDiscussIcon(msh.ivIcon, dd);
                            }
                        }
                    } else if (talkListData.getBusiness_type() == EnumDataTwo.MsgBusinessType.TALK.value()) {
                        L.e(talkListData.toString());
                        SelData memberData = null;
                        if (ctx.getDbUtil() != null) {
                            // A chat with exactly this fixed title loads its avatar from the
                            // MemberData row with status 4, not from an enterprise contact.
                            if ("小微".equals(talkListData.getTitle())) {
                                memberData = ctx.getDbUtil().findByWhere(MemberData.class, "status = 4");
                            } else {
                                // All other chats look up an EnterpriseContact with status 1 whose
                                // mid equals the chat's business id and whose coId equals the
                                // chat's coId; both values pass through sqlValue before they are
                                // put into the query.
                                memberData = ctx.getDbUtil().findByWhere(
                                        EnterpriseContact.class,
                                        "mid = '" + sqlValue(talkListData.getBusiness_id()) + "' and coId = '"
                                                + sqlValue(talkListData.getCoId()) + "' and status = 1");
                            }
                        }
                        // A missing contact or an empty logo both fall back to the default people
                        // drawable.
                        if (memberData != null) {
                            if (StrUtil.notEmptyOrNull(memberData.getmLogo())) {
                                ctx.getBitmapUtil().loadRound(msh.ivIcon, memberData.getmLogo(),
                                        ImageThumbTypeEnums.THUMB_VERY_SMALL.value());
                            } else {
                                msh.ivIcon.setImageResource(R.drawable.people);
                            }
                        } else
                            msh.ivIcon.setImageResource(R.drawable.people);
                    } else if (talkListData.getBusiness_type() == EnumDataTwo.MsgBusinessType.NOTICE.value()) {
                        // Notice and message-centre chats use fixed bundled icons, and other
                        // business types leave the icon as it was.
                        showOnePic(msh, R.drawable.icon_announcement_132);
                    } else if (talkListData.getBusiness_type() == EnumDataTwo.MsgBusinessType.MSG_CENTER.value()) {
                        showOnePic(msh, R.drawable.icon_message_132);
                    }
                }
            }

        }
    }

    /**
     * The resource id is wrapped in Universal Image Loader's drawable scheme, so bundled icons go
     * through the same loader as remote thumbnails.
     */
    private void showOnePic(MemberSerHolder msh, int res) {
        ctx.getBitmapUtil().load(msh.ivIcon,
                ImageDownloader.Scheme.DRAWABLE.wrap("" + res), null);
    }

    /**
     * 转义单引号，使值可安全放入SQL字符串字面量中
     */
    private static String sqlValue(Object value) {
        // Each single quote is doubled, so a'b becomes a''b and stays inside the quoted SQL
        // literal; String.valueOf turns a null value into the text null.
        return String.valueOf(value).replace("'", "''");
    }

    private String parseTalkContent(TalkListData talkListData) {
        String _content = "";

        // The preview comes from the MsgData row that findTopByWhere returns for friend_id equal
        // to the chat's business id. getDbUtil is used here without a null check.
        MsgData tmp = ctx.getDbUtil().findTopByWhere(MsgData.class,
                "friend_id = '" + sqlValue(talkListData.getBusiness_id()) + "'");

        if (tmp == null) {
            _content = "";
        } else if (tmp.getType() == MsgTypeEnum.LINK.value()) {
            try {
                LinksData _tmp = JSON.parseObject(tmp.getContent(), LinksData.class);
                if (_tmp != null) {
                    _content = "[链接]" + _tmp.getTitle();
                }
            } catch (JSONException e) {
            }
            if (StrUtil.isEmptyOrNull(_content)) {
                _content = "[链接]";
            }
        } else if (tmp.getType() == MsgTypeEnum.IMAGE.value()) {
            _content = "[图片]";
        } else if (tmp.getType() == MsgTypeEnum.VOICE.value()) {
            _content = "[语音]";
        } else if (tmp.getType() == MsgTypeEnum.LOCATION.value()) {
            _content = "[位置]";
        } else if (tmp.getType() == MsgTypeEnum.FILE.value()) {
            _content = "[文件]";
        } else if (tmp.getType() == MsgTypeEnum.VIDEO.value()) {
            _content = "[视频]";
        } else if (tmp.getType() == MsgTypeEnum.RED_PACKET.value()) {
            // A red packet message shows its label and, when the packet JSON parses and holds a
            // message, appends that message; a parse failure is logged and the label alone is
            // kept.
            _content = "[商商红包]";

            try {
                RedPacketData _tmp = JSON.parseObject(tmp.getContent(), RedPacketData.class);

                if (_tmp != null) {
                    if (StrUtil.notEmptyOrNull(_tmp.getEnvMsg())) {
                        _content += _tmp.getEnvMsg();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (tmp.getType() == MsgTypeEnum.SYSINFO.value()) {
            // System info shows the raw stored content and text messages show their content when
            // it is non-empty. A missing row or any other type gives an empty preview.
            _content = tmp.getContent();
        } else if (tmp.getType() == MsgTypeEnum.TEXT.value()) {
            if (StrUtil.notEmptyOrNull(tmp.getContent())) {
                _content = tmp.getContent();
            }
        }

        return _content;
    }

}
