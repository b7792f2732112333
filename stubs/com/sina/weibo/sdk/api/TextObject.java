// Stand-in for the Sina Weibo SDK 4.x (not served): the text of a Weibo share.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
