// Stand-in for androidlame (com.naman14.androidlame, native LAME; not served): hands the PCM on to
// the pure-Java LAME encoder jump3r (de.sciss.jump3r), so the MP3 it returns is real.
package com.naman14.androidlame;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

/** Encodes 16-bit PCM to MP3 frames. */
public class AndroidLame {
    private final LameEncoder encoder;
    private final int channels;
    private final byte[] chunkOut;

    AndroidLame(LameBuilder b) {
        channels = b.outChannels == 1 ? 1 : 2;
        AudioFormat pcm = new AudioFormat(b.inSampleRate, 16, channels, true, false);
        encoder = new LameEncoder(pcm, b.outBitrate,
                channels == 1 ? LameEncoder.CHANNEL_MODE_MONO : LameEncoder.CHANNEL_MODE_JOINT_STEREO,
                b.quality, false);
        chunkOut = new byte[encoder.getMP3BufferSize()];
    }

    public AndroidLame() {
        this(new LameBuilder());
    }

    /**
     * Encodes samples of left (and right when stereo) into mp3buf; returns the bytes written
     * there, or -1 when mp3buf is too small.
     */
    public int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * channels * 2];
        int p = 0;
        for (int i = 0; i < samples; i++) {
            p = put(pcm, p, left[i]);
            if (channels == 2) {
                p = put(pcm, p, right != null ? right[i] : left[i]);
            }
        }
        return encodeBytes(pcm, mp3buf);
    }

    /** Interleaved samples (channels as built). */
    public int encodeBufferInterLeaved(short[] pcm, int samples, byte[] mp3buf) {
        byte[] bytes = new byte[samples * channels * 2];
        int p = 0;
        for (int i = 0; i < samples * channels; i++) {
            p = put(bytes, p, pcm[i]);
        }
        return encodeBytes(bytes, mp3buf);
    }

    private static int put(byte[] b, int p, short s) {
        b[p] = (byte) s;
        b[p + 1] = (byte) (s >> 8);
        return p + 2;
    }

    private int encodeBytes(byte[] pcm, byte[] mp3buf) {
        int chunk = encoder.getPCMBufferSize();
        int written = 0;
        for (int off = 0; off < pcm.length; off += chunk) {
            int n = encoder.encodeBuffer(pcm, off, Math.min(chunk, pcm.length - off), chunkOut);
            if (n < 0) {
                return n;
            }
            if (written + n > mp3buf.length) {
                return -1;
            }
            System.arraycopy(chunkOut, 0, mp3buf, written, n);
            written += n;
        }
        return written;
    }

    /** Writes the last frames into mp3buf; returns their length. */
    public int flush(byte[] mp3buf) {
        int n = encoder.encodeFinish(chunkOut);
        if (n <= 0) {
            return n;
        }
        n = Math.min(n, mp3buf.length);
        System.arraycopy(chunkOut, 0, mp3buf, 0, n);
        return n;
    }

    public void close() {
        encoder.close();
    }
}
