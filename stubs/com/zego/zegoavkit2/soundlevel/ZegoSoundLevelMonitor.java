// Stand-in for the ZeGo LiveRoom SDK (not served): the media kit parts the code calls.
package com.zego.zegoavkit2.soundlevel;

import android.os.Handler;
import android.os.Looper;

/** Reports the level of the captured audio every 200 ms on the main looper while started. */
public final class ZegoSoundLevelMonitor {
    private static ZegoSoundLevelMonitor sInstance;

    private IZegoSoundLevelCallback callback;
    private volatile float captureLevel;
    private boolean started;
    private Handler handler;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            IZegoSoundLevelCallback cb = callback;
            if (cb != null) {
                ZegoSoundLevelInfo info = new ZegoSoundLevelInfo();
                info.streamID = "";
                info.soundLevel = captureLevel;
                cb.onCaptureSoundLevelUpdate(info);
                // The played-stream list is always empty, unlike the SDK, which reports the level
                // of each stream being played.
                cb.onSoundLevelUpdate(new ZegoSoundLevelInfo[0]);
            }
            handler.postDelayed(this, 200);
        }
    };

    private ZegoSoundLevelMonitor() {
    }

    public static synchronized ZegoSoundLevelMonitor getInstance() {
        if (sInstance == null) {
            sInstance = new ZegoSoundLevelMonitor();
        }
        return sInstance;
    }

    public void setCallback(IZegoSoundLevelCallback callback) {
        this.callback = callback;
    }

    public boolean start() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        if (!started) {
            started = true;
            handler.postDelayed(tick, 200);
        }
        return true;
    }

    public boolean stop() {
        started = false;
        if (handler != null) {
            handler.removeCallbacks(tick);
        }
        return true;
    }

    /** Takes a captured 16-bit PCM frame (little endian) and keeps its level (peak, 0..100). */
    public void onCaptured(byte[] pcm, int len) {
        int peak = 0;
        for (int i = 0; i + 1 < len; i += 2) {
            int s = Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
            if (s > peak) {
                peak = s;
            }
        }
        captureLevel = peak * 100f / 32768f;
    }
}
