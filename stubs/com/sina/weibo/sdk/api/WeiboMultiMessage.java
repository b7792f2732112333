// Stand-in for the Sina Weibo SDK 4.x (not served): the content of a Weibo share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
}
