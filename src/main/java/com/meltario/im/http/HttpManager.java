/*
 * Builds form-encoded request bodies for the wallet and red-envelope server endpoints and sends
 * them through HttpWork. Every request starts from a fresh map holding partnerId, except the two
 * wallet-pay calls, which take partnerId from the caller. Each method adds its own fields, and
 * convertParams2String flattens the map into key=value pairs joined with &. Most methods post
 * synchronously on the caller's thread and turn the JSON reply into a model through GsonMapper.
 * getToken and sendGroupPeak instead queue the post on ThreadManager and hand the reply to a
 * ModelHttpCallBack.
 */
package com.meltario.im.http;

import com.meltario.im.config.ConstantUtil;
import com.meltario.im.config.JRMFConfig;
import com.meltario.im.manager.ThreadManager;
import com.meltario.im.model.BankResModel;
import com.meltario.im.model.BaseResModel;
import com.meltario.im.model.CodeModel;
import com.meltario.im.model.PayResModel;
import com.meltario.im.model.RedEnvelopeModel;
import com.meltario.im.model.SubmitCardResModel;
import com.meltario.im.model.TokenModel;
import com.meltario.im.utils.Base64;
import com.meltario.im.utils.DesUtil;
import com.meltario.im.utils.GsonMapper;
import com.meltario.im.utils.StringUtil;
import com.velnetor.walletpaylib.model.WalletPayInfoModel;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * All members are static and the class holds no mutable state, so concurrent calls share only the
 * constant key names below.
 */
public class HttpManager {


    /**
     * These constants hold only parameter key names. Some methods use literal keys such as
     * "realName" that differ in case from REAL_NAME, so the two spellings are not interchangeable
     * between endpoints.
     */
    private static final String TOKEN = "userToken";             //用户登录成功返回的userToken
    /**
     * For the red-envelope calls the value under this key is whole cents converted from a yuan
     * string, while getWalletPayInfo sends its fenMoney argument unchanged.
     */
    private static final String MONEY = "money";                //红包的金额(按分计算)
    private static final String SUMMARY = "summary";            //备注信息
    private static final String PEAK_ID = "envelopeId";           //单个红包的ID
    /**
     * Every value stored under this key passes through DesUtil.encrypt first, so the plain
     * password is never added to a request.
     */
    private static final String TRAN_PSWD = "aesTranPwd";         //交易密码
    private static final String REAL_NAME = "realname";            //姓名
    private static final String IDENTIVNO = "identityno";          //身份证号
    private static final String BANKNO = "bankno";              //银行缩写
    private static final String BANKCARDNO = "bankcardno";        //银行卡卡号
    private static final String MOBILETELNO = "mobiletelno";       //银行卡绑定的电话号码

    /**
     * 获取微信支付数据
     *
     * @return 接口返回的字符串
     */
    public static String getWxData() {

        // Posts only partnerId and returns the raw response text without parsing; the URL is fixed
        // here rather than taken from ConstantUtil.
        String res = HttpWork.post("http://wxpay.weixin.qq.com/pub_v2/app/app_pay.php?plat=android", convertParams2String(getWithPartnerIdMap()));
        return res;
    }

