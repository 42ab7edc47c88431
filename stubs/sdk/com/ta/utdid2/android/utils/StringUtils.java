/*
 * Stand-in for com.ta.utdid2.android.utils.StringUtils from Alibaba's UTDID jar (shipped with the
 * Alipay SDK, not on any public registry). Only the member the app calls.
 */
package com.ta.utdid2.android.utils;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() <= 0;
    }
}
