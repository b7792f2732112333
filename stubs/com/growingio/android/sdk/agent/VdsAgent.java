// Stand-in for the GrowingIO analytics SDK (not served): click hook left by its instrumentation; records nothing, as no server is reachable.
package com.growingio.android.sdk.agent;

import android.view.View;

public class VdsAgent {
    public static void onClick(Object listener, View view) {
    }
}
