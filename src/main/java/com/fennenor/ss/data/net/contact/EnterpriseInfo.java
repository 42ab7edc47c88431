/*
 * Holds one member's profile within an organization as nine plain text fields, each read and
 * written through its own getter and setter with no checks or conversion. Every field is a String,
 * the birthday included, so any date or number parsing is left to the caller. A field that was
 * never set stays null.
 */
package com.fennenor.ss.data.net.contact;

import com.fennenor.ss.data.BaseData;

/**
 * 成员在组织中的资料
 */
public class EnterpriseInfo extends BaseData {

    private static final long serialVersionUID = 1L;

    private String name;
    private String jobnumber;
    private String position;
    /**
     * The underscore in this name carries into the accessor names getDepartment_name and
     * setDepartment_name.
     */
    private String department_name;
    private String mobile;
    private String telephone;
    private String email;
    /**
     * Raw text; no date format is enforced here, so any parsing is left to the caller.
     */
    private String birthday;
    private String remark;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJobnumber() {
        return jobnumber;
    }

    public void setJobnumber(String jobnumber) {
        this.jobnumber = jobnumber;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public void setDepartment_name(String department_name) {
        this.department_name = department_name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
