// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (a billing service: not here). payV2
// answers that the user left the payment (resultStatus "6001"): nothing is paid. Only code among
// the tests may make it answer paid ("9000"), with PayTask.testPaid(true).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    /** For tests only: true makes payV2 answer paid ("9000"), false (the default) unpaid ("6001"). */
    public static void testPaid(boolean paid) {
        PayTask.paid = paid;
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (paid) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
        }
        result.put("result", "");
        return result;
    }
}
