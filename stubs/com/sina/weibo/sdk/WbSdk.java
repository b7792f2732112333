// Stand-in for the Sina Weibo SDK 4.x (not served): keeps the app's AuthInfo; Weibo itself is not reachable here.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo sAuthInfo;

    public static void install(Context context, AuthInfo authInfo) {
        sAuthInfo = authInfo;
    }
}
