/*
 * Drives one recording. startRecord keeps the file and launches the system capture request.
 * onActivityResult either starts ScreenRecordService (on O and up), which calls back
 * onMediaProject, or takes the projection directly. startRecording then runs a ScreenFileRecorder
 * and falls back to AudioFileRecorder when its start throws. onStarted reports system or view
 * capture, depending on whether a projection exists. The constructor wires AudioFilterMgt's source
 * pin into the mixer, and connectAudioInput adds extra tracks. When a recorder finishes, the
 * projection and service stop. release marks the object released, so late projection callbacks are
 * discarded, then waits up to 3 s for the file. Errors always reach the listener on the main
 * thread.
 */
package drl.arch.record.kit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.ksyun.media.streamer.filter.audio.AudioFilterMgt;
import com.quavovo.framework.logger.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import drl.arch.record.RecordPresenter;
import drl.arch.record.service.OnMediaProjectListener;
import drl.arch.record.service.ScreenRecordService;

/**
 * 课堂录屏：申请系统录屏权限，经 ScreenRecordService（前台服务）拿到 MediaProjection 后录整个屏幕；
 * 拿不到时改为按帧率绘制页面 View。音频为 getAudioFilterMgt 与 connectAudioInput 各路的混音。
 * 输出 mp4（H.264 + AAC）到 startRecord 给的文件；设备没有这两种编码器时只写混音后的音频。
 */
public class KSYScreenStreamer implements RecordPresenter, OnMediaProjectListener {
    private static final String TAG = "KSYScreenStreamer";

    /**
     * Request code passed to startActivityForResult for the capture intent.
     */
    public static final int REQUEST_CODE_SCREEN_CAPTURE = 0x5C1;

    /** 录屏权限被拒绝 */
    public static final int ERROR_PERMISSION_DENIED = -1001;
    /** 编码器/文件创建失败 */
    public static final int ERROR_START_FAILED = -1002;
    public static final int ERROR_VIDEO_ENCODER = -1003;
    public static final int ERROR_AUDIO_ENCODER = -1004;

    /** 分辨率的短边: 360P, 480P, 540P, 720P, 1080P */
    private static final int[] RESOLUTION_SHORT_SIDE = {360, 480, 540, 720, 1080};

    private final Activity mActivity;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final AudioFilterMgt mAudioFilterMgt = new AudioFilterMgt();
    private final AudioMixer mAudioMixer = new AudioMixer();
    private final List<AudioInputBase> mAudioInputs = new ArrayList<>();
    private OnScreenCaptureListener mListener;

    private int mTargetFps = 15;
    private int mInitVideoKBitrate = 400;
    private int mMaxVideoKBitrate = 400;
    private int mMinVideoKBitrate = 100;
    private int mAudioKBitrate = 48;
    /**
     * Index into RESOLUTION_SHORT_SIDE; videoSize clamps it, so 7 means 1080 and -1 means 360.
     */
    private int mTargetResolution = 0;
    private int mEncodeMethod;
    private int mVideoCodecId;
    private int mVideoEncodeScene;
    private int mVideoEncodeProfile;
    private int mAudioChannels = 1;
    private int mAudioSampleRate = 16000;
    /**
     * Decides whether videoSize puts the long side first; set by setIsLandspace or measured in
     * updateLandspace.
     */
    private boolean mLandspace = true;
    /**
     * The view drawn when no projection is available, and the source of the aspect ratio; null
     * means the window's decor view.
     */
    private View mRecordView;

    private String mRecordFile;
    private FileRecorder mRecorder;
    private MediaProjection mMediaProjection;
    /**
     * True while ScreenRecordService has been started, so stopProjection knows whether to stop it.
     */
    private boolean mServiceStarted = false;
    /**
     * Never reset. Once set, startRecording does nothing and an arriving projection is stopped at
     * once.
     */
    private boolean mReleased = false;

    public KSYScreenStreamer(Activity activity) {
        mActivity = activity;
        // Connected once here, so audio pushed through AudioFilterMgt reaches the mixer's main
        // track before any recording starts.
        mAudioFilterMgt.getSrcPin().connect(mAudioMixer.getSinkPin());
    }

