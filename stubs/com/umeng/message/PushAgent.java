// Stand-in for the Umeng push SDK (not served): no push service is reached; register hands out a device token of its
// own and the alias calls keep the alias per type, so the app's code runs on. No message is ever received.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.api.UPushAliasCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {
    private static PushAgent sInstance;

    private final String mDeviceToken = UUID.randomUUID().toString().replace("-", "");
    private final Map<String, String> mAliases = new HashMap<>();

    private UmengNotificationClickHandler mNotificationClickHandler;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        return sInstance;
    }

    public void register(IUmengRegisterCallback callback) {
        if (callback != null) {
            callback.onSuccess(mDeviceToken);
        }
    }

    public String getRegistrationId() {
        return mDeviceToken;
    }

    public void setAlias(String alias, String type, UPushAliasCallback callback) {
        mAliases.put(type, alias);
        if (callback != null) {
            callback.onMessage(true, "");
        }
    }

    public void deleteAlias(String alias, String type, UPushAliasCallback callback) {
        boolean had = alias != null && alias.equals(mAliases.get(type));
        if (had) {
            mAliases.remove(type);
        }
        if (callback != null) {
            callback.onMessage(had, had ? "" : "alias not set");
        }
    }

    /** The alias of a type this device was given last (stand-in only: what the push service would keep). */
    public String getAlias(String type) {
        return mAliases.get(type);
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return mNotificationClickHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mNotificationClickHandler = handler;
    }
}
