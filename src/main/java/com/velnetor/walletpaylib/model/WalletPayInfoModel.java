package com.velnetor.walletpaylib.model;

import com.meltario.im.model.AccountModel;
import com.meltario.im.model.BaseResModel;

import java.util.List;

/**
 * 钱包支付订单信息应答："1" 表示是。
 */
public class WalletPayInfoModel extends BaseResModel {
    public String balance;
    public String bSetPwd;
    public String isSupportAliPay;
    public String isSupportMulCard;
    public String isVailPwd;
    public String mfOrderNo;
    public String userToken;
    public List<AccountModel> myBankcards;
}
