// Stand-in for androidlame (com.naman14.androidlame, native LAME; not served): the settings,
// handed on to the pure-Java LAME encoder jump3r by AndroidLame.
package com.naman14.androidlame;

/** Encoder settings; build() makes the encoder. */
public class LameBuilder {
    int inSampleRate = 44100;
    int outChannels = 2;
    int outBitrate = 128;
    int outSampleRate = 0;
    int quality = 5;

    public LameBuilder setInSampleRate(int inSampleRate) {
        this.inSampleRate = inSampleRate;
        return this;
    }

    public LameBuilder setOutChannels(int outChannels) {
        this.outChannels = outChannels;
        return this;
    }

    public LameBuilder setOutBitrate(int outBitrate) {
        this.outBitrate = outBitrate;
        return this;
    }

    /** The stand-in writes at the input rate (jump3r's encoder does not resample here). */
    public LameBuilder setOutSampleRate(int outSampleRate) {
        this.outSampleRate = outSampleRate;
        return this;
    }

    public LameBuilder setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public AndroidLame build() {
        return new AndroidLame(this);
    }
}
