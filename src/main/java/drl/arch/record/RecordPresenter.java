/*
 * Contract of the classroom recorder. Set the encode parameters first, then call startRecord. The
 * host Activity must pass its results to onActivityResult, where the permission reply continues
 * the start. stopRecord returns at once, and isFileRecording stays true until the file is
 * complete. Recorded audio is the mix of what enters getAudioFilterMgt and every connected
 * AudioInputBase.
 */
package drl.arch.record;

import android.content.Intent;
import android.view.View;

import com.ksyun.media.streamer.filter.audio.AudioFilterMgt;

import drl.arch.record.kit.AudioInputBase;
import drl.arch.record.kit.OnScreenCaptureListener;

/**
 * 录屏推流接口：参数设置后 startRecord(file) 开始把屏幕（或页面）与音频录成本地 mp4。
 * The screen-capture permission result comes back through onActivityResult.
 */
public interface RecordPresenter {

    /**
     * Receives onStarted with the capture mode, and onError codes.
     */
    void setOnScreenCaptureListener(OnScreenCaptureListener listener);

    /** 帧率 */
    void setTargetFps(int fps);

    /** 视频码率 kbps：初始、最大、最小 */
    void setVideoKBitrate(int initKBitrate, int maxKBitrate, int minKBitrate);

    /** 音频码率 kbps */
    void setAudioKBitrate(int kBitrate);

    /** 分辨率: 0 360P, 1 480P, 2 540P, 3 720P, 4 1080P */
    void setTargetResolution(int resolution);

    void setEncodeMethod(int encodeMethod);

    void setVideoCodecId(int codecId);

    void setVideoEncodeScene(int scene);

    void setVideoEncodeProfile(int profile);

    void setAudioChannels(int channels);

    void setAudioSampleRate(int sampleRate);

    void setIsLandspace(boolean landspace);

    /** 录制到文件；先申请录屏权限 */
    void startRecord(String file);

    /** 停止录制；文件在后台写完，写完前 isFileRecording 仍为 true */
    void stopRecord();

    void release();

    boolean isFileRecording();

    /** 横竖屏变化（或页面录制的 View）更新 */
    void updateLandspace(View view);

    /**
     * Forward the host Activity's result here; without it recording never starts after the
     * permission request.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** 主音频输入：其 sink pin 收到的 PCM 进入混音 */
    AudioFilterMgt getAudioFilterMgt();

    /** 附加音频输入（麦克风），与主音频混音 */
    void connectAudioInput(AudioInputBase audioInput);

    /**
     * Stops the input's data reaching the mix.
     */
    void disconnectAudioInput(AudioInputBase audioInput, boolean recursive);
}
