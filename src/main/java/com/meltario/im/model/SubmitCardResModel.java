/*
 * Result of submitting a card number, passed on between screens as the "resultObj" extra.
 */
package com.meltario.im.model;

public class SubmitCardResModel extends BaseResModel {
    public String realName;
    public String bankNo;
    public String bankCardNo;
    public String bankName;
    public String identityNo;
    public String isAuthentication; // 实名认证 "0"==否
}
