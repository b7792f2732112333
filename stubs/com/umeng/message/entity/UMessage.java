// Stand-in for the Umeng push SDK (not served): a received push message and its custom key/value extras.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public Map<String, String> extra;
}
