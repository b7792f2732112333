// Stand-in for the Sina Weibo SDK 4.x (not served): a Weibo sign-in token; valid while it holds a token.
package com.sina.weibo.sdk.auth;

import android.text.TextUtils;

public class Oauth2AccessToken {
    private String mUid;
    private String mToken;
    private String mPhoneNum;

    public String getUid() {
        return mUid;
    }

    public String getToken() {
        return mToken;
    }

    public String getPhoneNum() {
        return mPhoneNum;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken);
    }
}
