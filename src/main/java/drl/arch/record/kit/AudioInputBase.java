/*
 * Handle for an extra PCM source. connect stores the target mixer; onAudioPCMAvailable forwards
 * each buffer to AudioMixer.feedInput; disconnect clears the target and asks the mixer to drop
 * this input's track. mTarget is volatile and read once into a local, so a disconnect on another
 * thread cannot null it between the check and the use.
 */
package drl.arch.record.kit;

import java.nio.ByteBuffer;

/**
 * 附加音频输入（如麦克风 PCM），由 RecordPresenter.connectAudioInput 接到混音器。
 * 未连接时数据被丢弃。
 */
public class AudioInputBase {

    private volatile AudioMixer mTarget;

    public AudioInputBase() {
    }

    void connect(AudioMixer target) {
        mTarget = target;
    }

    void disconnect() {
        // Cleared before removeInput, so any later feed is dropped, not queued.
        AudioMixer target = mTarget;
        mTarget = null;
        if (target != null) {
            target.removeInput(this);
        }
    }

    public boolean isConnected() {
        return mTarget != null;
    }

    /**
     * @param buf        16 位交错 PCM（position..limit）
     * @param pts        时间戳 ms
     * @param channels   声道数
     * @param sampleRate 采样率
     * @param fmt        采样格式，1 = 16 位
     */
    public void onAudioPCMAvailable(ByteBuffer buf, long pts, int channels, int sampleRate, int fmt) {
        AudioMixer target = mTarget;
        if (target != null && buf != null) {
            // The mixer reads through a duplicate of buf, so the caller's position and limit are
            // not changed.
            target.feedInput(this, buf, channels, sampleRate);
        }
    }
}
