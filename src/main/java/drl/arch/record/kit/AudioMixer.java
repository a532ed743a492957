/*
 * Each PcmTrack keeps its own lock for write, clear and readAdd. The mixer's monitor guards the
 * input map and the output format, and read holds it while draining every track. The main track is
 * written from the SinkPin; input tracks are looked up under the mixer lock and written outside
 * it. setOutputFormat must run before recording, because it fixes the rate every write resamples
 * to and empties all queues. Tracks are summed in insertion order of the LinkedHashMap.
 */
package drl.arch.record.kit;

import com.ksyun.media.streamer.framework.AudioBufFormat;
import com.ksyun.media.streamer.framework.AudioBufFrame;
import com.ksyun.media.streamer.framework.SinkPin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 录屏音频混音：主输入（getSinkPin，接 AudioFilterMgt 的输出，课堂播放的声音）与附加输入（AudioInputBase，麦克风）
 * 各自转成输出采样率的单声道 16 位 PCM 排队，编码线程按时间取出并相加混音（不足部分补静音）。
 */
public class AudioMixer {
    /** 每路最多缓存 3 秒，超出丢弃最旧的数据 */
    private static final int MAX_BUFFER_SECONDS = 3;

    private int mOutSampleRate = 16000;
    private int mOutChannels = 1;
    private final PcmTrack mMainTrack = new PcmTrack();
    private final Map<AudioInputBase, PcmTrack> mInputs = new LinkedHashMap<>();

    private final SinkPin<AudioBufFrame> mSinkPin = new SinkPin<AudioBufFrame>() {
        @Override
        public void onFormatChanged(Object format) {
            // 格式随每帧携带，这里无需处理
        }

        @Override
        public void onFrameAvailable(AudioBufFrame frame) {
            if (frame == null || frame.buf == null) {
                return;
            }
            AudioBufFormat format = frame.format;
            // A frame with no format is taken as mono at the output rate, so it is queued without
            // resampling.
            int channels = format != null ? format.channels : 1;
            int sampleRate = format != null ? format.sampleRate : mOutSampleRate;
            mMainTrack.write(frame.buf, channels, sampleRate, mOutSampleRate);
        }
    };

    public SinkPin<AudioBufFrame> getSinkPin() {
        return mSinkPin;
    }

    /** 编码输出格式，开始录制前设置 */
    synchronized void setOutputFormat(int sampleRate, int channels) {
        mOutSampleRate = sampleRate > 0 ? sampleRate : 16000;
        // Tracks always hold mono; channels only controls how read duplicates each sample.
        mOutChannels = channels == 2 ? 2 : 1;
        mMainTrack.clear();
        for (PcmTrack track : mInputs.values()) {
            track.clear();
        }
    }

    synchronized void addInput(AudioInputBase input) {
        // Adding the same input twice keeps its existing track and the data already queued.
        if (!mInputs.containsKey(input)) {
            mInputs.put(input, new PcmTrack());
        }
    }

    synchronized void removeInput(AudioInputBase input) {
        mInputs.remove(input);
    }

    void feedInput(AudioInputBase input, ByteBuffer buf, int channels, int sampleRate) {
        PcmTrack track;
        // Feeds for an input never added, or already removed, find no track and are dropped.
        synchronized (this) {
            track = mInputs.get(input);
        }
        if (track != null) {
            track.write(buf, channels, sampleRate, mOutSampleRate);
        }
    }

    /**
     * 取出 frames 个输出帧（交错 16 位），各路相加并限幅，缺少的数据为静音。
     */
    synchronized short[] read(int frames) {
        // An int accumulator lets the sum exceed 16 bits before clamping: 30000 + 10000 = 40000
        // becomes 32767.
        int[] mix = new int[frames];
        mMainTrack.readAdd(mix);
        for (PcmTrack track : mInputs.values()) {
            track.readAdd(mix);
        }
        // Interleaved output; for stereo, 320 frames give 640 shorts with left equal to right.
        short[] out = new short[frames * mOutChannels];
        for (int i = 0; i < frames; i++) {
            int v = mix[i];
            short s = (short) (v > Short.MAX_VALUE ? Short.MAX_VALUE : (v < Short.MIN_VALUE ? Short.MIN_VALUE : v));
            for (int c = 0; c < mOutChannels; c++) {
                out[i * mOutChannels + c] = s;
            }
        }
        return out;
    }

    /** 一路输入：下混为单声道并线性重采样到输出采样率后排队 */
    private class PcmTrack {
        /**
         * Starts with room for 16000 samples and doubles in append as needed.
         */
        private short[] mData = new short[16000];
        private int mSize = 0;
        /** 重采样位置（输入样本下标的小数部分）与上一帧末尾样本 */
        private double mPos = 0;
        private short mLast = 0;

        synchronized void clear() {
            mSize = 0;
            mPos = 0;
            mLast = 0;
        }

        synchronized void write(ByteBuffer buf, int channels, int inRate, int outRate) {
            if (channels <= 0 || inRate <= 0) {
                return;
            }
            // The samples are read as little-endian 16-bit; a trailing partial frame (shorts not
            // divisible by channels) is ignored.
            ShortBuffer sb = buf.duplicate().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            int frames = sb.remaining() / channels;
            if (frames <= 0) {
                return;
            }
            short[] mono = new short[frames];
            for (int i = 0; i < frames; i++) {
                int sum = 0;
                for (int c = 0; c < channels; c++) {
                    sum += sb.get(i * channels + c);
                }
                // Integer division truncates toward zero, e.g. (3 + -4) / 2 is 0.
                mono[i] = (short) (sum / channels);
            }
            // Input samples per output sample: 48000 to 16000 gives a step of 3, and 8000 to 16000
            // gives 0.5.
            double step = (double) inRate / outRate;
            // mPos is relative to the sample before mono[0] (mLast), index -1
            while (mPos < frames - 1 + 1e-9) {
                int i0 = (int) Math.floor(mPos);
                double frac = mPos - i0;
                short a = i0 < 0 ? mLast : mono[i0];
                // At the last sample (a position of frames - 1 within the tolerance) b falls back
                // to that sample, so the index never passes the block.
                short b = i0 + 1 < frames ? mono[i0 + 1] : mono[frames - 1];
                if (i0 < 0) {
                    b = mono[0];
                }
                append((short) Math.round(a + (b - a) * frac));
                mPos += step;
            }
            mPos -= frames;
            mLast = mono[frames - 1];
            // Caps the queue at 3 s of output: 48000 samples at 16000 Hz. The oldest samples are
            // dropped after appending.
            int max = MAX_BUFFER_SECONDS * outRate;
            if (mSize > max) {
                int drop = mSize - max;
                System.arraycopy(mData, drop, mData, 0, max);
                mSize = max;
            }
        }

        private void append(short s) {
            if (mSize == mData.length) {
                short[] bigger = new short[mData.length * 2];
                System.arraycopy(mData, 0, bigger, 0, mSize);
                mData = bigger;
            }
            mData[mSize++] = s;
        }

        synchronized void readAdd(int[] mix) {
            // Takes at most what is queued; missing samples leave zero (silence) in mix, and the
            // rest moves to the front.
            int n = Math.min(mix.length, mSize);
            for (int i = 0; i < n; i++) {
                mix[i] += mData[i];
            }
            System.arraycopy(mData, n, mData, 0, mSize - n);
            mSize -= n;
        }
    }
}
