/*
 * Unpacks the map an Alipay payment call returns into three read-only fields.
 */
package com.ixtetia.international.pay;

import java.util.Map;

/**
 * The answer of an Alipay payment: resultStatus ("9000" is paid), result (the signed result text)
 * and memo (the message to show).
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves every field null, and so does a missing key, since Map.get returns
        // null for it; callers get null rather than an exception.
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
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
