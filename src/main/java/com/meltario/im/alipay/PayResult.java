/*
 * Splits a raw payment result on ';' and keeps three known keys, each written as key={value}.
 * Unknown keys and malformed parts are skipped, and their getters stay null.
 */
package com.meltario.im.alipay;

/**
 * 支付宝支付结果：解析 "resultStatus={9000};result={...};memo={...}"。
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        // Null or empty input leaves all three fields null.
        if (rawResult == null || rawResult.length() == 0) {
            return;
        }
        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            int eq = resultParam.indexOf("={");
            if (eq < 0 || !resultParam.endsWith("}")) {
                continue;
            }
            String key = resultParam.substring(0, eq).trim();
            // Strips the '={' and the closing '}', e.g. "memo={ok}" gives key memo and value ok.
            String value = resultParam.substring(eq + 2, resultParam.length() - 1);
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("result")) {
                result = value;
            } else if (key.equals("memo")) {
                memo = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
