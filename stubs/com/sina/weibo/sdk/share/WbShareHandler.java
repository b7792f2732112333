// Stand-in for the Sina Weibo SDK 4.x (not served): Weibo is unavailable here, so a share returns to the activity as failed (via onNewIntent, like the real result).
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private static final String EXTRA_SHARE_FAILED = "com.sina.weibo.sdk.share.FAILED";

    private final Activity mActivity;

    public WbShareHandler(Activity activity) {
        mActivity = activity;
    }

    public void registerApp() {
    }

    /** Sends the result back to the sharing activity as a new intent, which it passes to doResultIntent. */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Intent result = new Intent(mActivity, mActivity.getClass());
        result.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        result.putExtra(EXTRA_SHARE_FAILED, true);
        mActivity.startActivity(result);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent != null && callback != null && intent.getBooleanExtra(EXTRA_SHARE_FAILED, false)) {
            callback.onWbShareFail();
        }
    }
}
