/*
 * Extends java.io.File with three audio format numbers (sampleRate, bitPreSample and channels)
 * fixed at construction. Each of the four constructors passes its path arguments to the matching
 * File constructor, then calls initParams. With no setters, the values are only read afterwards
 * through the getters. Nothing checks them, so zero or negative numbers are stored as given.
 */
package com.ixdeto.thebeast.model.voicecard;

import androidx.annotation.NonNull;

import java.io.File;
import java.net.URI;

public class PcmFile extends File {
    public int getSampleRate() {
        return sampleRate;
    }

    private int sampleRate;

    public int getBitPreSample() {
        return bitPreSample;
    }

    private int bitPreSample;

    public int getChannels() {
        return channels;
    }

    private int channels;

    public PcmFile(@NonNull String pathname, int sampleRate, int bitPreSample, int channels) {
        super(pathname);
        initParams(sampleRate, bitPreSample, channels);
    }

    public PcmFile(String parent, @NonNull String child, int sampleRate, int bitPreSample, int channels) {
        super(parent, child);
        initParams(sampleRate, bitPreSample, channels);
    }

    public PcmFile(File parent, @NonNull String child, int sampleRate, int bitPreSample, int channels) {
        super(parent, child);
        initParams(sampleRate, bitPreSample, channels);
    }

    public PcmFile(@NonNull URI uri, int sampleRate, int bitPreSample, int channels) {
        super(uri);
        initParams(sampleRate, bitPreSample, channels);
    }

    /**
     * Shared by every constructor so all four store the three values the same way.
     */
    private void initParams(int sampleRate, int bitPreSample, int channels) {
        this.sampleRate = sampleRate;
        this.bitPreSample = bitPreSample;
        this.channels = channels;
    }
}
