// Stand-in for com.alipay.sdk.app.PayTask (Alipay's payment SDK). There is no payment service here:
// payV2 answers unpaid ("4000", order payment failed). Only a test's own call to setPaidForTests
// makes it answer paid ("9000").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean paidForTests;

    public PayTask(Activity activity) {
    }

    /**
     * Set only by tests.
     */
    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
    }

    /**
     * Ignores both arguments and returns at once; Alipay's payV2 blocks until the payment ends.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (paidForTests) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", "");
        } else {
            result.put("resultStatus", "4000");
            result.put("memo", "订单支付失败");
            result.put("result", "");
        }
        return result;
    }
}
