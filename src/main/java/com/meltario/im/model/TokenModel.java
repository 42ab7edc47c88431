/*
 * Token response; getToken returns only the private thirdUserToken, not webToken or userToken.
 */
package com.meltario.im.model;

public class TokenModel extends BaseResModel {
    public String maxLimitMoney;
    public String webToken;
    public String userToken;
    private String thirdUserToken;

    public String getToken() {
        return thirdUserToken;
    }
}
