/*
 * Holds the envelope service configuration in mutable static fields: partner id and name, the base
 * URL, and two title bar colours. isDebug switches the base URL between a test host and a
 * production host, init replaces the partner identity, and setters overwrite the colours. Callers
 * read current values through the getters, so a change affects only reads made after it.
 */
package com.meltario.im.config;

public class JRMFConfig {
    private static String CONFIGER_PARTNER_ID = "YOUR_PARTNER_ID";// 请求品牌id
    private static String JRMF_PARTNER_NAME = "测试红包";// 请求品牌名称
    private static String JRMF_BASE_URL = "https://api.velnetor.com/";

    public static boolean isDebug=false;

    private static String BASE_BAR_COLOR = "#E54141";
    private static String WALLET_BAR_COLOR = "#E54141";

    /**
     * Both URL fields are rewritten on each call; a null Boolean throws NullPointerException when
     * unboxed into the field.
     */
    public static void isDebug(Boolean isdebug){
        isDebug =isdebug;
        if(isDebug){
            JRMF_BASE_URL = "https://api-test.velnetor.com/";
        }else{
            JRMF_BASE_URL = "https://api.velnetor.com/";
        }
    }

    /**
     * Replaces both values with no checks, so null arguments are stored as given.
     */
    public static void init(String partnerId,String partnerName){
        CONFIGER_PARTNER_ID = partnerId;
        JRMF_PARTNER_NAME = partnerName;
    }

    public static String getPartnerid(){
        return CONFIGER_PARTNER_ID;
    }

    public static String getPartnerName(){
        return JRMF_PARTNER_NAME;
    }

    public static String getBaseUrl(){
        return JRMF_BASE_URL;
    }

    public static void setWalletTitleBarColor(String bar_color){
        WALLET_BAR_COLOR = bar_color;
    }

    public static String getWalletTitleBarColor(){
        return WALLET_BAR_COLOR;
    }

    public static void setCommonTitleBarColor(String bar_color){
        BASE_BAR_COLOR = bar_color;
    }

    public static String getCommonTitleBarColor(){
        return BASE_BAR_COLOR;
    }

}
