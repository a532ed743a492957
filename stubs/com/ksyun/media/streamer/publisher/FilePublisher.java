// Stand-in for the KSYun streamer SDK (not served): pins that pass audio frames along, and a file
// publisher that writes the audio it is given to the file it is told to.
package com.ksyun.media.streamer.publisher;

import com.ksyun.media.streamer.framework.AudioBufFormat;
import com.ksyun.media.streamer.framework.AudioBufFrame;
import com.ksyun.media.streamer.framework.SinkPin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Records the audio that reaches its sink pin into a file: 16-bit PCM in a RIFF/WAVE container
 * (the stand-in writes no video and no other container, whatever the file name says).
 * setUrl names the file, start opens it, stop closes it with the header filled in.
 */
public class FilePublisher {
    private String url;
    private RandomAccessFile out;
    private AudioBufFormat format = new AudioBufFormat(AudioBufFormat.SAMPLE_FMT_S16, 16000, 1);
    private long dataBytes;

    private final SinkPin<AudioBufFrame> audioSink = new SinkPin<AudioBufFrame>() {
        @Override
        public void onFormatChanged(Object f) {
            if (f instanceof AudioBufFormat) {
                synchronized (FilePublisher.this) {
                    if (out == null || dataBytes == 0) {
                        format = (AudioBufFormat) f;
                    }
                }
            }
        }

        @Override
        public void onFrameAvailable(AudioBufFrame frame) {
            write(frame);
        }
    };

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public SinkPin<AudioBufFrame> getAudioSink() {
        return audioSink;
    }

    public synchronized boolean isRecording() {
        return out != null;
    }

    /** Opens the file (its folder is made); false when it cannot be written. */
    public synchronized boolean start() {
        if (out != null) {
            return true;
        }
        try {
            File file = new File(url);
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            out = new RandomAccessFile(file, "rw");
            out.setLength(0);
            out.write(new byte[44]);
            dataBytes = 0;
            return true;
        } catch (IOException | RuntimeException e) {
            out = null;
            return false;
        }
    }

    private synchronized void write(AudioBufFrame frame) {
        if (out == null || frame == null || frame.buf == null) {
            return;
        }
        ByteBuffer b = frame.buf.duplicate();
        byte[] bytes = new byte[b.remaining()];
        b.get(bytes);
        try {
            out.write(bytes);
            dataBytes += bytes.length;
        } catch (IOException ignore) {
        }
    }

    /** Fills in the header and closes the file. */
    public synchronized void stop() {
        if (out == null) {
            return;
        }
        try {
            int channels = Math.max(1, format.channels);
            int bits = format.bytesPerSample() * 8;
            int byteRate = format.sampleRate * channels * bits / 8;
            ByteBuffer h = ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            h.put("RIFF".getBytes()).putInt((int) (36 + dataBytes)).put("WAVE".getBytes());
            h.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels);
            h.putInt(format.sampleRate).putInt(byteRate).putShort((short) (channels * bits / 8)).putShort((short) bits);
            h.put("data".getBytes()).putInt((int) dataBytes);
            out.seek(0);
            out.write(h.array());
            out.close();
        } catch (IOException ignore) {
        } finally {
            out = null;
        }
    }
}
