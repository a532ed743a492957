/*
 * Audio-only recorder. start() fixes the mixer's output format, opens FilePublisher on the file
 * with an S16 format, and launches a thread. That thread pulls 20 ms chunks from the mixer at
 * wall-clock pace, wraps each in an AudioBufFrame with a pts taken from the frames written, and
 * feeds the publisher's audio sink. stop() only raises mStopRequested. The thread then stops the
 * publisher, clears mRunning and posts onFinished(file, true) to the main thread; await joins that
 * thread with a timeout.
 */
package drl.arch.record.kit;

import android.os.Handler;
import android.os.Looper;

import com.ksyun.media.streamer.framework.AudioBufFormat;
import com.ksyun.media.streamer.framework.AudioBufFrame;
import com.ksyun.media.streamer.publisher.FilePublisher;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 设备没有可用的 H.264/AAC 编码器时的退路：只把混音后的 PCM 按时间写入文件（FilePublisher）。
 */
class AudioFileRecorder implements FileRecorder {
    private static final int CHUNK_MS = 20;

    private final String mFile;
    private final int mSampleRate;
    private final int mChannels;
    private final AudioMixer mMixer;
    private final Listener mListener;
    private final FilePublisher mPublisher = new FilePublisher();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mRunning = false;
    private volatile boolean mStopRequested = false;
    private Thread mThread;

    AudioFileRecorder(String file, int sampleRate, int channels, AudioMixer mixer, Listener listener) {
        mFile = file;
        // Same normalisation as AudioMixer.setOutputFormat (non-positive rate to 16000, anything
        // but 2 channels to mono), so frame counts agree on both sides.
        mSampleRate = sampleRate > 0 ? sampleRate : 16000;
        mChannels = channels == 2 ? 2 : 1;
        mMixer = mixer;
        mListener = listener;
    }

    void start() throws IOException {
        mMixer.setOutputFormat(mSampleRate, mChannels);
        mPublisher.setUrl(mFile);
        final AudioBufFormat format = new AudioBufFormat(AudioBufFormat.SAMPLE_FMT_S16, mSampleRate, mChannels);
        mPublisher.getAudioSink().onFormatChanged(format);
        if (!mPublisher.start()) {
            throw new IOException("cannot write " + mFile);
        }
        // Set before the thread starts, so isRunning is already true when start returns.
        mRunning = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long startNanos = System.nanoTime();
                long framesWritten = 0;
                // Frames per chunk: 16000 × 20 / 1000 = 320, or 882 at 44100 Hz.
                int chunk = mSampleRate * CHUNK_MS / 1000;
                while (!mStopRequested) {
                    // Frames the wall clock says are due, e.g. 1.5 s at 16000 Hz is 24000. When
                    // the thread falls behind it writes chunks back to back without sleeping until
                    // it catches up.
                    long elapsed = (System.nanoTime() - startNanos) / 1000L * mSampleRate / 1000000L;
                    if (elapsed - framesWritten >= chunk) {
                        short[] pcm = mMixer.read(chunk);
                        // The mixer returns chunk × channels shorts, stored as little-endian
                        // 16-bit to match SAMPLE_FMT_S16: 320 mono frames make 640 bytes.
                        ByteBuffer buf = ByteBuffer.allocate(pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
                        buf.asShortBuffer().put(pcm);
                        // The timestamp comes from samples written, not from the clock, so sleep
                        // jitter never shows: 50 chunks of 320 at 16000 Hz give 1000 ms.
                        long pts = framesWritten * 1000L / mSampleRate;
                        mPublisher.getAudioSink().onFrameAvailable(new AudioBufFrame(format, buf, pts));
                        framesWritten += chunk;
                    } else {
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            // An interrupt ends recording the same way stop() does.
                            break;
                        }
                    }
                }
                mPublisher.stop();
                // Cleared only after the publisher has stopped, so isRunning turns false only once
                // the file is closed.
                mRunning = false;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onFinished(mFile, true);
                    }
                });
            }
        }, "record-audio-file");
        mThread.start();
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void stop() {
        mStopRequested = true;
    }

    @Override
    public void await(long timeoutMs) {
        Thread t = mThread;
        // Joining its own thread would only wait out the timeout, so that case returns at once.
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(timeoutMs);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
            }
        }
    }
}
