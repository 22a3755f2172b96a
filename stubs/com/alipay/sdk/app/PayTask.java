/*
 * Stand-in for the Alipay SDK, which no registry serves: no payment is made. payV2 answers as the
 * SDK does when the user cancels (resultStatus "6001"); only a test's own call to setAnswerPaid
 * makes it answer paid ("9000").
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean answerPaid;

    /**
     * The activity is ignored; Alipay's PayTask uses it to show its payment screen.
     */
    public PayTask(Activity activity) {
    }

    public static void setAnswerPaid(boolean paid) {
        answerPaid = paid;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answerPaid ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", answerPaid ? "" : "用户取消");
        return result;
    }
}
