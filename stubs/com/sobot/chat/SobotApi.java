// Stand-in for the Sobot customer-service chat SDK (not served): the chat service is not reachable, so no chat opens and no message is ever unread.
package com.sobot.chat;

import android.content.Context;
import android.util.Log;

import com.sobot.chat.api.model.Information;

public class SobotApi {
    private static final String TAG = "SobotApi";

    public static void initSobotSDK(Context context, String appKey, String uid) {
    }

    public static void startSobotChat(Context context, Information information) {
        Log.w(TAG, "customer-service chat is not available");
    }

    public static void exitSobotChat(Context context) {
    }

    public static void setNotificationFlag(Context context, boolean flag, int smallIcon, int largeIcon) {
    }

    public static int getUnreadMsg(Context context, String uid) {
        return 0;
    }
}
