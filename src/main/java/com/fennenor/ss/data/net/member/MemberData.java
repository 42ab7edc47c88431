/*
 * Models a member or contact that is stored in the member_data table and read from JSON, where
 * short keys such as mSign, mid, fmid, applyId, labelList and modifyTime map onto snake_case
 * fields. friend_member_id is the table key and also backs the superclass id through getsId and
 * setsId; when it is null, the getter falls back to member_id. The display name and logo live in
 * the superclass, and the constructors fill them from a member enum, a CompanyInfoData or raw
 * strings. getmName returns the summary in place of the stored name when one is set, and it copies
 * a non-empty stored name into the transient nick_name as it does so.
 */
package com.fennenor.ss.data.net.member;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.WorkEnum;
import com.fennenor.ss.data.net.loginreg.CompanyInfoData;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;
import com.sytevio.utils.annotation.sqlite.Transient;

@Table(name = "member_data")
public class MemberData extends SelData {

    private static final long serialVersionUID = 1L;

    @JSONField(name = "mSign")
    private String member_sign;

    @JSONField(name = "mid")
    private String member_id;

    /**
     * Primary key of member_data and the value behind getsId. Every constructor except the
     * no-argument one assigns it directly rather than through the setter.
     */
    @Id
    @JSONField(name = "fmid")
    private String friend_member_id;

    @JSONField(name = "applyId")
    private Integer apply_id;
    private Integer member_status;// 是否为朋友

    @JSONField(name = "labelList")
    private String tag; //标签集合
    private String city_name;
    private String reason;
    private String summary; //摘要
    private Integer status;//好友状态
    private Integer flag;
    private Integer mobile_status;//手机是否保密
    private Integer sex;
    private Integer email_status;//邮箱是否保密

    @JSONField(name = "modifyTime")
    private Long modify_time;
    /**
     * No constructor sets nick_name; inside this class only getmName fills it, so it stays null
     * until that getter has been called with a non-empty stored name.
     */
    @Transient
    private String nick_name;
    /**
     * Only the CompanyInfoData constructor or setCoInfo sets this to true. In the first case
     * friend_member_id holds the company id rather than a member id.
     */
    @Transient
    private boolean coInfo = false;

    public MemberData() {
    }

    /**
     * Turns the enum's mid and pic into strings by concatenating an empty string. This is the only
     * constructor that calls setbHead(true).
     */
    public MemberData(WorkEnum.MemberEnum mEum) {
        this.friend_member_id = mEum.getMid() + "";
        this.setmName(mEum.getName());
        this.setmLogo(mEum.getPic() + "");
        this.setbHead(true);
    }

    /**
     * Uses the company id as the key and the company name and logo as display values, and sets
     * coInfo to true.
     */
    public MemberData(CompanyInfoData coInf) {
        this.friend_member_id = coInf.getCoId();
        this.setmName(coInf.getCoName());
        this.setmLogo(coInf.getCoLogo());
        this.setCoInfo(true);
    }

    public MemberData(String friend_member_id) {
        super();
        this.friend_member_id = friend_member_id;
    }

    public MemberData(String friend_member_id, String member_name) {
        this.friend_member_id = friend_member_id;
        this.setmName(member_name);
    }

    /**
     * Despite the parameter name, member_id is written to friend_member_id and the member_id field
     * stays null.
     */
    public MemberData(String member_id, String member_name, String member_pic) {
        this.friend_member_id = member_id;
        this.setmName(member_name);
        this.setmLogo(member_pic);
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    /**
     * 该接口不再被使用
     */
    @Deprecated
    public String getMember_sign() {
        return member_sign;
    }

    public void setMember_sign(String member_sign) {
        this.member_sign = member_sign;
    }

    public Integer getMember_status() {
        return member_status;
    }

    public void setMember_status(Integer member_status) {
        this.member_status = member_status;
    }

    public Integer getMobile_status() {
        return mobile_status;
    }

    public void setMobile_status(Integer mobile_status) {
        this.mobile_status = mobile_status;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Integer getEmail_status() {
        return email_status;
    }

    public void setEmail_status(Integer email_status) {
        this.email_status = email_status;
    }

    /**
     * Falls back to member_id only when friend_member_id is null; an empty string is returned as
     * it is. Because getsId reads through here, an entry parsed with only mid still yields an id.
     */
    public String getFriend_member_id() {
        return friend_member_id != null ? friend_member_id : getMember_id();
    }

    public void setFriend_member_id(String friend_member_id) {
        this.friend_member_id = friend_member_id;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public Integer getApply_id() {
        return apply_id;
    }

    public void setApply_id(Integer apply_id) {
        this.apply_id = apply_id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public boolean isCoInfo() {
        return coInfo;
    }

    public void setCoInfo(boolean coInfo) {
        this.coInfo = coInfo;
    }

    /***************************** 过时的getter/setter ***************************/
    @Deprecated
    public String getMember_name() {
        // Goes through the overridden getmName, so it returns the summary whenever one is set, not
        // necessarily the stored name.
        return getmName();
    }

    @Deprecated
    public String getMember_pic() {
        return getmLogo();
    }

    /**
     * Maps the superclass id onto the friend id, so setsId writes friend_member_id and never
     * member_id.
     */
    @Override
    public String getsId() {
        return this.getFriend_member_id();
    }

    @Override
    public void setsId(String sId) {
        this.setFriend_member_id(sId);
    }

    // 原名称存为昵称，有摘要时显示摘要
    @Override
    public String getmName() {
        // For example, with stored name "Li" and summary "Boss", nick_name becomes "Li" and "Boss"
        // is returned; with an empty summary, "Li" is returned. An empty or null stored name
        // leaves nick_name untouched.
        if (StrUtil.notEmptyOrNull(super.getmName())) {
            this.setNick_name(super.getmName());
        }
        return StrUtil.notEmptyOrNull(this.getSummary()) ? this.getSummary() : super.getmName();
    }

    public Long getModify_time() {
        return modify_time;
    }

    public void setModify_time(Long modify_time) {
        this.modify_time = modify_time;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    /**
     * Reads member_sign directly rather than through the deprecated getMember_sign.
     */
    @Override
    public String getsSign() {
        return member_sign;
    }
}