    /**
     * 通过用户id获取用户单点登录token
     *
     * @param custuid 用户id
     */
    public static void getToken(final String custuid, final String nickName, final String avatar, final boolean isWeb, final ModelHttpCallBack callback) {
        // The map is final because the Runnable below captures it, and it is fully built before
        // execute, so the worker thread sees no later changes.
        final Map<String, Object> requestParamsMap = getWithPartnerIdMap();
        requestParamsMap.put("custUid", custuid);
        if (StringUtil.isNotEmpty(nickName)) {
            requestParamsMap.put("nickName", nickName);
        }
        // The avatar is Base64-encoded from its default-charset bytes; the result may contain +, /
        // and =, which convertParams2String then percent-encodes.
        if (null != avatar && avatar.length() > 0) {
            String enAvatar = Base64.encode(avatar.getBytes());
            requestParamsMap.put("avatar", enAvatar);
        }
        // The post runs on a ThreadManager worker, so getToken returns at once and the reply
        // reaches only the callback; isWeb picks the web token endpoint over the regular one.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HttpWork.postCallBack(isWeb ? ConstantUtil.JRMF_GET_WEB_TOKEN : ConstantUtil.JRMF_GET_TOKEN, convertParams2String(requestParamsMap), callback);
            }
        });

    }

    /**
     * 发个人红包接口
     */
    public static RedEnvelopeModel sendSinglePeak(final String token, String money, String summary, String receiveUserid) {
        final Map<String, Object> requestParamsMap = getWithPartnerIdMap();
        requestParamsMap.put(TOKEN, token);
        requestParamsMap.put("envelopeName", JRMFConfig.getPartnerName());
        requestParamsMap.put("receiveUserid", receiveUserid);
        requestParamsMap.put(SUMMARY, summary);
        // Converts a yuan string to whole cents: "12.345" rounds half-up to 12.35, moves two
        // places to 1235 and is sent as "1235". A non-numeric string makes the BigDecimal
        // constructor throw NumberFormatException before any request is sent.
        requestParamsMap.put(MONEY, String.valueOf(new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP).movePointRight(2).intValue()));
        // Blocks the calling thread until HttpWork.post returns, then maps the JSON reply onto
        // RedEnvelopeModel.
        String res = HttpWork.post(ConstantUtil.JRMF_SEND_SINGLE_ENVELOPES, convertParams2String(requestParamsMap));
        return (RedEnvelopeModel) GsonMapper.getInstance().fromJson(res, RedEnvelopeModel.class);
    }

    /**
     * 发群组红包接口
     */
    public static void sendGroupPeak(final String token, final String number, final String money, final String summary, final int redEnvelopeType, final String groupId, final ModelHttpCallBack callback) {
        final Map<String, Object> requestParamsMap = getWithPartnerIdMap();
        requestParamsMap.put(TOKEN, token);
        requestParamsMap.put("envelopeName", JRMFConfig.getPartnerName());
        requestParamsMap.put("number", number);
        requestParamsMap.put("groupId", groupId);
        requestParamsMap.put(SUMMARY, summary);
        // redEnvelopeType is stringified here, while number is passed through untouched, so its
        // format is up to the caller.
        requestParamsMap.put("redEnvelopeType", String.valueOf(redEnvelopeType));
        requestParamsMap.put(MONEY, String.valueOf(new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP).movePointRight(2).intValue()));
        // The amount is converted on the caller's thread, so a bad money string throws to the
        // caller, while the post and its result go through the worker and the callback, as in
        // getToken.
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HttpWork.postCallBack(ConstantUtil.JRMF_SEND_GROUP_ENVELOPES, convertParams2String(requestParamsMap), callback);
            }
        });
    }

    /**
     * 提交支付请求
     */
    public static PayResModel exePay(final String token, final int paytype, final String envelopeId, final String bankCardNo, final String pswd) {
        final Map<String, Object> requestParamsMap = getWithPartnerIdMap();
        requestParamsMap.put(TOKEN, token);
        // paytype travels as its decimal string, for example 2 becomes "2".
        requestParamsMap.put("paytype",String.valueOf(paytype));//支付方式
        requestParamsMap.put(PEAK_ID, envelopeId);//红包ID
        requestParamsMap.put("bankCardNo", bankCardNo);//选择的银行卡卡号
        // The password goes out only in DES-encrypted form under the aesTranPwd key.
        requestParamsMap.put(TRAN_PSWD, DesUtil.encrypt(pswd, "des-key-placeholder"));//交易密码
        String res = HttpWork.post(ConstantUtil.JRMF_PAY, convertParams2String(requestParamsMap));
        return (PayResModel) GsonMapper.getInstance().fromJson(res, PayResModel.class);
    }

    /**
     * Chooses the credential by paytype. Paytype 1 is sent to the server as paytype 5 with the SMS
     * trade_id and trade_code. Any other paytype is sent unchanged, with pswd_or_tradeCode
     * encrypted as the transaction password.
     */
    public static PayResModel exePay(final String token, final int paytype, final String envelopeId, final String bankCardNo, final String pswd_or_tradeCode, final String trade_id) {
        final Map<String, Object> requestParamsMap = getWithPartnerIdMap();
        requestParamsMap.put(TOKEN, token);
        requestParamsMap.put(PEAK_ID, envelopeId);//红包ID
        requestParamsMap.put("bankCardNo", bankCardNo);//选择的银行卡卡号
        // For example, paytype 1 with trade_id "T1" and code "123456" yields paytype=5,
        // trade_id=T1 and trade_code=123456 with no aesTranPwd. Paytype 2 yields paytype=2 and
        // aesTranPwd only.
        if (paytype == 1) {//判断当前支付方式
            requestParamsMap.put("paytype",String.valueOf(5));
            requestParamsMap.put("trade_id", trade_id);
            requestParamsMap.put("trade_code", pswd_or_tradeCode);
        } else {
            requestParamsMap.put("paytype",String.valueOf(paytype));
            requestParamsMap.put(TRAN_PSWD, DesUtil.encrypt(pswd_or_tradeCode, "des-key-placeholder"));//交易密码

        }
        String res = HttpWork.post(ConstantUtil.JRMF_PAY, convertParams2String(requestParamsMap));
        return (PayResModel) GsonMapper.getInstance().fromJson(res, PayResModel.class);
    }

    /**
     * 发送验证码
     */
    public static CodeModel sendCode(final String token, final String realName, final String identityNo, final String bankNo, final String bankCardNo, final String mobileNo) {
        // Sends the camel-case keys realName, identityNo, bankNo, bankCardNo and mobileNo, whereas
        // bindCard sends the lowercase constants for the same details.
        final Map<String, Object> requestParamsMap = getWithPartnerIdMap();
        requestParamsMap.put(TOKEN, token);
        requestParamsMap.put("realName",realName);
        requestParamsMap.put("identityNo",identityNo);
        requestParamsMap.put("bankNo",bankNo);
        requestParamsMap.put("bankCardNo",bankCardNo);
        requestParamsMap.put("mobileNo",mobileNo);
        String res = HttpWork.post(ConstantUtil.JRMF_SEND_CODE, convertParams2String(requestParamsMap));
        return (CodeModel) GsonMapper.getInstance().fromJson(res, CodeModel.class);
    }

    /**
     * Sends the card details under lowercase keys together with mobileToken and the SMS phoneCode;
     * the reply is read as a plain BaseResModel.
     */
    public static BaseResModel bindCard(final String mobileToken, final String token, final String realname, final String identityno, final String bankno, final String bankcardno, final String mobiletelno, final String phoneCode) {
        final Map<String, Object> requestParamsMap = getWithPartnerIdMap();
        requestParamsMap.put("mobileToken", mobileToken);
        requestParamsMap.put(TOKEN, token);
        requestParamsMap.put(REAL_NAME, realname);
        requestParamsMap.put(IDENTIVNO, identityno);
        requestParamsMap.put(BANKNO, bankno);
        requestParamsMap.put(BANKCARDNO, bankcardno);
        requestParamsMap.put(MOBILETELNO, mobiletelno);
        requestParamsMap.put("phoneCode", phoneCode);
        String res = HttpWork.post(ConstantUtil.JRMF_BIND_CARD, convertParams2String(requestParamsMap));
        return (BaseResModel) GsonMapper.getInstance().fromJson(res, BaseResModel.class);
    }

    /**
     * Needs no user token: only partnerId is posted.
     */
    public static BankResModel getBankList() {
        String res = HttpWork.post(ConstantUtil.JRMF_BANK_LIST, convertParams2String(getWithPartnerIdMap()));
        return (BankResModel) GsonMapper.getInstance().fromJson(res, BankResModel.class);
    }

    public static BaseResModel submitNameAndIdentityno(final String token, final String realname, final String identityno) {
        final Map<String, Object> requestParamsMap = getWithPartnerIdMap();
        requestParamsMap.put(TOKEN, token);
        requestParamsMap.put("realName", realname);
        requestParamsMap.put("identityNo", identityno);
        String res = HttpWork.post(ConstantUtil.JRMF_REALNAME_IDENTIFYNO, convertParams2String(requestParamsMap));
        return (BaseResModel) GsonMapper.getInstance().fromJson(res, BaseResModel.class);

    }

    /**
     * Posts the card number alone to the bank-info endpoint and maps the reply onto
     * SubmitCardResModel.
     */
    public static SubmitCardResModel submitCardno(final String token, final String cardno) {
        final Map<String, Object> requestParamsMap = getWithPartnerIdMap();
        requestParamsMap.put(TOKEN, token);
        requestParamsMap.put("bankCardNo", cardno);
        String res = HttpWork.post(ConstantUtil.JRMF_VAIL_BANK_INFO, convertParams2String(requestParamsMap));
        return (SubmitCardResModel) GsonMapper.getInstance().fromJson(res, SubmitCardResModel.class);
    }

    /**
     * The argument order is password then token, the reverse of the other methods, so callers must
     * not swap them.
     */
    public static BaseResModel setPswd(final String pswd, final String token) {
        final Map<String, Object> requestParamsMap = getWithPartnerIdMap();
        requestParamsMap.put(TOKEN, token);
        requestParamsMap.put(TRAN_PSWD, DesUtil.encrypt(pswd, "des-key-placeholder"));
        String res = HttpWork.post(ConstantUtil.JRMF_SETTING_PSWD, convertParams2String(requestParamsMap));
        return (BaseResModel) GsonMapper.getInstance().fromJson(res, BaseResModel.class);
    }

    public static CodeModel sendResetPswdCode(final String token, final String realName, final String identityNo, final String mobileNo) {
        final Map<String, Object> requestParamsMap = getWithPartnerIdMap();
        requestParamsMap.put(TOKEN, token);
        requestParamsMap.put("realName", realName);
        requestParamsMap.put("identityNo", identityNo);
        requestParamsMap.put("mobileNo", mobileNo);
        String res = HttpWork.post(ConstantUtil.JRMF_SET_PSWD_CODE, convertParams2String(requestParamsMap));
        return (CodeModel) GsonMapper.getInstance().fromJson(res, CodeModel.class);
    }

    /**
     * userToken goes under the userToken key, and the new password is encrypted the same way as in
     * setPswd.
     */
    public static BaseResModel reSetPswd(final String mobileToken, final String userToken, final String mobiletelno, final String phoneCode, final String tranpassword) {
        final Map<String, Object> requestParamsMap = getWithPartnerIdMap();
        requestParamsMap.put(TOKEN, userToken);
        requestParamsMap.put("mobileToken", mobileToken);
        requestParamsMap.put(MOBILETELNO, mobiletelno);
        requestParamsMap.put("phoneCode", phoneCode);
        requestParamsMap.put(TRAN_PSWD, DesUtil.encrypt(tranpassword, "des-key-placeholder"));
        String res = HttpWork.post(ConstantUtil.JRMF_SET_PSWD_SUBMIT, convertParams2String(requestParamsMap));
        return (BaseResModel) GsonMapper.getInstance().fromJson(res, BaseResModel.class);
    }

    /**
     * Always requests paytype 5, the same value the exePay overload sends for paytype 1.
     */
    public static CodeModel jdGetCode(String userToken, String envelopeId, String bankCardNo, String trade_id) {
        final Map<String, Object> requestParamsMap = getWithPartnerIdMap();
        requestParamsMap.put(TOKEN, userToken);
        requestParamsMap.put("paytype",String.valueOf(5));
        requestParamsMap.put(PEAK_ID, envelopeId);//红包ID
        requestParamsMap.put("bankCardNo", bankCardNo);
        // A null or empty trade_id leaves the key out entirely instead of sending the text "null".
        if (trade_id != null && trade_id.length() > 0) {//trade_id有值时才传
            requestParamsMap.put("trade_id", trade_id);
        }
        String res = HttpWork.post(ConstantUtil.JRMF_JD_GET_CODE, convertParams2String(requestParamsMap));
        return (CodeModel) GsonMapper.getInstance().fromJson(res, CodeModel.class);
    }

    /**
     * Posts the three user fields as given; portrait is not Base64-encoded, unlike avatar in
     * getToken and updateUserInfo.
     */
    public static TokenModel getRongCloudByYlcf(String username, String userID, String portrait) {
        final Map<String, Object> requestParamsMap = getWithPartnerIdMap();
        requestParamsMap.put("username", username);
        requestParamsMap.put("userID", userID);
        requestParamsMap.put("portrait", portrait);
        String res = HttpWork.post(ConstantUtil.JRMF_GET_RONGCLOUD_TOKEN_BY_YLCY, convertParams2String(requestParamsMap));
        return (TokenModel) GsonMapper.getInstance().fromJson(res, TokenModel.class);
    }

    /**
     * 获取最基本的参数的map
     *
     * @return map
     */
    private static Map<String, Object> getWithPartnerIdMap() {
        // Each call gets a new HashMap, so every request owns its parameters and concurrent
        // callers never share a map.
        final Map<String, Object> requestParamsMap = new HashMap<String, Object>();
        requestParamsMap.put("partnerId", JRMFConfig.getPartnerid());
        return requestParamsMap;
    }

    /**
     * 参数值进行URL编码
     */
    private static String encodeParam(Object value) {
        try {
            // URLEncoder applies form encoding: a space becomes + and non-ASCII text is
            // percent-encoded from UTF-8 bytes. A null value first becomes the text "null", which
            // is what gets sent.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime must support UTF-8, so this fallback, which sends the value
            // unencoded, is not expected to run.
            return String.valueOf(value);
        }
    }

    /**
     * map转换成字符串
     */
    private static String convertParams2String(Map<String, Object> requestParamsMap) {
        // Keys are appended raw and only values are encoded. HashMap gives no fixed order, so
        // {partnerId=p1, money=1235} may become "partnerId=p1&money=1235" or
        // "money=1235&partnerId=p1".
        StringBuffer params = new StringBuffer();
        // 生成请求参数
        for (Map.Entry<String, Object> element : requestParamsMap.entrySet()) {
            params.append(element.getKey());
            params.append("=");
            params.append(encodeParam(element.getValue()));
            params.append("&");
        }
        // Drops the trailing &. The length check keeps an empty map from failing, and that case
        // yields an empty string.
        if (params.length() > 0) {
            params.deleteCharAt(params.length() - 1);
        }
        return params.toString();
    }

    /**
     * 更新用户信息
     *
     * @param custUid  用户id
     * @param nickName 用户昵称
     * @param avatar   用户头像地址
     * @return String
     */
    public static String updateUserInfo(String custUid, String nickName, String avatar) {

        // Follows the same parameter rules as getToken, but posts synchronously and returns the
        // raw response text unparsed.
        final Map<String, Object> requestParamsMap = getWithPartnerIdMap();
        requestParamsMap.put("custUid", custUid);
        if (null != nickName && nickName.length() > 0) {
            requestParamsMap.put("nickName", nickName);
        }
        // 图片在拼接前先进行base64编码
        if (null != avatar && avatar.length() > 0) {
            String enAvatar = Base64.encode(avatar.getBytes());
            requestParamsMap.put("avatar", enAvatar);
        }
        String res = HttpWork.post(ConstantUtil.JRMF_UPDATE_USER_INFO, convertParams2String(requestParamsMap));
        return res;
    }

    /**
     * 钱包支付：校验商户订单并取得支付信息（余额、银行卡、userToken、钱包订单号 mfOrderNo）
     */
    public static WalletPayInfoModel getWalletPayInfo(String partnerId, String cusId, String receiveId, String fenMoney, String orderNum, String goodsName, String sign) {
        // Starts from an empty map instead of getWithPartnerIdMap, so partnerId comes from the
        // caller and JRMFConfig is not consulted; sign is forwarded as given.
        final Map<String, Object> requestParamsMap = new HashMap<String, Object>();
        requestParamsMap.put("partnerId", partnerId);
        requestParamsMap.put("cusId", cusId);
        requestParamsMap.put("receiveId", receiveId);
        // fenMoney is sent as given, with no yuan-to-cents conversion.
        requestParamsMap.put(MONEY, fenMoney);
        requestParamsMap.put("orderNum", orderNum);
        requestParamsMap.put("goodsName", goodsName);
        requestParamsMap.put("sign", sign);
        String res = HttpWork.post(ConstantUtil.JRMF_WALLET_PAY_INFO, convertParams2String(requestParamsMap));
        // Parsed with the walletpaylib GsonMapper rather than the one used elsewhere in this
        // class.
        return (WalletPayInfoModel) com.velnetor.walletpaylib.utils.GsonMapper.getInstance().fromJson(res, WalletPayInfoModel.class);
    }

    /**
     * 钱包支付：paytype 5 为银行卡（带短信验证码 trade_id / trade_code），其他方式带交易密码
     */
    public static PayResModel walletPay(String userToken, int paytype, String mfOrderNo, String pwd, String tradeId, String tradeCode, String partnerId) {
        // Builds its own map for the same reason as getWalletPayInfo: partnerId is supplied by the
        // caller.
        final Map<String, Object> requestParamsMap = new HashMap<String, Object>();
        requestParamsMap.put("partnerId", partnerId);
        requestParamsMap.put(TOKEN, userToken);
        requestParamsMap.put("paytype", String.valueOf(paytype));
        requestParamsMap.put("mfOrderNo", mfOrderNo);
        // Checks for 5 directly, unlike the exePay overload that maps 1 to 5. Paytype 5 sends
        // trade_id and trade_code unencrypted and no password key. Other types send only the
        // encrypted pwd, and tradeId and tradeCode are ignored.
        if (paytype == 5) {
            requestParamsMap.put("trade_id", tradeId);
            requestParamsMap.put("trade_code", tradeCode);
        } else {
            requestParamsMap.put(TRAN_PSWD, DesUtil.encrypt(pwd, "des-key-placeholder"));
        }
        String res = HttpWork.post(ConstantUtil.JRMF_WALLET_PAY, convertParams2String(requestParamsMap));
        // The result uses this class's GsonMapper and PayResModel, not the walletpaylib mapper
        // used in getWalletPayInfo.
        return (PayResModel) GsonMapper.getInstance().fromJson(res, PayResModel.class);
    }
}
