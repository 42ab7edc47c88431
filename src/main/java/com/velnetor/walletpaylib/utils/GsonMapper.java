/*
 * Turns JSON response strings from the wallet service into model objects, picking the fields to
 * read by the exact target class passed in. Every branch first copies the shared status fields
 * (respmsg, respstat, status) through convertBaseMsg, then reads the fields of that model, and for
 * card or bank lists builds one entry object per array element. Missing string keys come back as
 * empty strings and missing numbers as 0, because only the org.json opt getters are used. The
 * single shared instance has no fields, so calls share no state and may come in any order.
 */
package com.velnetor.walletpaylib.utils;

import com.meltario.im.model.AccountModel;
import com.meltario.im.model.BankResModel;
import com.meltario.im.model.BaseResModel;
import com.meltario.im.model.CodeModel;
import com.meltario.im.model.PayResModel;
import com.meltario.im.model.RedEnvelopeModel;
import com.meltario.im.model.SubmitCardResModel;
import com.meltario.im.model.TokenModel;
import com.meltario.im.utils.StringUtil;
import com.velnetor.walletpaylib.model.WalletPayInfoModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GsonMapper {

    /**
     * Created eagerly when the class loads, and the private constructor blocks other instances, so
     * getInstance always returns this same object.
     */
    private static GsonMapper gson = new GsonMapper();

    private GsonMapper() {
    }

    public static GsonMapper getInstance() {
        return gson;
    }

    /**
     * Matches clz by identity (==), so a subclass of a listed model matches no branch, and any
     * class not listed leaves resp null and returns null. Callers must cast the returned Object to
     * the class they passed in.
     */
    public Object fromJson(String data, Class clz) {
        BaseResModel resp = null;
        // Empty input returns null before any parsing happens.
        if (StringUtil.isEmpty(data))
            return resp;
        try {
            if (clz == TokenModel.class) {
                resp = new TokenModel();
                JSONObject obj = new JSONObject(data);
                // Base status fields are filled before the model-specific fields, in this branch
                // and in every other one.
                convertBaseMsg(resp, obj);
                TokenModel tokenResp = (TokenModel) resp;
                tokenResp.userToken = obj.optString("userToken");
                tokenResp.webToken = obj.optString("webToken");
                tokenResp.maxLimitMoney = obj.optString("maxLimitMoney");

            } else if (clz == RedEnvelopeModel.class) {
                resp = new RedEnvelopeModel();
                JSONObject obj = new JSONObject(data);
                convertBaseMsg(resp, obj);
                RedEnvelopeModel infoResp = (RedEnvelopeModel) resp;
                infoResp.balance = obj.optString("balance");
                infoResp.bSetPwd = obj.optString("bSetPwd");
                infoResp.envelopeId = obj.optString("envelopeId");
                infoResp.isSupportAliPay = obj.optString("isSupportAliPay");
                infoResp.isSupportMulCard = obj.optString("isSupportMulCard");
                infoResp.isSupportWeChat = obj.optString("isSupportWeChat");
                infoResp.isVailPwd = obj.optString("isVailPwd");
                // optJSONArray gives null when the key is missing or is not an array. The list
                // stays empty in that case, so myBankcards is never null on a successful parse.
                JSONArray arr = obj.optJSONArray("myBankcards");
                List<AccountModel> list = new ArrayList<AccountModel>();
                if (arr != null) {
                    int n = arr.length();
                    if (n > 0) {
                        for (int i = 0; i < n; i++) {
                            // getJSONObject throws JSONException if an element is not an object.
                            // That abandons the whole response, and the catch below returns null
                            // instead of a partial card list.
                            JSONObject inObj = arr.getJSONObject(i);
                            AccountModel inResp = new AccountModel();
                            inResp.bankCardNo = inObj.optString("bankCardNo");
                            inResp.bankCardNoDesc = inObj.optString("bankCardNoDesc");
                            inResp.bankName = inObj.optString("bankName");
                            inResp.bankNo = inObj.optString("bankNo");
                            inResp.cardHolder = inObj.optString("cardHolder");

                            inResp.createTime = inObj.optString("createTime");
                            inResp.id = inObj.optString("id");
                            inResp.identityNo = inObj.optString("identityNo");
                            inResp.isCloud = inObj.optString("isCloud");
                            inResp.isValiMobile = inObj.optString("isValiMobile");
                            inResp.mobileNo = inObj.optString("mobileNo");
                            inResp.mobileToken = inObj.optString("mobileToken");
                            inResp.partnerId = inObj.optString("partnerId");
                            inResp.subPartnerId = inObj.optString("subPartnerId");
                            inResp.userId = inObj.optString("userId");
                            list.add(inResp);
                        }
                    }
                }
                // Assigned even when empty, so callers can iterate without a null check.
                infoResp.myBankcards = list;
            } else if (clz == PayResModel.class) {
                JSONObject obj = new JSONObject(data);
                resp = new PayResModel();
                convertBaseMsg(resp, obj);
                PayResModel payResp = (PayResModel) resp;
                payResp.envelopeId = obj.optString("envelopeId");
                payResp.hasCompInfo = obj.optString("hasCompInfo");
                payResp.leftMoney = obj.optString("leftMoney");
                payResp.limitMoney = obj.optString("limitMoney");
                payResp.realName = obj.optString("realName");
                payResp.paramStr = obj.optString("paramStr");
            } else if (clz == CodeModel.class) {
                JSONObject obj = new JSONObject(data);
                resp = new CodeModel();
                convertBaseMsg(resp, obj);
                CodeModel codeResp = (CodeModel) resp;
                codeResp.mobileToken = obj.optString("mobileToken");
                codeResp.trade_id = obj.optString("trade_id");
            } else if (clz == BaseResModel.class) {
                // Plain base response: only respmsg, respstat and status are read.
                resp = new BaseResModel();
                optObjBaseMsg(data, resp);

            } else if (clz == BankResModel.class) {
                resp = new BankResModel();
                BankResModel bankResModel = (BankResModel) resp;
                // Parses the text and fills the base fields in one step, returning the parsed
                // object so the bank list can be read from it.
                JSONObject obj = optObjBaseMsg(data, resp);
                JSONArray arr = obj.optJSONArray("bankList");
                List<BankResModel.BankVo> list = new ArrayList<BankResModel.BankVo>();
                if (arr != null) {
                    int n = arr.length();
                    if (n > 0) {
                        for (int i = 0; i < n; i++) {
                            JSONObject inObj = arr.getJSONObject(i);
                            // BankVo is an inner class and needs an enclosing instance.
                            // bankResModel.new binds each entry to this response object.
                            BankResModel.BankVo inResp = bankResModel.new BankVo();
                            inResp.bankname = inObj.optString("bankname");
                            // Both the "bankname" and "bankName" spellings are read into separate
                            // fields, as are "paytype" and "payType" below. Whichever key is
                            // absent leaves its field as an empty string.
                            inResp.bankName = inObj.optString("bankName");
                            inResp.bankno = inObj.optString("bankno");
                            inResp.bankpic = inObj.optString("bankpic");
                            inResp.chinapayDaylimit = inObj.optString("chinapayDaylimit");
                            inResp.chinapayMonthlimit = inObj.optString("chinapayMonthlimit");
                            inResp.chinapayOrderlimit = inObj.optString("chinapayOrderlimit");
                            // Read with optInt, so a missing or non-numeric id becomes 0.
                            inResp.id = inObj.optInt("id");
                            inResp.liandongDaylimit = inObj.optString("liandongDaylimit");
                            inResp.liandongMonthlimit = inObj.optString("liandongMonthlimit");
                            inResp.liandongOrderlimit = inObj.optString("liandongOrderlimit");
                            inResp.lianlianDaylimit = inObj.optString("lianlianDaylimit");
                            inResp.lianlianMonthlimit = inObj.optString("lianlianMonthlimit");
                            inResp.lianlianOrderlimit = inObj.optString("lianlianOrderlimit");
                            inResp.logo_url = inObj.optString("logo_url");
                            inResp.maxInvestLimit = inObj.optString("maxInvestLimit");
                            inResp.maxInvestLimitDesc = inObj.optString("maxInvestLimitDesc");
                            inResp.paytype = inObj.optString("paytype");
                            inResp.payType = inObj.optString("payType");
                            inResp.todayMaxInvestLimit = inObj.optString("todayMaxInvestLimit");
                            inResp.todayMaxInvestLimitDesc = inObj.optString("todayMaxInvestLimitDesc");
                            list.add(inResp);
                        }
                    }
                }
                bankResModel.bankList = list;

            } else if (clz == SubmitCardResModel.class) {
                resp = new SubmitCardResModel();
                JSONObject obj = optObjBaseMsg(data, resp);
                SubmitCardResModel submitResp = (SubmitCardResModel) resp;
                submitResp.bankCardNo = obj.optString("bankCardNo");
                submitResp.bankName = obj.optString("bankName");
                submitResp.bankNo = obj.optString("bankNo");
                submitResp.identityNo = obj.optString("identityNo");
                submitResp.isAuthentication = obj.optString("isAuthentication");
                submitResp.realName = obj.optString("realName");
            } else if (clz == WalletPayInfoModel.class) {
                resp = new WalletPayInfoModel();
                // The cast comes before parsing, but resp is already this type, so the cast cannot
                // fail.
                WalletPayInfoModel walletPayInfoModel = (WalletPayInfoModel) resp;
                JSONObject obj = new JSONObject(data);
                convertBaseMsg(resp, obj);
                walletPayInfoModel.balance = obj.optString("balance");
                walletPayInfoModel.bSetPwd = obj.optString("bSetPwd");
                walletPayInfoModel.isSupportAliPay = obj.optString("isSupportAliPay");
                walletPayInfoModel.isSupportMulCard = obj.optString("isSupportMulCard");
                walletPayInfoModel.isVailPwd = obj.optString("isVailPwd");
                walletPayInfoModel.mfOrderNo = obj.optString("mfOrderNo");
                walletPayInfoModel.userToken = obj.optString("userToken");
                JSONArray arr = obj.optJSONArray("myBankcards");
                List<AccountModel> list = new ArrayList<AccountModel>();
                if (arr != null) {
                    int n = arr.length();
                    if (n > 0) {
                        for (int i = 0; i < n; i++) {
                            JSONObject inObj = arr.getJSONObject(i);
                            AccountModel inResp = new AccountModel();
                            inResp.bankCardNo = inObj.optString("bankCardNo");
                            inResp.bankCardNoDesc = inObj.optString("bankCardNoDesc");
                            inResp.bankName = inObj.optString("bankName");
                            inResp.bankNo = inObj.optString("bankNo");
                            inResp.cardHolder = inObj.optString("cardHolder");

                            inResp.createTime = inObj.optString("createTime");
                            inResp.id = inObj.optString("id");
                            inResp.identityNo = inObj.optString("identityNo");
                            inResp.isCloud = inObj.optString("isCloud");
                            inResp.isValiMobile = inObj.optString("isValiMobile");
                            inResp.mobileNo = inObj.optString("mobileNo");
                            inResp.mobileToken = inObj.optString("mobileToken");
                            inResp.partnerId = inObj.optString("partnerId");
                            inResp.subPartnerId = inObj.optString("subPartnerId");
                            inResp.userId = inObj.optString("userId");
                            // Card entries here also read logo_url, which the red-envelope branch
                            // does not read.
                            inResp.logo_url = inObj.optString("logo_url");
                            list.add(inResp);
                        }
                    }
                }
                walletPayInfoModel.myBankcards = list;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Reset to null so that a model filled only part way before the failure is never
            // returned.
            resp = null;
        }
        return resp;
    }

    /**
     * Throws JSONException when data is not a JSON object. fromJson catches it.
     */
    private JSONObject optObjBaseMsg(String data, BaseResModel resp) throws JSONException {
        JSONObject obj = new JSONObject(data);
        convertBaseMsg(resp, obj);
        return obj;
    }


    /**
     * Missing keys give respmsg and respstat an empty string and status 0. For example,
     * {"respstat":"ok"} yields respmsg "", respstat "ok", status 0.
     */
    private void convertBaseMsg(BaseResModel resp, JSONObject obj) {
        resp.respmsg = obj.optString("respmsg");
        resp.respstat = obj.optString("respstat");
        resp.status = obj.optInt("status");
    }

}
