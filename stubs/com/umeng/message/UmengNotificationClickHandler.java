// Stand-in for the Umeng push SDK (not served): handler for a tapped push notification; the base does nothing.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void dealWithCustomAction(Context context, UMessage message) {
    }

    public void handleMessage(Context context, UMessage message) {
    }
}