    @Override
    public void setOnScreenCaptureListener(OnScreenCaptureListener listener) {
        mListener = listener;
    }

    @Override
    public void setTargetFps(int fps) {
        // Non-positive rates are ignored, keeping the previous value.
        if (fps > 0) {
            mTargetFps = fps;
        }
    }

    @Override
    public void setVideoKBitrate(int initKBitrate, int maxKBitrate, int minKBitrate) {
        mInitVideoKBitrate = initKBitrate;
        mMaxVideoKBitrate = maxKBitrate;
        mMinVideoKBitrate = minKBitrate;
    }

    @Override
    public void setAudioKBitrate(int kBitrate) {
        mAudioKBitrate = kBitrate;
    }

    @Override
    public void setTargetResolution(int resolution) {
        mTargetResolution = resolution;
    }

    @Override
    public void setEncodeMethod(int encodeMethod) {
        mEncodeMethod = encodeMethod;
    }

    @Override
    public void setVideoCodecId(int codecId) {
        mVideoCodecId = codecId;
    }

    @Override
    public void setVideoEncodeScene(int scene) {
        mVideoEncodeScene = scene;
    }

    @Override
    public void setVideoEncodeProfile(int profile) {
        mVideoEncodeProfile = profile;
    }

    @Override
    public void setAudioChannels(int channels) {
        mAudioChannels = channels;
    }

    @Override
    public void setAudioSampleRate(int sampleRate) {
        mAudioSampleRate = sampleRate;
    }

    @Override
    public void setIsLandspace(boolean landspace) {
        mLandspace = landspace;
    }

