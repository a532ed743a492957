// Stand-in for the KSYun streamer SDK (not served): pins that pass audio frames along, and a file
// publisher that writes the audio it is given to the file it is told to.
package com.ksyun.media.streamer.framework;

import java.nio.ByteBuffer;

/** One buffer of PCM audio with its presentation time (ms). */
public class AudioBufFrame {
    public AudioBufFormat format;
    public ByteBuffer buf;
    public long pts;

    public AudioBufFrame(AudioBufFormat format, ByteBuffer buf, long pts) {
        this.format = format;
        this.buf = buf;
        this.pts = pts;
    }
}
