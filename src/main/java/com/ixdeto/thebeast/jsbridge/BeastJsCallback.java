/*
 * Callback contract that receives a JSON string together with a callback ID.
 */
package com.ixdeto.thebeast.jsbridge;

public interface BeastJsCallback {
    void onCallBack(String json, String callbackId);
}
