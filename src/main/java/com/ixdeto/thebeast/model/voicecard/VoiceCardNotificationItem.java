/*
 * Wraps one notification string, set by the constructor and left public and mutable.
 */
package com.ixdeto.thebeast.model.voicecard;

// VoiceCardNotification
public class VoiceCardNotificationItem {
    public VoiceCardNotificationItem(String notification) {
        this.notification = notification;
    }

    public String notification;
}
