/*
 * Static validators and formatters for wallet input: emptiness, digits only, mobile numbers,
 * identity numbers with their check character, bank card numbers with the Luhn sum, and masking of
 * the middle of a number. The validators return false for null.
 */
package com.meltario.im.utils;

import java.util.regex.Pattern;

/**
 * 红包/钱包输入校验的字符串工具。
 */
public class StringUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern NUMBER = Pattern.compile("^\\d+$");
    private static final Pattern ID_15 = Pattern.compile("^\\d{15}$");
    private static final Pattern ID_18 = Pattern.compile("^\\d{17}[\\dXx]$");
    private static final int[] ID_WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * 全是数字（至少一位）。
     */
    public static boolean isNumber(String str) {
        return str != null && NUMBER.matcher(str).matches();
    }

    /**
     * 手机号：1开头的11位数字，第二位3-9。
     */
    public static boolean isMobile(String phone) {
        // Trimmed first, so surrounding spaces are accepted while inner spaces fail.
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }

    /**
     * 身份证号：15位数字，或18位且末位校验码正确（X 不分大小写）。
     */
    public static boolean isIDCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        // Trimmed before matching; a 15-digit number passes without any checksum.
        String id = idCard.trim();
        if (ID_15.matcher(id).matches()) {
            return true;
        }
        if (!ID_18.matcher(id).matches()) {
            return false;
        }
        // Weighted sum of the first 17 digits; sum % 11 picks the expected last character from
        // ID_CHECK, so, for example, a remainder of 2 requires X.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHT[i];
        }
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK[sum % 11];
    }

    /**
     * 银行卡号：15-19位数字，且通过 Luhn 校验。
     */
    public static boolean checkBankCard(String cardNo) {
        if (cardNo == null) {
            return false;
        }
        // Only spaces are removed, so groups separated by spaces pass while dashes fail the digit
        // check.
        String no = cardNo.replace(" ", "");
        if (no.length() < 15 || no.length() > 19 || !isNumber(no)) {
            return false;
        }
        int sum = 0;
        boolean dbl = false;
        // Walks from the rightmost digit and doubles every second one, subtracting 9 from results
        // above 9 (8 becomes 16, then 7); the total must be a multiple of 10.
        for (int i = no.length() - 1; i >= 0; i--) {
            int d = no.charAt(i) - '0';
            if (dbl) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            dbl = !dbl;
        }
        return sum % 10 == 0;
    }

    /**
     * 隐藏证件号中间部分：保留前3位和后4位，其余用*代替。
     */
    public static String replace(String str) {
        // A string of 7 or fewer characters would have no middle left to hide, so it is returned
        // unchanged.
        if (str == null || str.length() <= 7) {
            return str;
        }
        // For example, 1234567890 becomes 123***7890: three characters kept, length minus 7 stars,
        // four characters kept.
        StringBuilder sb = new StringBuilder(str.substring(0, 3));
        for (int i = 3; i < str.length() - 4; i++) {
            sb.append('*');
        }
        sb.append(str.substring(str.length() - 4));
        return sb.toString();
    }
}
