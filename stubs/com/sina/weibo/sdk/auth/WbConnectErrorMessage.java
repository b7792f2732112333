// Stand-in for the Sina Weibo SDK 4.x (not served): why a Weibo sign-in failed.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
}
