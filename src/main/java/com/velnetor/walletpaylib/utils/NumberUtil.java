/*
 * Converts decimal strings to Double, with or without rounding to two places, and rounds doubles
 * to two places. Empty or unparseable input returns null and is logged.
 */
package com.velnetor.walletpaylib.utils;

import android.text.TextUtils;
import android.util.Log;

import java.math.BigDecimal;

/**
 * 数字工具类
 */
public class NumberUtil {

    /**
     * 格式化数字，保留两位小数
     *
     * @param d
     * @return
     */
    public static double formatDouble2(double d) {
        // 保留2位小数，恰好一半时舍去
        BigDecimal bg = new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_DOWN);
        // HALF_DOWN drops an exact half, so 0.125 gives 0.12, while 1.236 gives 1.24. A NaN or
        // infinite d throws NumberFormatException from BigDecimal.
        return bg.doubleValue();
    }

    /**
     * 字符串转浮点数
     * @param number
     * @return
     */
    public static Double str2Double(String number) {
        Double aDouble = null;

        if (TextUtils.isEmpty(number)) {
            Log.i("NumberUtils:str2Double", "字符串为空");
        } else {
            try {
                // Surrounding spaces are trimmed, so " 3.14159 " parses to 3.14159 and then rounds
                // to 3.14.
                aDouble = Double.valueOf(number.trim());
                aDouble = formatDouble2(aDouble);
            } catch (Exception e) {
                Log.i("NumberUtils:str2Double", "字符串：" + number + "不能被格式化");
            }
        }

        return aDouble;
    }
    /**
     * 字符串转浮点数
     * @param number
     * @return
     */
    public static Double getDouble(String number) {
        Double aDouble = null;

        if (TextUtils.isEmpty(number)) {
            Log.i("NumberUtils:str2Double", "字符串为空");
        } else {
            try {
                // Same as str2Double but without rounding: " 3.14159 " stays 3.14159, and "NaN"
                // returns NaN instead of null.
                aDouble = Double.valueOf(number.trim());
            } catch (Exception e) {
                Log.i("NumberUtils:str2Double", "字符串：" + number + "不能被格式化");
            }
        }

        return aDouble;
    }


}
