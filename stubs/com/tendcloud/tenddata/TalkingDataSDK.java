// Stand-in for the TalkingData analytics SDK (not served): no analytics server is reachable, so events are accepted and dropped.
package com.tendcloud.tenddata;

import android.content.Context;

public class TalkingDataSDK {
    public static void init(Context context, String appId, String channelId, String custom) {
    }

    public static void onReceiveDeepLink(String link) {
    }

    public static void onRegister(String profileId, TalkingDataProfile profile, String invitationCode) {
    }

    public static void onPlaceOrder(TalkingDataOrder order, String profileId) {
    }

    public static void onOrderPaySucc(TalkingDataOrder order, String paymentType, String profileId) {
    }
}
