// Stand-in for the Umeng push SDK (not served): result of PushAgent.setAlias / deleteAlias.
package com.umeng.message.api;

public interface UPushAliasCallback {
    void onMessage(boolean success, String message);
}
