/*
 * Turns a JSON response string into one of seven response models, chosen by the class passed to
 * fromJson, by reading each key by name with org.json. Every branch first fills the shared
 * respmsg, respstat and status fields through convertBaseMsg, either directly or through
 * optObjBaseMsg, and then copies the keys for its own type. Two branches also walk a JSON array
 * into a list of nested records. Missing keys become empty strings or 0 rather than errors, while
 * malformed JSON or an unsupported class gives null.
 */
package com.meltario.im.utils;

import com.meltario.im.model.AccountModel;
import com.meltario.im.model.BankResModel;
import com.meltario.im.model.BaseResModel;
import com.meltario.im.model.CodeModel;
import com.meltario.im.model.PayResModel;
import com.meltario.im.model.RedEnvelopeModel;
import com.meltario.im.model.SubmitCardResModel;
import com.meltario.im.model.TokenModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GsonMapper {
    /**
     * Eager single instance created when the class loads; with the private constructor,
     * getInstance is the only way to reach it, and it holds no per-call state.
     */
    private static GsonMapper gson = new GsonMapper();

    private GsonMapper() {
    }

    public static GsonMapper getInstance() {
        return gson;
    }

    /**
     * obj is compared by identity, so only these exact classes match; a subclass or any other
     * class falls through every branch and returns null. The result must be cast to the class
     * passed, e.g. fromJson(json, CodeModel.class) gives a CodeModel.
     */
    public Object fromJson(String str, Class obj) {
        // Input that StringUtil.isEmpty reports as empty returns null without any parsing.
        if (StringUtil.isEmpty(str)) {
            return null;
        }
        // A JSONException from parsing or from reading an array element is printed and turns the
        // whole call into null, so a partly filled model is never returned.
        try {
            if (obj == TokenModel.class) {
                TokenModel model = new TokenModel();
                JSONObject resp = new JSONObject(str);
                convertBaseMsg(model, resp);
                // Example: {"status":1,"userToken":"abc"} gives userToken "abc", webToken and
                // maxLimitMoney "", respmsg "" and status 1.
                model.userToken = resp.optString("userToken");
                model.webToken = resp.optString("webToken");
                model.maxLimitMoney = resp.optString("maxLimitMoney");
                return model;
            } else if (obj == RedEnvelopeModel.class) {//获取红包信息正常返回
                RedEnvelopeModel model = new RedEnvelopeModel();
                JSONObject resp = new JSONObject(str);
                convertBaseMsg(model, resp);
                model.balance = resp.optString("balance");
                model.bSetPwd = resp.optString("bSetPwd");
                model.envelopeId = resp.optString("envelopeId");
                model.isSupportAliPay = resp.optString("isSupportAliPay");
                model.isSupportMulCard = resp.optString("isSupportMulCard");
                model.isSupportWeChat = resp.optString("isSupportWeChat");
                model.isVailPwd = resp.optString("isVailPwd");
                // optJSONArray gives null when the key is absent or not an array; the list is then
                // left empty, so myBankcards is never null.
                JSONArray iresps = resp.optJSONArray("myBankcards");
                List<AccountModel> cards = new ArrayList<>();
                if (iresps != null) {
                    int size = iresps.length();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            // getJSONObject throws when an element is not an object, which aborts
                            // the whole parse into null through the catch below.
                            JSONObject iresp = iresps.getJSONObject(i);
                            AccountModel card = new AccountModel();
                            card.bankCardNo = iresp.optString("bankCardNo");
                            card.bankCardNoDesc = iresp.optString("bankCardNoDesc");
                            card.bankName = iresp.optString("bankName");
                            card.bankNo = iresp.optString("bankNo");
                            card.cardHolder = iresp.optString("cardHolder");
                            card.createTime = iresp.optString("createTime");
                            card.id = iresp.optString("id");
                            card.identityNo = iresp.optString("identityNo");
                            card.isCloud = iresp.optString("isCloud");
                            card.isValiMobile = iresp.optString("isValiMobile");
                            card.mobileNo = iresp.optString("mobileNo");
                            card.mobileToken = iresp.optString("mobileToken");
                            card.partnerId = iresp.optString("partnerId");
                            card.subPartnerId = iresp.optString("subPartnerId");
                            card.userId = iresp.optString("userId");
                            card.logo_url = iresp.optString("logo_url");
                            cards.add(card);
                        }
                    }
                }
                model.myBankcards = cards;
                return model;
            } else if (obj == PayResModel.class) {
                JSONObject resp = new JSONObject(str);
                PayResModel model = new PayResModel();
                convertBaseMsg(model, resp);
                model.envelopeId = resp.optString("envelopeId");
                model.hasCompInfo = resp.optString("hasCompInfo");
                model.leftMoney = resp.optString("leftMoney");
                model.limitMoney = resp.optString("limitMoney");
                model.realName = resp.optString("realName");
                model.paramStr = resp.optString("paramStr");
                return model;
            } else if (obj == CodeModel.class) {
                JSONObject resp = new JSONObject(str);
                CodeModel model = new CodeModel();
                convertBaseMsg(model, resp);
                model.mobileToken = resp.optString("mobileToken");
                model.trade_id = resp.optString("trade_id");
                return model;
            } else if (obj == BaseResModel.class) {
                BaseResModel model = new BaseResModel();
                // This branch reads only the three shared fields.
                optObjBaseMsg(str, model);
                return model;
            } else if (obj == BankResModel.class) {//获取银行卡列表
                BankResModel model = new BankResModel();
                // Parses the string and fills the shared fields in one step, returning the parsed
                // object so the list can be read from it.
                JSONObject resp = optObjBaseMsg(str, model);
                JSONArray iresps = resp.optJSONArray("bankList");
                List<BankResModel.BankVo> bankVos = new ArrayList<>();
                if (iresps != null) {
                    int size = iresps.length();
                    if (size > 0) {
                        for (int i = 0; i < size; i++) {
                            JSONObject iresp = iresps.getJSONObject(i);
                            // BankVo is an inner class of BankResModel, so each entry is created
                            // through the enclosing model instance.
                            BankResModel.BankVo vo = model.new BankVo();
                            // Both the lowercase and camel-case keys are read into separate
                            // fields; whichever one the response sends is kept and the other stays
                            // "". The same holds for paytype and payType.
                            vo.bankname = iresp.optString("bankname");
                            vo.bankName = iresp.optString("bankName");
                            vo.bankno = iresp.optString("bankno");
                            vo.bankpic = iresp.optString("bankpic");
                            vo.chinapayDaylimit = iresp.optString("chinapayDaylimit");
                            vo.chinapayMonthlimit = iresp.optString("chinapayMonthlimit");
                            vo.chinapayOrderlimit = iresp.optString("chinapayOrderlimit");
                            // Unlike the other fields, id is read as an int, 0 when missing or not
                            // numeric.
                            vo.id = iresp.optInt("id");
                            vo.liandongDaylimit = iresp.optString("liandongDaylimit");
                            vo.liandongMonthlimit = iresp.optString("liandongMonthlimit");
                            vo.liandongOrderlimit = iresp.optString("liandongOrderlimit");
                            vo.lianlianDaylimit = iresp.optString("lianlianDaylimit");
                            vo.lianlianMonthlimit = iresp.optString("lianlianMonthlimit");
                            vo.lianlianOrderlimit = iresp.optString("lianlianOrderlimit");
                            vo.logo_url = iresp.optString("logo_url");
                            vo.maxInvestLimit = iresp.optString("maxInvestLimit");
                            vo.maxInvestLimitDesc = iresp.optString("maxInvestLimitDesc");
                            vo.paytype = iresp.optString("paytype");
                            vo.payType = iresp.optString("payType");
                            vo.todayMaxInvestLimit = iresp.optString("todayMaxInvestLimit");
                            vo.todayMaxInvestLimitDesc = iresp.optString("todayMaxInvestLimitDesc");
                            bankVos.add(vo);
                        }
                    }
                }
                // Left as an empty list when bankList is missing, as with myBankcards above.
                model.bankList = bankVos;
                return model;
            } else if (obj == SubmitCardResModel.class) {
                SubmitCardResModel model = new SubmitCardResModel();
                JSONObject resp = optObjBaseMsg(str, model);
                model.bankCardNo = resp.optString("bankCardNo");
                model.bankName = resp.optString("bankName");
                model.bankNo = resp.optString("bankNo");
                model.identityNo = resp.optString("identityNo");
                model.isAuthentication = resp.optString("isAuthentication");
                model.realName = resp.optString("realName");
                return model;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached for an unsupported class or after a caught JSONException.
        return null;
    }


    /**
     * Throws JSONException on malformed input so that fromJson's catch handles it.
     */
    private JSONObject optObjBaseMsg(String str, BaseResModel resp) throws JSONException {
        JSONObject iresp = new JSONObject(str);
        convertBaseMsg(resp, iresp);
        return iresp;
    }

    /**
     * Shared by every model branch; status defaults to 0 and the two strings to "" when their keys
     * are missing.
     */
    private void convertBaseMsg(BaseResModel model, JSONObject resp) {
        model.respmsg = resp.optString("respmsg");
        model.respstat = resp.optString("respstat");
        model.status = resp.optInt("status");
    }
}
