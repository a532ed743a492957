// Stand-in for the ZeGo LiveRoom SDK (not served): the media player, played through
// android.media.MediaPlayer, with the SDK's callbacks on the main looper.
package com.zego.zegoavkit2;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.zego.zegoavkit2.error.ZegoError;

public class ZegoMediaPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private int index;
    private int playerType;
    private int viewMode;
    private int volume = 100;
    private int playVolume = 100;
    private long processInterval;
    private View view;
    private MediaPlayer player;
    private boolean playing;
    private IZegoMediaPlayerWithIndexCallback callback;
    private IZegoMediaPlayerAudioPlayCallback audioCallback;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            MediaPlayer p = player;
            if (p != null && playing && processInterval > 0) {
                IZegoMediaPlayerWithIndexCallback cb = callback;
                if (cb != null) {
                    cb.onProcessInterval(p.getCurrentPosition(), index);
                }
                main.postDelayed(this, processInterval);
            }
        }
    };

    public void init(int type, int index) {
        this.playerType = type;
        this.index = index;
    }

    public void setPlayerType(int type) {
        playerType = type;
    }

    public void setViewMode(int mode) {
        // Player type and view mode are only stored and have no effect on playback here, unlike
        // the SDK, which applies them.
        viewMode = mode;
    }

    public void setVolume(int volume) {
        this.volume = volume;
        applyVolume();
    }

    public void setPlayVolume(int volume) {
        this.playVolume = volume;
        applyVolume();
    }

    public void setProcessInterval(long interval) {
        processInterval = interval;
    }

    public void setEventWithIndexCallback(IZegoMediaPlayerWithIndexCallback callback) {
        this.callback = callback;
    }

    public void setAudioPlayCallback(IZegoMediaPlayerAudioPlayCallback callback) {
        // The audio callback is kept but never called, unlike the SDK, which hands decoded audio
        // to onPlayAudioData.
        this.audioCallback = callback;
    }

    public void setView(View view) {
        this.view = view;
    }

    /** Plays a file path or URL; repeat loops it. */
    public void start(String path, boolean repeat) {
        release();
        final MediaPlayer p = new MediaPlayer();
        player = p;
        try {
            p.setDataSource(path);
            p.setLooping(repeat);
            if (view instanceof SurfaceView) {
                p.setDisplay(((SurfaceView) view).getHolder());
            } else if (view instanceof TextureView && ((TextureView) view).getSurfaceTexture() != null) {
                p.setSurface(new android.view.Surface(((TextureView) view).getSurfaceTexture()));
            }
            p.setOnPreparedListener(mp -> {
                if (player != mp) {
                    return;
                }
                applyVolume();
                mp.start();
                playing = true;
                IZegoMediaPlayerWithIndexCallback cb = callback;
                if (cb != null) {
                    cb.onLoadComplete(index);
                    cb.onPlayStart(index);
                    cb.onAudioBegin(index);
                    if (mp.getVideoWidth() > 0) {
                        cb.onVideoBegin(index);
                    }
                }
                main.removeCallbacks(progress);
                if (processInterval > 0) {
                    main.postDelayed(progress, processInterval);
                }
            });
            p.setOnCompletionListener(mp -> {
                if (player != mp) {
                    return;
                }
                playing = false;
                IZegoMediaPlayerWithIndexCallback cb = callback;
                if (cb != null) {
                    cb.onReadEOF(index);
                    cb.onPlayEnd(index);
                }
            });
            p.setOnErrorListener((mp, what, extra) -> {
                if (player == mp) {
                    playing = false;
                    fail(what);
                }
                return true;
            });
            p.setOnInfoListener((mp, what, extra) -> {
                IZegoMediaPlayerWithIndexCallback cb = callback;
                if (cb != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    cb.onBufferBegin(index);
                } else if (cb != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    cb.onBufferEnd(index);
                }
                return false;
            });
            p.prepareAsync();
        } catch (Throwable t) {
            player = null;
            p.release();
            main.post(() -> fail(ZegoError.MEDIA_PLAYER_ERROR));
        }
    }

    private void fail(int code) {
        IZegoMediaPlayerWithIndexCallback cb = callback;
        if (cb != null) {
            cb.onPlayError(code, index);
        }
    }

    public void stop() {
        boolean had = player != null;
        release();
        if (had) {
            IZegoMediaPlayerWithIndexCallback cb = callback;
            if (cb != null) {
                cb.onPlayStop(index);
            }
        }
    }

    public void pause() {
        MediaPlayer p = player;
        if (p != null && playing) {
            p.pause();
            playing = false;
            if (callback != null) {
                callback.onPlayPause(index);
            }
        }
    }

    public void resume() {
        MediaPlayer p = player;
        if (p != null && !playing) {
            try {
                p.start();
            } catch (IllegalStateException e) {
                return;
            }
            playing = true;
            if (callback != null) {
                callback.onPlayResume(index);
            }
            main.removeCallbacks(progress);
            if (processInterval > 0) {
                main.postDelayed(progress, processInterval);
            }
        }
    }

    public void uninit() {
        release();
        callback = null;
        audioCallback = null;
        view = null;
    }

    private void applyVolume() {
        MediaPlayer p = player;
        if (p != null) {
            float v = Math.max(0, Math.min(100, Math.min(volume, playVolume))) / 100f;
            try {
                p.setVolume(v, v);
            } catch (IllegalStateException ignore) {
            }
        }
    }

    private void release() {
        main.removeCallbacks(progress);
        MediaPlayer p = player;
        player = null;
        playing = false;
        if (p != null) {
            try {
                p.stop();
            } catch (IllegalStateException ignore) {
            }
            p.release();
        }
    }
}
