/*
 * Keeps a title and a ToturialMessageItem array in final fields; the array's elements stay
 * replaceable.
 */
package com.ixdeto.thebeast.model.voicecard;

public class VoiceCardInfo {
    public VoiceCardInfo(String title, ToturialMessageItem[] items) {
        this.title = title;
        this.items = items;
    }

    public final String title;
    public final ToturialMessageItem[] items;
}
