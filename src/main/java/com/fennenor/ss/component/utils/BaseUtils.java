/*
 * Static helpers for the chat and message-center screens. They handle audio focus and music
 * pausing, finding URLs and restyling link spans, and marking message-center rows read both
 * locally and on the server through XUtil. They also keep the first-level talk_list rows up to
 * date, build placeholder views, and convert comma-joined id strings to lists and back. Most
 * methods fetch SytevioDbUtil from the SytevioApplication singleton on every call, and several
 * return null or do nothing when that helper is null. The class keeps no state of its own; each
 * call works only on its arguments, the database and the application singleton.
 */
package com.fennenor.ss.component.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fennenor.ss.R;
import com.fennenor.ss.component.db.SytevioDbUtil;
import com.fennenor.ss.component.sys.URLSpanUtils;
import com.fennenor.ss.component.view.flowlayout.FlowLayout;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.WPfCommon;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.global.SytevioApplication;
import com.fennenor.ss.data.net.EnumDataTwo;
import com.fennenor.ss.data.net.contact.EnterpriseContact;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.fennenor.ss.data.net.wq.msgcenter.MsgCenterData;
import com.fennenor.ss.data.net.wq.talk.MsgData;
import com.fennenor.ss.data.net.wq.talk.TalkListData;
import com.sytevio.utils.CustomLinkMovementMethod;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.TimeUtils;
import com.sytevio.utils.datastorage.db.sqlite.DbModel;
import com.sytevio.utils.exception.CheckedExceptionHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for chat messages, the talk list, contacts and comma-joined id strings. Most read
 * the app database through SytevioApplication, and return null or do nothing when it is absent.
 */
public class BaseUtils {

