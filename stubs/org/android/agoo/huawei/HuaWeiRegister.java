// Stand-in for the Umeng Huawei push channel (not served): no vendor push service is reachable, so registering does nothing.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
