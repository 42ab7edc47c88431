/*
 * Send-envelope response: the pay-info fields inherited from WalletPayInfoModel, plus envelopeId
 * and isSupportWeChat, which is kept as a string.
 */
package com.meltario.im.model;

import com.velnetor.walletpaylib.model.WalletPayInfoModel;

/**
 * 发红包应答：红包id，加上与钱包支付信息相同的余额、密码和银行卡字段（支付方式弹窗两者共用）。
 */
public class RedEnvelopeModel extends WalletPayInfoModel {
    public String envelopeId;
    public String isSupportWeChat;
}