    @Override
    public void updateLandspace(View view) {
        if (view != null) {
            mRecordView = view;
            // A view not yet laid out (zero size) is still used for recording but leaves the
            // orientation unchanged.
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                mLandspace = view.getWidth() >= view.getHeight();
            }
        }
    }

    /**
     * 先申请系统录屏权限，结果经 onActivityResult 回来；无法申请时直接录制页面。
     */
    @Override
    public void startRecord(String file) {
        // Kept for startRecording, which runs only after the permission reply.
        mRecordFile = file;
        if (mRecorder != null && mRecorder.isRunning()) {
            L.i(TAG, "startRecord-->already recording");
            return;
        }
        L.i(TAG, "startRecord-->", file, ",fps=", mTargetFps, ",kbps=", mInitVideoKBitrate,
                "[", mMinVideoKBitrate, "-", mMaxVideoKBitrate, "],resolution=", mTargetResolution,
                ",encode=", mEncodeMethod, ",codec=", mVideoCodecId, ",scene=", mVideoEncodeScene,
                ",profile=", mVideoEncodeProfile);
        try {
            MediaProjectionManager manager = (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (manager != null) {
                // Recording continues in onActivityResult once the user answers.
                mActivity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_CAPTURE);
                return;
            }
        } catch (Exception e) {
            L.e(TAG, "createScreenCaptureIntent error", e);
        }
        // No projection manager, or a failed request: the page view is recorded instead.
        startRecording(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.i(TAG, "onActivityResult-->requestCode=", requestCode, ",resultCode=", resultCode);
        // A refusal is reported as ERROR_PERMISSION_DENIED; nothing is recorded.
        if (resultCode != Activity.RESULT_OK || data == null) {
            notifyError(ERROR_PERMISSION_DENIED);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 29+ only hands out a projection to a foreground service of type mediaProjection
            ScreenRecordService.setOnMediaProjectListener(this);
            Intent service = new Intent(mActivity, ScreenRecordService.class);
            // The service receives the result code and grant as extras "code" and "data".
            service.putExtra("code", resultCode);
            service.putExtra("data", data);
            try {
                mActivity.startForegroundService(service);
                // Marked only after a successful start, so stopProjection stops the service only
                // when it is running.
                mServiceStarted = true;
            } catch (Exception e) {
                L.e(TAG, "start ScreenRecordService error", e);
                // If the service cannot start, the page view is recorded instead.
                startRecording(null);
            }
        } else {
            MediaProjection projection = null;
            try {
                MediaProjectionManager manager = (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                projection = manager.getMediaProjection(resultCode, data);
            } catch (Exception e) {
                L.e(TAG, "getMediaProjection error", e);
            }
            // A failed grab passes null, which leads to view recording.
            onMediaProject(projection);
        }
    }

    /** ScreenRecordService 在主线程回调 */
    @Override
    public void onMediaProject(MediaProjection mediaProjection) {
        // Unregisters at once, so each permission grant is used a single time.
        ScreenRecordService.setOnMediaProjectListener(null);
        // A projection that arrives after release is stopped, not used.
        if (mReleased) {
            if (mediaProjection != null) {
                mediaProjection.stop();
            }
            return;
        }
        if (mediaProjection != null && Build.VERSION.SDK_INT >= 34) {
            // API 34 needs a callback registered before createVirtualDisplay
            mediaProjection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    L.i(TAG, "MediaProjection onStop");
                    // When the system ends the projection, the file is finished as if stopRecord
                    // had been called.
                    stopRecord();
                }
            }, mMainHandler);
        }
        // Kept so stopProjection can end it when recording finishes or on release.
        mMediaProjection = mediaProjection;
        startRecording(mediaProjection);
    }

    /** projection 为空时录制页面 View */
    private void startRecording(MediaProjection projection) {
        // Without a file from startRecord, or after release, nothing starts and no callback fires.
        if (mRecordFile == null || mReleased) {
            return;
        }
        // The custom view from updateLandspace, else the whole window.
        View view = mRecordView != null ? mRecordView : mActivity.getWindow().getDecorView();
        int[] size = videoSize(view);
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        FileRecorder.Listener listener = new FileRecorder.Listener() {
            @Override
            public void onError(int what) {
                notifyError(what);
            }

            @Override
            public void onFinished(String file, boolean ok) {
                L.i(TAG, "record finished-->", file, ",ok=", ok);
                // Runs whether the file was completed or not, ending the projection and service
                // for every finished recording.
                stopProjection();
            }
        };
        ScreenFileRecorder screenRecorder = new ScreenFileRecorder(mRecordFile, size[0], size[1], dm.densityDpi,
                mTargetFps, mInitVideoKBitrate, mAudioSampleRate, mAudioChannels, mAudioKBitrate, mAudioMixer, listener);
        try {
            // Any IOException here switches to audio-only recording of the same file, with the
            // same mixer and listener.
            screenRecorder.start(projection, view);
            mRecorder = screenRecorder;
        } catch (IOException e) {
            L.e(TAG, "start screen record error, audio only", e);
            AudioFileRecorder audioRecorder = new AudioFileRecorder(mRecordFile, mAudioSampleRate, mAudioChannels,
                    mAudioMixer, listener);
            try {
                audioRecorder.start();
                mRecorder = audioRecorder;
            } catch (IOException e2) {
                L.e(TAG, "start audio record error", e2);
                // When both recorders fail, the projection and service are released and
                // ERROR_START_FAILED is sent.
                mRecorder = null;
                stopProjection();
                notifyError(ERROR_START_FAILED);
                return;
            }
        }
        // The status depends only on whether a projection exists, even when the audio-only
        // fallback is running.
        final int status = projection != null ? OnScreenCaptureListener.STATUS_SYSTEM_RECORD
                : OnScreenCaptureListener.STATUS_VIEW_RECORD;
        L.i(TAG, "onStarted-->", status, ",size=", size[0], "x", size[1]);
        if (mListener != null) {
            mListener.onStarted(status);
        }
    }

    /** 按分辨率档位取短边，长边按屏幕（或 View）宽高比，均取 16 的倍数 */
    private int[] videoSize(View view) {
        // The clamped index picks the short side.
        int shortSide = RESOLUTION_SHORT_SIDE[Math.max(0, Math.min(RESOLUTION_SHORT_SIDE.length - 1, mTargetResolution))];
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        int w = view != null && view.getWidth() > 0 ? view.getWidth() : dm.widthPixels;
        int h = view != null && view.getHeight() > 0 ? view.getHeight() : dm.heightPixels;
        // Long side over short side of the view, or of the screen when the view is not laid out;
        // max(1, …) avoids dividing by zero.
        float ratio = (float) Math.max(w, h) / Math.max(1, Math.min(w, h));
        // Both sides rounded to multiples of 16. At index 2 on a 1920×1080 view the ratio is
        // 1.778, so 540 × 1.778 = 960 and the short side 540 rounds to 544, giving 960×544 in
        // landscape.
        int longSide = Math.round(shortSide * ratio / 16f) * 16;
        shortSide = Math.round(shortSide / 16f) * 16;
        // The order comes from mLandspace, not from the view's own dimensions.
        return mLandspace ? new int[]{longSide, shortSide} : new int[]{shortSide, longSide};
    }

    /** 停止录制；文件在后台写完后 isFileRecording 才变为 false */
    @Override
    public void stopRecord() {
        L.i(TAG, "stopRecord");
        if (mRecorder != null) {
            // Returns at once; the file finishes in the background, and nothing happens if no
            // recorder exists.
            mRecorder.stop();
        }
    }

    /** 释放：等待文件写完（最多 3 秒），停止录屏服务 */
    @Override
    public void release() {
        L.i(TAG, "release");
        // Set first, so a projection arriving while release runs is discarded.
        mReleased = true;
        ScreenRecordService.setOnMediaProjectListener(null);
        if (mRecorder != null) {
            mRecorder.stop();
            // Blocks the calling thread for up to 3000 ms while the file finishes.
            mRecorder.await(3000);
            mRecorder = null;
        }
        synchronized (mAudioInputs) {
            for (AudioInputBase input : mAudioInputs) {
                // Each disconnect also removes that input's track from the mixer.
                input.disconnect();
            }
            mAudioInputs.clear();
        }
        stopProjection();
        // Cleared last; errors and starts reported after this reach no one.
        mListener = null;
    }

    private void stopProjection() {
        if (mMediaProjection != null) {
            try {
                mMediaProjection.stop();
            } catch (Exception e) {
                L.e(TAG, "MediaProjection stop error", e);
            }
            // Nulled so a second call (onFinished after release) does not stop it twice.
            mMediaProjection = null;
        }
        if (mServiceStarted) {
            // The flag is cleared before stopping, so the service is stopped at most once per
            // start.
            mServiceStarted = false;
            try {
                mActivity.stopService(new Intent(mActivity, ScreenRecordService.class));
            } catch (Exception e) {
                L.e(TAG, "stop ScreenRecordService error", e);
            }
        }
    }

    @Override
    public boolean isFileRecording() {
        // Stays true after stopRecord until the recorder's background work finishes.
        return mRecorder != null && mRecorder.isRunning();
    }

    @Override
    public AudioFilterMgt getAudioFilterMgt() {
        return mAudioFilterMgt;
    }

    @Override
    public void connectAudioInput(AudioInputBase audioInput) {
        if (audioInput == null) {
            return;
        }
        synchronized (mAudioInputs) {
            if (!mAudioInputs.contains(audioInput)) {
                mAudioInputs.add(audioInput);
            }
        }
        // The mixer gets a track before the input is connected, so the input's first feed finds a
        // queue; both steps ignore duplicates.
        mAudioMixer.addInput(audioInput);
        audioInput.connect(mAudioMixer);
    }

    @Override
    public void disconnectAudioInput(AudioInputBase audioInput, boolean recursive) {
        if (audioInput == null) {
            return;
        }
        synchronized (mAudioInputs) {
            mAudioInputs.remove(audioInput);
        }
        // AudioInputBase.disconnect also removes the input's track from the mixer.
        audioInput.disconnect();
    }

    private void notifyError(final int what) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                L.i(TAG, "onError-->", what);
                if (mListener != null) {
                    mListener.onError(what);
                }
            }
        };
        // Runs inline on the main thread and posts otherwise, so onError always arrives on the
        // main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mMainHandler.post(r);
        }
    }
}
