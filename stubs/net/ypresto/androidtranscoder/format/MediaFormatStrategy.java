/*
 * Part of the android-transcoder fork stand-in (not served by any registry): the output format a
 * transcode aims at.
 */
package net.ypresto.androidtranscoder.format;

public interface MediaFormatStrategy {

    int getVideoBitrate();

    int getAudioBitrate();

    int getAudioChannels();
}
