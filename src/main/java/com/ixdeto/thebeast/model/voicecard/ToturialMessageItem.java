/*
 * Pairs a message with an icon url, both set by the constructor and left public and mutable.
 */
package com.ixdeto.thebeast.model.voicecard;

public class ToturialMessageItem {
    public String message;
    public String iconUrl;

    public ToturialMessageItem(String message, String iconUrl) {
        this.message = message;
        this.iconUrl = iconUrl;
    }
}
