// Stand-in for the ZeGo LiveRoom SDK (not served): the sound-effect player, played through
// android.media.MediaPlayer, with the SDK's callbacks on the main looper.
package com.zego.zegoavkit2.audioplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.zego.zegoavkit2.error.ZegoError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ZegoAudioPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Integer, String> preloaded = new HashMap<>();
    private final Map<Integer, MediaPlayer> playing = new HashMap<>();
    private IZegoAudioPlayerCallback callback;

    public void setCallback(IZegoAudioPlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Plays an effect: path, or the one preloaded under id when path is null. loop: extra plays
     * (0 once, -1 for ever).
     */
    public void playEffect(String path, final int id, final int loop, boolean publish) {
        // publish is ignored, so the effect plays only on this device, unlike the SDK, which mixes
        // it into the published stream when publish is true.
        String source = path != null ? path : preloaded.get(id);
        stopEffect(id);
        if (source == null) {
            main.post(() -> {
                if (callback != null) {
                    callback.onPlayEffect(id, ZegoError.AUDIO_PLAYER_ERROR);
                }
            });
            return;
        }
        final MediaPlayer p = new MediaPlayer();
        final int[] left = {loop};
        try {
            p.setDataSource(source);
            p.setOnCompletionListener(mp -> {
                if (left[0] != 0) {
                    if (left[0] > 0) {
                        left[0]--;
                    }
                    mp.seekTo(0);
                    mp.start();
                    return;
                }
                end(id, mp);
            });
            p.setOnErrorListener((mp, what, extra) -> {
                end(id, mp);
                return true;
            });
            p.prepare();
            p.start();
            playing.put(id, p);
            main.post(() -> {
                if (callback != null) {
                    callback.onPlayEffect(id, 0);
                }
            });
        } catch (Throwable t) {
            p.release();
            main.post(() -> {
                if (callback != null) {
                    callback.onPlayEffect(id, ZegoError.AUDIO_PLAYER_ERROR);
                }
            });
        }
    }

    private void end(int id, MediaPlayer mp) {
        if (playing.get(id) == mp) {
            playing.remove(id);
        }
        mp.release();
        if (callback != null) {
            callback.onPlayEnd(id);
        }
    }

    public void stopEffect(int id) {
        MediaPlayer p = playing.remove(id);
        if (p != null) {
            try {
                p.stop();
            } catch (IllegalStateException ignore) {
            }
            p.release();
        }
    }

    public void pauseAll() {
        for (MediaPlayer p : playing.values()) {
            try {
                p.pause();
            } catch (IllegalStateException ignore) {
            }
        }
    }

    public void resumeAll() {
        for (MediaPlayer p : playing.values()) {
            try {
                p.start();
            } catch (IllegalStateException ignore) {
            }
        }
    }

    public void stopAll() {
        for (Integer id : new ArrayList<>(playing.keySet())) {
            stopEffect(id);
        }
    }

    /** Keeps the effect file under id; answers an error when the file is missing. */
    public void preloadEffect(String path, final int id) {
        // Preloading only checks the path and keeps it, and the file is read again at play time,
        // unlike the SDK, which decodes it into memory here.
        final boolean ok = path != null && (new File(path).isFile() || path.startsWith("http"));
        if (ok) {
            preloaded.put(id, path);
        }
        main.post(() -> {
            if (callback != null) {
                callback.onPreloadEffect(id, ok ? 0 : ZegoError.AUDIO_PLAYER_ERROR);
                if (ok) {
                    callback.onPreloadComplete(id);
                }
            }
        });
    }

    public void unloadEffect(int id) {
        preloaded.remove(id);
    }

    public void destroyAudioPlayer() {
        stopAll();
        preloaded.clear();
        callback = null;
    }
}
