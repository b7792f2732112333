/*
 * Copies the two known keys of the SDK's result map into fields and ignores any other key. Both
 * fields stay "" when the map or a value is null.
 */
package com.ixdeto.thebeast.alipay;

import java.util.Map;

/**
 * The result map the Alipay SDK's payV2 returns: "resultStatus" (e.g. "9000" paid, "8000"
 * being confirmed), and "result".
 */
public class PayResult {

    private String resultStatus = "";
    private String result = "";

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (Map.Entry<String, String> entry : rawResult.entrySet()) {
            // A null value is stored as "", so the getters never return null.
            String value = entry.getValue() == null ? "" : entry.getValue();
            if ("resultStatus".equals(entry.getKey())) {
                resultStatus = value;
            } else if ("result".equals(entry.getKey())) {
                result = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
