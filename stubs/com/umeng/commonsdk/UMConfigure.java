// Stand-in for the Umeng common (analytics) SDK: the served com.umeng.umsdk:common 9.5.6 fails bytecode verification
// once Robolectric instruments it (its old bytecode has no stackmap frames), so starting analytics is a no-op here.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
