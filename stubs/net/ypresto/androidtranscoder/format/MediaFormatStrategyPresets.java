/*
 * Stand-in for the android-transcoder fork's MediaFormatStrategyPresets (not served by any
 * registry): output formats by name. Here they only carry the numbers; see MediaTranscoder.
 */
package net.ypresto.androidtranscoder.format;

public final class MediaFormatStrategyPresets {

    private MediaFormatStrategyPresets() {
    }

    /** 720p video at videoBitrate bit/s with audio at audioBitrate bit/s on audioChannels channels. */
    public static MediaFormatStrategy createAndroid720pStrategy(final int videoBitrate, final int audioBitrate, final int audioChannels) {
        return new MediaFormatStrategy() {
            @Override
            public int getVideoBitrate() {
                return videoBitrate;
            }

            @Override
            public int getAudioBitrate() {
                return audioBitrate;
            }

            @Override
            public int getAudioChannels() {
                return audioChannels;
            }
        };
    }
}
