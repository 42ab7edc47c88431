/*
 * Represents one company member, stored as a row of the enterprise_contact table and filled from
 * JSON through the fastjson key names given on the fields. The primary key contact_id is built
 * lazily from mid and coId when it is empty. Several SelData accessors, getsId, getsSign and the
 * deprecated avatar and name aliases, are routed to mid, sign, mLogo and mName, so code written
 * against SelData can handle contacts. Pinyin falls back to the name abbreviation, and compareTo
 * sorts on that value with contacts lacking pinyin placed first. DepartmentData queries this
 * table's mid, coId, department_id and status columns to list a department's members.
 */
package com.fennenor.ss.data.net.contact;

import com.alibaba.fastjson.annotation.JSONField;
import com.fennenor.ss.data.SelData;
import com.fennenor.ss.data.WorkEnum;
import com.sytevio.utils.StrUtil;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;
import com.sytevio.utils.annotation.sqlite.Transient;

@Table(name = "enterprise_contact")
public class EnterpriseContact extends SelData implements
        Comparable<EnterpriseContact> {
    private String company;
    private static final long serialVersionUID = 1L;
    /**
     * JSON keys differ from several column names below; the annotation name is what fastjson reads
     * and writes.
     */
    @JSONField(name = "role_id")
    private Integer role_id;
    @JSONField(name = "sex")
    private Integer sex;//性别

    private Integer isShowEmail;
    private Integer isShowMobile;
    private String cityName;
    private String tradeName;
    private String hometownName;
    /**
     * JSON key departmentId fills this column; DepartmentData treats null or '0' here as belonging
     * to no department.
     */
    @JSONField(name = "departmentId")
    private String department_id; // 所属部门id
    @JSONField(name = "departmentName")
    private String department_name; // 所属部门名称
    @JSONField(name = "coId")
    private String coId;
    /**
     * Filled from the JSON key name_acronym and used by getPinyin when no pinyin is set.
     */
    @JSONField(name = "name_acronym")
    private String abbName; // 名字缩写

    /**
     * Primary key; may arrive empty and is then derived in getContact_id.
     */
    @Id
    private String contact_id;

    /**
     * Defaults to 1; DepartmentData lists only members whose status is 1 or 3.
     */
    @JSONField(name = "status")
    private Integer status = 1; // 员工在公司的状态
    @Transient
    private Boolean checked = false;// 是否勾选
    @JSONField(name = "mSign")
    private String sign;//个性签名
    // 排序值
    private Integer orderNum = 0;
    private String pics; // 相册图

    /**
     * Transient fields travel in JSON but are not stored in the table.
     */
    @Transient
    @JSONField(name = "refuseReason")
    private String refuseReason; // 如果申请加入团队被拒绝会有拒绝原因

    @Transient
    @JSONField(name = "joinReason")
    private String joinReason; // 如果加入团队，可以选择性填写

    @Transient
    @JSONField(name = "id")
    private String id;
    /**
     * JSON key short_code maps to this field.
     */
    @JSONField(name = "short_code")
    private String short_number;
    private String mUrl;

    /**
     * JSON key labelList fills this single string field.
     */
    @JSONField(name = "labelList")
    private String tag;
    private String fileList;
    private Integer attentStatus;

    @JSONField(name = "departmentCode")
    private String code;
    @JSONField(name = "modifyTime")
    private Long modify_time;

    /**
     * Member id; it also serves as the SelData sId and as the first part of contact_id.
     */
    @JSONField(name = "mid")
    private String mid;

    public EnterpriseContact() {

    }

    /**
     * Logo and name are stored in the SelData fields, not in this class.
     */
    public EnterpriseContact(String aPic, String aName, String mid) {
        super();
        setmLogo(aPic);
        setmName(aName);
        this.mid = mid;
    }

    /**
     * The enum's pic and mid are turned into strings with "" + before storing, and the bHead flag
     * is set to true.
     */
    public EnterpriseContact(WorkEnum.MemberEnum contactEnum) {
        super();
        setmLogo("" + contactEnum.getPic());
        setmName(contactEnum.getName());
        this.mid = "" + contactEnum.getMid();
        this.setbHead(true);
    }

    public String getmUrl() {
        return mUrl;
    }

    public void setmUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompany() {
        return company;
    }

    /**
     * When contact_id is empty it is built as mid + "|" + coId and kept, e.g. mid "12" and coId
     * "7" give "12|7"; a null part becomes "null", and a later change to mid does not rebuild the
     * stored key.
     */
    public String getContact_id() {
        if (StrUtil.isEmptyOrNull(contact_id)) {
            contact_id = mid + "|" + coId;
        }
        return this.contact_id;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    @Override
    public String getPinyin() {
        // Returns the inherited pinyin unless it is empty and abbName is set, e.g. pinyin null and
        // abbName "zs" returns "zs".
        return StrUtil.isEmptyOrNull(this.pinyin)
                && StrUtil.notEmptyOrNull(this.abbName) ? this.abbName
                : this.pinyin;
    }

    @Override
    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public Long getModify_time() {
        return modify_time;
    }

    public void setModify_time(Long modify_time) {
        this.modify_time = modify_time;
    }

    public Integer getRole_id() {
        return role_id;
    }

    public void setRole_id(Integer role_id) {
        this.role_id = role_id;
    }

    @Deprecated
    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getDepartment_id() {
        return department_id;
    }

    public void setDepartment_id(String department_id) {
        this.department_id = department_id;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public void setDepartment_name(String department_name) {
        this.department_name = department_name;
    }

    public String getCoId() {
        return coId;
    }

    public void setCoId(String coId) {
        this.coId = coId;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public Boolean getChecked() {
        return checked;
    }

    @Override
    public void setChecked(Boolean checked) {
        this.checked = checked;
    }

    public String getJoinReason() {
        return joinReason;
    }

    public void setJoinReason(String joinReason) {
        this.joinReason = joinReason;
    }

    public String getRefuseReason() {
        return refuseReason;
    }

    public void setRefuseReason(String refuseReason) {
        this.refuseReason = refuseReason;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShort_number() {
        return short_number;
    }

    public void setShort_number(String short_number) {
        this.short_number = short_number;
    }

    @Override
    public int compareTo(EnterpriseContact another) {
        // A contact without pinyin sorts before one with pinyin, two without compare as 0,
        // otherwise the values are compared ignoring case, e.g. "li" before "Wang".
        if (!StrUtil.notEmptyOrNull(another.getPinyin())) {
            return StrUtil.notEmptyOrNull(getPinyin()) ? 1 : 0;
        }
        if (!StrUtil.notEmptyOrNull(getPinyin())) {
            return -1;
        }
        return getPinyin().compareToIgnoreCase(
                (another.getPinyin()));
    }

    public String getAbbName() {
        return abbName;
    }

    public void setAbbName(String abbName) {
        this.abbName = abbName;
    }

    /**
     * Deprecated aliases that read and write the SelData logo and name.
     */
    @Deprecated
    public String getAvatar() {
        return getmLogo();
    }

    @Deprecated
    public void setAvatar(String ava) {
        this.setmLogo(ava);
    }

    @Deprecated
    public String getName() {
        return getmName();
    }

    @Deprecated
    public void setName(String mName) {
        this.setmName(mName);
    }

    /**
     * The generic SelData id of a contact is its mid, in both directions.
     */
    @Override
    public String getsId() {
        return getMid();
    }

    @Override
    public void setsId(String sId) {
        setMid(sId);
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getFileList() {
        return fileList;
    }

    public void setFileList(String fileList) {
        this.fileList = fileList;
    }

    public Integer getAttentStatus() {
        return attentStatus;
    }

    public void setAttentStatus(Integer attentStatus) {
        this.attentStatus = attentStatus;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public Integer getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(Integer orderNum) {
        this.orderNum = orderNum;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getHometownName() {
        return hometownName;
    }

    public void setHometownName(String hometownName) {
        this.hometownName = hometownName;
    }

    public String getTradeName() {
        return tradeName;
    }

    public void setTradeName(String tradeName) {
        this.tradeName = tradeName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public Integer getIsShowEmail() {
        return isShowEmail;
    }

    public void setIsShowEmail(Integer isShowEmail) {
        this.isShowEmail = isShowEmail;
    }

    public Integer getIsShowMobile() {
        return isShowMobile;
    }

    public void setIsShowMobile(Integer isShowMobile) {
        this.isShowMobile = isShowMobile;
    }

    /**
     * Reads the field directly rather than going through the deprecated getSign.
     */
    @Override
    public String getsSign() {
        return this.sign;
    }
}
