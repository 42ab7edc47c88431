/*
 * Response model for a bound bank card and its owner, with every field kept as a string and
 * success judged by the inherited isSuc check.
 */
package com.meltario.im.model;

public class AccountModel extends BaseResModel {
    public String id;
    public String bankNo;
    public String cardHolder;
    public String bankCardNo;
    public String bankName;
    public String userId;
    public String partnerId;
    public String subPartnerId;
    public String isCloud;
    public String isValiMobile;
    public String createTime;
    public String logo_url;
    public String mobileToken;
    public String mobileNo;
    public String identityNo;
    public String bankCardNoDesc;
}
