/*
 * Response model for the supported-bank list, built on BaseResModel. bankList holds one BankVo per
 * bank, with its display data and its daily, monthly and per-order limits for each channel, all
 * kept as strings.
 */
package com.meltario.im.model;

import java.util.List;

/**
 * 支持的银行列表应答。
 */
public class BankResModel extends BaseResModel {

    public List<BankVo> bankList;

    /**
     * Non-static inner class, so each instance carries a hidden reference to a BankResModel; the
     * field names include pairs that differ only in case, such as bankname and bankName.
     */
    public class BankVo {
        public int id;
        public String bankname;
        public String bankName;
        public String bankno;
        public String bankpic;
        public String chinapayDaylimit;
        public String chinapayMonthlimit;
        public String chinapayOrderlimit;
        public String liandongDaylimit;
        public String liandongMonthlimit;
        public String liandongOrderlimit;
        public String lianlianDaylimit;
        public String lianlianMonthlimit;
        public String lianlianOrderlimit;
        public String logo_url;
        public String maxInvestLimit;
        public String maxInvestLimitDesc;
        public String paytype;
        public String payType;
        public String todayMaxInvestLimit;
        public String todayMaxInvestLimitDesc;
    }
}