    /**
     * Requests transient music audio focus when bMute is true and gives focus back when it is
     * false, returning whether the platform answered AUDIOFOCUS_REQUEST_GRANTED. A null context or
     * an SDK below 7 never reaches AudioManager and returns false. Both calls pass a null
     * listener, so no focus-change callback is registered, and the null given to abandon matches
     * the null used in the request.
     */
    @TargetApi(8)
    public static boolean muteAudioFocus(Context context, boolean bMute) {
        boolean bool = false;
        if (context == null) {
            Log.d("ANDROID_LAB", "context is null.");
        } else if (android.os.Build.VERSION.SDK_INT < 7) {
            Log.d("ANDROID_LAB", "Android 2.1 and below can not stop music");
        } else {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int result;
            if (bMute) {
                result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                bool = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) ? true : false;
            } else {
                result = am.abandonAudioFocus(null);
                bool = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) ? true : false;
            }
            Log.d("ANDROID_LAB", "pauseMusic bMute=" + bMute + " result=" + bool);
        }
        return bool;
    }

    /**
     * Sends a broadcast with the pause action and a "command" extra of "pause", which the platform
     * music service listens for. Nothing is returned, and there is no check that any receiver
     * acted on it; ctx must not be null.
     */
    public static void pauseMusic(Context ctx) {        
        Intent freshIntent = new Intent();
        freshIntent.setAction("com.android.music.musicservicecommand.pause");
        freshIntent.putExtra("command", "pause");
        ctx.sendBroadcast(freshIntent);
    }

    
    
    /**
     * 字符串中的第一个url
     * 
     * @param str
     * @return
     */
    public static String getFirstUrl(String str) {
        // Only the first match of the platform WEB_URL pattern is taken, so the list holds at most
        // one element. Text with no web address returns null, and text with two addresses returns
        // only the earlier one.
        Pattern pattern = Patterns.WEB_URL;
        List<String> ls = new ArrayList<String>();
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            ls.add(matcher.group());
        }
        if (ls.size() == 0)
            return null;
        return ls.get(0);
    }

    /**
     * Runs only on the first start after install.
     */
    public static void sytevioTeamSay(Context context) {
        boolean say = SytevioApplication.getInstance().isFirstInstall;
        if (say) {
            // Both the preference key and the application flag are cleared before any message is
            // built, so later calls do nothing even when this call finds no team contact and sends
            // nothing.
            WPfCommon.getInstance().put("key_new_reg", false); // 设置为非新注册
            SytevioApplication.getInstance().setFirstInstall(false);
            String me_id = SytevioApplication.getInstance().getLoginUser().getMid();
            // The sender is the team contact from ContactUtil and the receiver is the logged-in
            // user; without a team mid nothing is pushed.
            EnterpriseContact team = ContactUtil.getTeam();
            String friend_id = null;
            if (team != null) {
                friend_id = team.getMid();
            }
            if (!StrUtil.isEmptyOrNull(friend_id)) {
                int send_no = -1;
                // Builds a pipe-delimited packet of type code 601, the user's mid, send number -1,
                // the MsgData as JSON, and a warn JSON object. For mid "42" the packet begins
                // "601|42|-1||", followed by the message JSON, "||" and the warn object.
                StringBuffer sbTeam = new StringBuffer();
                sbTeam.append("601").append("|");
                sbTeam.append(SytevioApplication.getInstance().getLoginUser().getMid()).append("|");
                sbTeam.append(send_no).append("||");
                MsgData msgData = new MsgData(friend_id, me_id, context.getString(R.string.co_team_say_str), 0);
                sbTeam.append(JSON.toJSONString(msgData));
                sbTeam.append("||{\"warn\":\"" + context.getString(R.string.co_wqteam_str)
                        + "给你发了一条信息\",\"voiceType\": 0,\"warnType\":1")
                        .append("").append("}");
                XUtil.pushMsg(sbTeam.toString(), true);
            }
        }
    }

    
    /**
     * Only swaps the movement method for CustomLinkMovementMethod; the spans in the text are left
     * untouched, unlike in stripUnderlinesEditText below.
     */
    public static void stripUnderlines(TextView textView) {
        textView.setMovementMethod(CustomLinkMovementMethod.getInstance());
    }

    public static void stripUnderlinesEditText(EditText tv) {
        // A null view or text that is not Spannable is left alone, and text with no URLSpan
        // returns at once.
        if (tv != null && tv.getText() instanceof Spannable) {
            Spannable s = (Spannable) tv.getText();
            URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
            if (spans == null || spans.length <= 0)
                return;
            // Each URLSpan is swapped for a URLSpanUtils with the same URL over the same start and
            // end, so links keep their target and range. Start and end are read before removeSpan
            // because a detached span reports -1 for both.
            for (URLSpan span : spans) {
                int start = s.getSpanStart(span);
                int end = s.getSpanEnd(span);
                s.removeSpan(span);
                span = new URLSpanUtils(span.getURL());
                s.setSpan(span, start, end, 0);
            }
        }
    }

    /**
     * <pre>
     * 按业务类型将消息标记为已读
     * </pre>
     * 
     * @param business_type
     */
    public static void msgReadByBType(int[] business_type) {
        StringBuffer readIds = new StringBuffer();
        ArrayList<String> list = new ArrayList<String>();
        SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
        StringBuffer bType = new StringBuffer();
        // Builds the WHERE clause from the type list, e.g. {3, 5} gives "business_type in ( 3,5)".
        // A null array gives " 1 = 1 ", which matches every message-center row.
        if (business_type != null) {
            bType.append("business_type in ( ");
            for (int i = 0; i < business_type.length; i++) {
                if (i == business_type.length - 1) {
                    bType.append(business_type[i]).append(")");
                } else {
                    bType.append(business_type[i]).append(",");
                }
            }
        } else {
            bType.append(" 1 = 1 ");
        }
        List<MsgCenterData> msgs = dbUtil.findAllByWhere(MsgCenterData.class,
                bType.toString());
        if (StrUtil.listNotNull(msgs)) {
            // Collects each matched row's id for the local read call and its send number for the
            // server call. The send numbers are joined without a trailing comma, e.g. 11 and 12
            // give "11,12".
            int size = msgs.size();
            for (int i = 0; i < msgs.size(); i++) {
                list.add(msgs.get(i).getId());
                if (i == size - 1) {
                    readIds.append(msgs.get(i).getSendNo());
                } else {
                    readIds.append(msgs.get(i).getSendNo()).append(",");
                }
            }
            // The server is told first, with send numbers, and then local rows are marked by id;
            // nothing is sent when no row matches.
            XUtil.netRead(readIds.toString());
            XUtil.mcRead(null, list);
        }
    }

    public static Integer talkListLevelTwoCount(int business_type) {
        // Counts talk_list rows at level 2 for one business type. The result stays 0 when the
        // database helper is missing, the query returns no row, or reading the column throws; that
        // exception goes to CheckedExceptionHandler instead of the caller.
        Integer count = 0;
        SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
        if (dbUtil != null) {
            DbModel dbModel = dbUtil
                    .findDbModelBySQL("SELECT ifnull(count(*),0)  as count FROM talk_list WHERE level = "
                            + 2 + " AND business_type =" + business_type);
            if (dbModel != null) {
                try {
                   count = dbModel.getInt("count");
                } catch (Exception e) {
                	CheckedExceptionHandler.handleException(e);
                }
            }
        }
        return count;
    }

    /**
     * <pre>
     * 标记某条类型消息为已读
     * </pre>
     * 
     * @param business_type
     */
    public static void mcReadbBusinessType(int business_type) {
        SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
        if (dbUtil != null) {
            StringBuffer readIds = new StringBuffer();
            List<String> list = new ArrayList<String>();
            // The rows are fetched before readAllByWhere runs with the same clause, so the send
            // numbers passed to netRead are the rows matched before the local update. netRead is
            // skipped when nothing matched.
            List<MsgCenterData> list1 = dbUtil.findAllByWhere(
                    MsgCenterData.class, "readed = " + 1
                            + " AND business_type = " + business_type);
            dbUtil.readAllByWhere(MsgCenterData.class, "readed = " + 1
                    + " AND business_type = " + business_type);
            if (StrUtil.listNotNull(list1)) {
                int size = list1.size();
                for (int i = 0; i < list1.size(); i++) {
                    if (i == size - 1) {
                        readIds.append(list1.get(i).getSendNo());
                    } else {
                        readIds.append(list1.get(i).getSendNo()).append(",");
                    }
                }
                XUtil.netRead(readIds.toString());
            }
        }
    }

    /**
     * <pre>
     * 获取某条类型下的未读消息
     * </pre>
     * 
     * @param business_type
     * @return
     */
    public static int msgListUnReadCount(int business_type, String business_id) {
        // A non-empty business id narrows the count to rows whose supId equals it, e.g. "7" adds
        // "supId = '7'". A null or empty id passes null, leaving only the type filter.
        return XUtil.mcCountBusinessType(true,
                new int[] { business_type }, StrUtil.notEmptyOrNull(business_id) ? "supId = '"
                        + business_id + "'" : null);
    }

    public static void initYaoqing() {
    }

    public static boolean isMsgCenterOn() {
        // Returns true only when a talk_list row with the MSG_CENTER business type exists; the
        // database helper must be present.
        SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
        TalkListData msg_center = dbUtil.findByWhere(TalkListData.class, "business_type ="
                + EnumDataTwo.MsgBusinessType.MSG_CENTER.value());
        return msg_center != null;
    }

    public static void initMsgCenter(String conent) {
        // -1 stands for no business type, so this overload always writes the message-center row.
        initMsgCenter(conent, -1);
    }

    public static void initMsgCenter(String conent, int businessType) {
        // Only MC_WEBO is skipped; -1 and every other type create or refresh the message-center
        // row.
        if(businessType == -1 || businessType != EnumDataTwo.MsgBusinessType.MC_WEBO.value()){               
            SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
            TalkListData msg_center = dbUtil.findByWhere(TalkListData.class, "business_type ="
                    + EnumDataTwo.MsgBusinessType.MSG_CENTER.value());
            String msg_centerStr = "您的消息助手，重要信息不漏看";
            if (StrUtil.notEmptyOrNull(conent))
                msg_centerStr = conent;
            // Keeps a single MSG_CENTER row. A new row gets the title "消息" and the preview text;
            // an existing row gets the text and the current time.
            if (msg_center == null) {
                msg_center = new TalkListData();
                msg_center.setBusiness_type(EnumDataTwo.MsgBusinessType.MSG_CENTER.value());
                msg_center.setTitle("消息");
                msg_center.setContent(msg_centerStr);
                dbUtil.save(msg_center);
            } else {
                msg_center.setContent(msg_centerStr);
                msg_center.setTime(TimeUtils.getLongTime());
                dbUtil.update(msg_center);
            }
        }
    }

    /**
     * <pre>
     * 判断某类型消息是否存在于一级消息列表
     * </pre>
     * 
     * @param business_type
     * @return
     */
    public static boolean isInTalkListOne(int business_type) {
        // Returns false when the database helper is missing or no level-ONE row of that type
        // exists.
        boolean z = false;
        SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
        if (dbUtil != null) {
            TalkListData tmp = dbUtil.findByWhere(
                    TalkListData.class,
                    "business_type = " + business_type + " and level = "
                            + EnumDataTwo.MsgListLevelType.ONE.value());
            if (tmp != null)
                z = true;
        }
        return z;
    }

    public static void upadteTalkListOne(TalkListData data) {
        // data must not be null, and nothing happens unless its content is non-empty.
        int business_type = data.getBusiness_type();
        String content = data.getContent();
        SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
        if (dbUtil != null  && !StrUtil.isEmptyOrNull(content)) {
            // Only NOTICE and the three HB message types are mirrored into the first-level list;
            // other types are ignored.
            if (business_type == EnumDataTwo.MsgBusinessType.NOTICE.value()
                    || business_type == EnumDataTwo.MsgBusinessType.HB_MSG
                            .value()
                    || business_type == EnumDataTwo.MsgBusinessType.HB_REMOVE_MSG
                            .value()
                    || business_type == EnumDataTwo.MsgBusinessType.HB_COME_MSG
                            .value()
                    ) {
                TalkListData tmp = dbUtil.findByWhere(
                        TalkListData.class,
                        "business_type = " + business_type + " and level = "
                                + EnumDataTwo.MsgListLevelType.ONE.value());
                // The row is keyed on business type plus level ONE. An existing row gets the new
                // content and the current time; otherwise a row is created whose title comes from
                // the type's strName.
                if (tmp != null) {
                    tmp.setContent(content);
                    tmp.setTime(TimeUtils.getLongTime());
                    dbUtil.update(tmp);
                } else {
                    TalkListData talkListData = new TalkListData();
                    talkListData.setTitle(EnumDataTwo.MsgBusinessType.valueOf(
                            business_type).strName());
                    talkListData.setContent(content);
                    talkListData.setBusiness_type(business_type);
                    talkListData
                            .setLevel(EnumDataTwo.MsgListLevelType.ONE.value());
                    talkListData.setTime(TimeUtils.getLongTime());
                    dbUtil.save(talkListData, false);
                }
            }
        }
    }
    
    
    public static TextView getEmptyViewTextView(Context context, String emptyContent){
    	// Blank text becomes a single space; the view fills its parent and shows centered black
    	// text.
    	String content = StrUtil.isEmptyOrNull(emptyContent)?" ":emptyContent;
        TextView textView = new TextView(context);
        FlowLayout.LayoutParams vgParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT,FlowLayout.LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(vgParams);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(context.getResources().getColor(R.color.black));
        textView.setText(content);
        return textView;
    }
    
    public static ImageView getEmptyViewImageView(Context context, int resId){
    	// A resId of 0 falls back to R.drawable.icon; the image is drawn unscaled and centered in
    	// a view that fills its parent.
    	int id = resId == 0?R.drawable.icon:resId;
    	ImageView emptyView = new ImageView(context);
    	FlowLayout.LayoutParams vgParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT,FlowLayout.LayoutParams.MATCH_PARENT);
        emptyView.setLayoutParams(vgParams);
        emptyView.setScaleType(ImageView.ScaleType.CENTER);
    	emptyView.setImageResource(id);
    	return emptyView;
    }

    public static String getParamMidStr(List<SelData> contacts) {
        // Joins the sId of each entry with commas, e.g. "a" and "b" give "a,b"; a null or empty
        // list gives "".
        String s = "";
        if (StrUtil.listNotNull(contacts)) {
            StringBuffer midBuffer = new StringBuffer();
            for (SelData tmp : contacts) {
                if (midBuffer.length() == 0) {
                    midBuffer.append(tmp.getsId());
                } else {
                    midBuffer.append("," + tmp.getsId());
                }
            }
            s = midBuffer.toString();
        }
        return s;
    }

    public static String getParamMidFromStr(List<String> contacts) {
        // The same comma join as getParamMidStr, applied to plain strings taken as they are.
        String s = "";
        if (StrUtil.listNotNull(contacts)) {
            StringBuffer midBuffer = new StringBuffer();
            for (String tmp : contacts) {
                if (midBuffer.length() == 0) {
                    midBuffer.append(tmp);
                } else {
                    midBuffer.append("," + tmp);
                }
            }
            s = midBuffer.toString();
        }
        return s;

    }

    public static ArrayList<String> getMansListByMids(String mids) {
        ArrayList<String> contacts = new ArrayList<String>();
        SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
        // Returns null when the database helper is missing or mids is empty. Otherwise it splits
        // on commas and drops empty pieces, e.g. "a,,b" gives [a, b], while an id with no comma is
        // added whole.
        if (dbUtil == null)
            contacts = null;
        else if (StrUtil.isEmptyOrNull(mids))
            contacts = null;
        else if (mids.contains(",")) {
            String[] tmp = mids.split(",");
            for (String id : tmp) {
                if (StrUtil.notEmptyOrNull(id)) {
                    contacts.add(id);
                }
            }
        } else {
            contacts.add(mids);
        }
        return contacts;
    }

    public static ArrayList<String> getDepInfo(String mids) {
        ArrayList<String> contacts = new ArrayList<String>();
        SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
        if (dbUtil == null)
            contacts = null;
        else if (StrUtil.isEmptyOrNull(mids))
            contacts = null;
        else if (mids.contains(",")) {
            String[] tmp = mids.split(",");
            for (String id : tmp) {
                if (StrUtil.notEmptyOrNull(id)) {
                    // Splits the same way as getMansListByMids, but ContactUtil.getPackedMid wraps
                    // each id with the department selection type.
                    contacts.add(ContactUtil.getPackedMid(WorkEnum.SelTypeEnum.SEL_DEP
                            .getType(), id));
                }
            }
        } else {
            contacts.add(ContactUtil.getPackedMid(
                    WorkEnum.SelTypeEnum.SEL_DEP.getType(), mids));
        }
        return contacts;
    }

    public static String getManBySel(List<SelData> mans) {
        String ret = null;
        StringBuffer sbInfo = new StringBuffer();
        SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
        // Joins the names of non-null entries whose name is non-empty, then cuts the trailing
        // comma, e.g. "A", "" and "B" give "A,B". It returns null when the database helper is
        // missing or the list is empty, and "" when no entry has a name.
        if (dbUtil != null && StrUtil.listNotNull(mans)) {
            for (SelData data : mans) {
                if (data != null && StrUtil.notEmptyOrNull(data.getmName())) {
                    sbInfo.append(data.getmName()).append(",");
                }
            }
            ret = sbInfo.toString();
            if (StrUtil.notEmptyOrNull(ret) && ret.endsWith(",")) {
                ret = ret.substring(0, ret.lastIndexOf(","));
            }
        }
        return ret;
    }

    public static String getManParamBySel(List<SelData> mans) {
        String ret = null;
        StringBuffer sbInfo = new StringBuffer();
        SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
        // Same as getManBySel, but joins sId values instead of names.
        if (dbUtil != null && StrUtil.listNotNull(mans)) {
            for (SelData data : mans) {
                if (data != null && StrUtil.notEmptyOrNull(data.getsId())) {
                    sbInfo.append(data.getsId()).append(",");
                }
            }
            ret = sbInfo.toString();
            if (StrUtil.notEmptyOrNull(ret) && ret.endsWith(",")) {
                ret = ret.substring(0, ret.lastIndexOf(","));
            }
        }
        return ret;
    }

    public static List<SelData> getMansByMids(String mids) {
        List<SelData> contacts = new ArrayList<SelData>();
        SytevioDbUtil dbUtil = SytevioApplication.getInstance().getDbUtil();
        if (dbUtil == null)
            contacts = null;
        else if (StrUtil.isEmptyOrNull(mids))
            contacts = null;
        else if (mids.contains(",")) {
            String[] tmp = mids.split(",");
            for (String id : tmp) {
                if (StrUtil.notEmptyOrNull(id)) {
                    // Each id is resolved to a contact of the current company through
                    // ContactUtil.getCMByMid. Ids with no contact are dropped, so the list can be
                    // shorter than the id count or empty. It returns null for a missing helper or
                    // empty input.
                    SelData selData = ContactUtil.getCMByMid(id,
                            SytevioApplication.getgMCoId());
                    if (selData != null) {
                        contacts.add(selData);
                    }
                }
            }
        } else {
            SelData selData = ContactUtil.getCMByMid(mids,
                    SytevioApplication.getgMCoId());
            if (selData != null) {
                contacts.add(selData);
            }
        }
        return contacts;
    }

    public static List<String> getFileList(String fileStr) {
        List<String> ret = new ArrayList<String>();
        // Splits a comma-joined file string without touching the database; empty input gives null,
        // and empty pieces are dropped.
        if (StrUtil.isEmptyOrNull(fileStr))
            ret = null;
        else if (fileStr.contains(",")) {
            String[] tmp = fileStr.split(",");
            for (String file : tmp) {
                if (StrUtil.notEmptyOrNull(file)) {
                    ret.add(file);
                }
            }
        } else {
            ret.add(fileStr);
        }

        return ret;
    }
    
    public static List<CompanyInfoData> getCoInfos(String coIds){
        List<CompanyInfoData> ret = new ArrayList<CompanyInfoData>();
        Set<String> coId = new HashSet<String>();
        if (StrUtil.isEmptyOrNull(coIds))
            ret = null;
        else if (coIds.contains(",")) {
            String[] tmp = coIds.split(",");
            for (String item : tmp) {
                // The set skips repeated company ids, so "1,2,1" makes two lookups and yields two
                // entries, each being whatever ContactUtil.getCoInfoByCoId returns. Empty input
                // gives null.
                if (StrUtil.notEmptyOrNull(item) && coId.add(item)) {
                    ret.add(ContactUtil.getCoInfoByCoId(item));
                }
            }
        } else {
            ret.add(ContactUtil.getCoInfoByCoId(coIds));
        }
        
        return ret;
    }
    

}
