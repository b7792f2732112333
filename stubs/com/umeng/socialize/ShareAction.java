// Stand-in for the Umeng share SDK (not served): collects the share and answers the callback with an error, since no platform is reachable.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity mActivity;
    private String mText;
    private UMWeb mWeb;
    private UMImage mImage;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mCallback;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        mImage = image;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        mCallback = callback;
        return this;
    }

    public void share() {
        // With no callback set the share is dropped and nothing happens, whereas the Umeng SDK
        // would still hand the content to the chosen platform.
        if (mCallback == null) {
            return;
        }
        mCallback.onStart(mPlatform);
        mCallback.onError(mPlatform, new UnsupportedOperationException("sharing to " + mPlatform + " is not available"));
    }
}
