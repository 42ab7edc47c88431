/*
 * Holds the wallet service's API and H5 page addresses as public static fields that all derive
 * from one base address. The static block fills them from JRMFConfig.getBaseUrl when the class is
 * first loaded. setBaseUrl rebuilds every field at once, so a caller that keeps its own copy of an
 * address will not follow a later switch.
 */
package com.meltario.im.config;

/**
 * 红包/钱包服务的接口与H5页面地址，都以 JRMFConfig 的基础地址开头。
 * setBaseUrl 可把它们指到另一台服务器（如本机的支付服务）。
 */
public class ConstantUtil {

    /**
     * Not final, because setBaseUrl reassigns every one of these fields.
     */
    public static String JRMF_GET_TOKEN;                  // 获取Native端token
    public static String JRMF_GET_WEB_TOKEN;              // 获取Web端token
    public static String JRMF_GET_RONGCLOUD_TOKEN_BY_YLCY;
    public static String JRMF_UPDATE_USER_INFO;           // 更新用户信息
    public static String JRMF_SEND_SINGLE_ENVELOPES;      // 发单个红包
    public static String JRMF_SEND_GROUP_ENVELOPES;       // 发群红包
    public static String JRMF_PAY;                        // 支付
    public static String JRMF_JD_GET_CODE;                // 银行卡支付短信验证码
    public static String JRMF_SEND_CODE;                  // 绑卡短信验证码
    public static String JRMF_BIND_CARD;                  // 绑卡
    public static String JRMF_BANK_LIST;                  // 支持的银行
    public static String JRMF_REALNAME_IDENTIFYNO;        // 实名认证
    public static String JRMF_VAIL_BANK_INFO;             // 校验银行卡
    public static String JRMF_SETTING_PSWD;               // 设置交易密码
    public static String JRMF_SET_PSWD_CODE;              // 重置密码验证码
    public static String JRMF_SET_PSWD_SUBMIT;            // 重置密码
    public static String JRMF_WALLET_PAY_INFO;            // 钱包支付订单信息
    public static String JRMF_WALLET_PAY;                 // 钱包支付
    public static String JRMF_OPEN_ENVELOPE_DETAIL;       // 红包详情(H5)
    public static String JRMF_TRADE_HISTORY;              // 交易记录(H5)
    public static String H5_OPEN_ENVELOPE;                // 抢红包(H5)
    public static String H5_WALLET;                       // 钱包(H5)
    public static String H5_PROTOCOL_URL;                 // 用户协议(H5)

    static {
        // Runs once when the class is loaded, so the fields are filled before any of them can be
        // read.
        setBaseUrl(JRMFConfig.getBaseUrl());
    }

    /**
     * 以 baseUrl（以"/"结尾）重建全部地址。
     */
    public static void setBaseUrl(String baseUrl) {
        // No separator is added here, so the base must end in '/'; otherwise "api/" is glued onto
        // the last path segment of the base.
        String api = baseUrl + "api/";
        String h5 = baseUrl + "h5/";
        // API calls live under api/ and browser pages under h5/.
        JRMF_GET_TOKEN = api + "getUserToken.shtml";
        JRMF_GET_WEB_TOKEN = api + "getWebToken.shtml";
        JRMF_GET_RONGCLOUD_TOKEN_BY_YLCY = api + "getRongCloudToken.shtml";
        JRMF_UPDATE_USER_INFO = api + "updateUserInfo.shtml";
        JRMF_SEND_SINGLE_ENVELOPES = api + "sendSingleEnvelope.shtml";
        JRMF_SEND_GROUP_ENVELOPES = api + "sendGroupEnvelope.shtml";
        JRMF_PAY = api + "pay.shtml";
        JRMF_JD_GET_CODE = api + "payCode.shtml";
        JRMF_SEND_CODE = api + "bindCardCode.shtml";
        JRMF_BIND_CARD = api + "bindCard.shtml";
        JRMF_BANK_LIST = api + "bankList.shtml";
        JRMF_REALNAME_IDENTIFYNO = api + "realName.shtml";
        JRMF_VAIL_BANK_INFO = api + "checkCard.shtml";
        JRMF_SETTING_PSWD = api + "setPwd.shtml";
        JRMF_SET_PSWD_CODE = api + "resetPwdCode.shtml";
        JRMF_SET_PSWD_SUBMIT = api + "resetPwd.shtml";
        JRMF_WALLET_PAY_INFO = api + "walletPayInfo.shtml";
        JRMF_WALLET_PAY = api + "walletPay.shtml";
        // H5 pages sit in the envelopes/ or wallets/ folders; the protocol page sits directly
        // under h5/.
        JRMF_OPEN_ENVELOPE_DETAIL = h5 + "envelopes/grabBriberyMoneyDetail.shtml";
        JRMF_TRADE_HISTORY = h5 + "wallets/tradeHistory.shtml";
        H5_OPEN_ENVELOPE = h5 + "envelopes/open.shtml";
        H5_WALLET = h5 + "wallets/index.shtml";
        H5_PROTOCOL_URL = h5 + "protocol.shtml";
    }
}
