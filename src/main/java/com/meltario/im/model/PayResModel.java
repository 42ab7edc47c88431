/*
 * Payment response fields, including limits, remaining money and red-envelope data, all as
 * strings.
 */
package com.meltario.im.model;

public class PayResModel extends BaseResModel {
    public String paramStr;
    public String limitMoney;
    public String leftMoney;  // 剩余金额
    public String envelopeId; // 红包id
    public String realName;   // 姓名
    public String hasCompInfo;
}
