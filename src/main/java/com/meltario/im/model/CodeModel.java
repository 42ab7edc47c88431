/*
 * Response to a verification-code request; bindCard later reads its mobileToken.
 */
package com.meltario.im.model;

public class CodeModel extends BaseResModel {
    public String trade_id;
    public String mobileToken;
}
