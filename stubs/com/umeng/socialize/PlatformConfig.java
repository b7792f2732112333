// Stand-in for the Umeng share SDK (not served): platform keys are accepted and unused, since no platform is reachable.
package com.umeng.socialize;

public class PlatformConfig {
    public static void setQQZone(String appId, String appKey) {
    }
}
