// Stand-in for the KSYun streamer SDK (not served): pins that pass audio frames along, and a file
// publisher that writes the audio it is given to the file it is told to.
package com.ksyun.media.streamer.framework;

/** PCM format: sample format (1 = 16-bit), rate and channel count. */
public class AudioBufFormat {
    public static final int SAMPLE_FMT_S16 = 1;

    public int sampleFormat;
    public int sampleRate;
    public int channels;

    public AudioBufFormat(int sampleFormat, int sampleRate, int channels) {
        this.sampleFormat = sampleFormat;
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    /** Bytes per sample of one channel. */
    public int bytesPerSample() {
        return sampleFormat == SAMPLE_FMT_S16 ? 2 : 1;
    }
}
