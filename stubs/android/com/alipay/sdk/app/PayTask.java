// Stand-in for Alipay's PayTask (billing, not served on Maven Central): payV2 always answers
// unpaid (resultStatus "6001", as when the user leaves the payment), since no billing service is
// rebuilt here. Nothing in the app or the stand-ins sets it paid; only test code (src/test) may,
// by setting the private field paid itself.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    // 只有测试代码会把它置为 true
    private static volatile boolean paid;

    public PayTask(Activity activity) {
        // 不显示支付界面，无需保存activity
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (paid) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", orderInfo);
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "支付服务不可用，未付款");
            result.put("result", "");
        }
        return result;
    }
}
