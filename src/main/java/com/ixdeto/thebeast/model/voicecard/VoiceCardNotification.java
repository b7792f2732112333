/*
 * Groups a title with VoiceCardNotificationItem entries; unlike VoiceCardInfo, both fields stay
 * reassignable after construction.
 */
package com.ixdeto.thebeast.model.voicecard;

public class VoiceCardNotification {
    public VoiceCardNotification(String title, VoiceCardNotificationItem[] items) {
        this.title = title;
        this.items = items;
    }

    public String title;
    public VoiceCardNotificationItem[] items;
}
