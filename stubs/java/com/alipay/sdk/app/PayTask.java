// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask: billing with no Alipay behind it, so every payment ends unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** The status every payment ends with: 6001, the user left the payment without paying. */
    static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** Answers the keys resultStatus, result and memo, as the real task returns them. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
