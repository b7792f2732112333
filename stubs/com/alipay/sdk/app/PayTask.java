// Stand-in for the Alipay SDK's PayTask (the served alipaysdk-android pays through Alipay's hosts when no Alipay app is installed): no network, nothing is paid; payV2 answers as a payment the user cancelled ("6001").
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
