/*
 * Starts an Alipay payment on a background thread, logs the result status with the order number,
 * and sends the full result map to the handler.
 */
package com.zaldevel.payutils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.xmlparser.XmlPayInfo;
import com.zaldevel.xmlparser.XmlZfbPay;

import java.util.Map;

/**
 * 支付宝支付
 */
public class AlipayUtils {
    // 在线程中调起支付；resultStatus 为 9000 时向 handler 发送 what 1（支付成功），否则 what 0
    public static void alipaynew(final Activity activity, final Handler handler, final XmlZfbPay zfbPay, final XmlPayInfo payInfo) {
        new Thread() {
            @Override
            public void run() {
                // payV2 blocks until the payment flow ends, so it must stay off the main thread.
                Map<String, String> result = new PayTask(activity).payV2(zfbPay.OrderInfo, true);
                String status = result.get("resultStatus");
                CommFunClass.ShowErrorInfo("alipay " + payInfo.orderNo + ": " + status + " " + result.get("memo"));
                Message msg = handler.obtainMessage();
                // Only the exact text "9000" counts as success; a missing status is null and gives
                // 0.
                msg.what = "9000".equals(status) ? 1 : 0;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }.start();
    }
}
