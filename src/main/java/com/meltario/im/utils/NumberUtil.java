/*
 * Parses numeric strings into Double values cut to two decimal places without rounding.
 */
package com.meltario.im.utils;

import android.text.TextUtils;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtil {

    //保留2位小数，不四舍五入
    public static double formatDouble2(double d) {
        BigDecimal bg;
        // RoundingMode.DOWN truncates toward zero: 3.999 gives 3.99 and -1.239 gives -1.23.
        bg = BigDecimal.valueOf(d).setScale(2, RoundingMode.DOWN);
        return bg.doubleValue();
    }

    /**
     * 字符串转Double
     *
     * @param number
     * @return 字符串格式为null,或者字符串非数字时，返回null
     */
    public static Double str2Double(String number) {
        Double aDouble = null;
        if (TextUtils.isEmpty(number)) {
            Log.i("NumberUtils:str2Double", "字符串为空");
        } else {
            try {
                // Surrounding spaces are trimmed, so " 12.345 " gives 12.34; "NaN" parses, but
                // BigDecimal rejects it, so it also ends as null.
                aDouble = Double.valueOf(number.trim());
                aDouble = formatDouble2(aDouble);
            } catch (Exception e) {
                Log.i("NumberUtils:str2Double", "字符串：" + number + "不能被格式化");
            }
        }
        return aDouble;
    }

}
