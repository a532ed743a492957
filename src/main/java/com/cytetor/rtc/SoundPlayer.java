/*
 * Shared ring player that maps a ring type to a raw sound resource and plays it through one lazily
 * created AudioRawPlayer. play() picks the resource and the loop flag, playRingId() stops any
 * current sound and starts the new one, and onCompletion() replays the same resource while looping
 * is on.
 */
package com.cytetor.rtc;

import android.content.Context;
import android.media.AudioManager;

import com.cytetor.live.R;
import com.quavovo.framework.Lite;
import com.quavovo.framework.disposable.Disposable;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.media.audio.AudioRawPlayer;
import com.quavovo.framework.media.audio.OnPlayListener;

public class SoundPlayer implements Disposable, OnPlayListener {

    private static final String TAG = "SoundPlayer";

    /**
     * Created on the first call to instance() and reset to null by destroy(), after which
     * instance() builds a fresh player.
     */
    private static SoundPlayer instance;

    /**
     * play() writes this for every ring type except NONE, and onCompletion() reads it to decide
     * whether to restart the ring.
     */
    private boolean loop;

    public static class RingerTypeEnum {
        /**
         * 无
         */
        public static final int NONE = 0;

        /**
         * 短信
         */
        public static final int MESSAGE = 1;

        /**
         * 默认铃声，扬声器
         */
        public static final int SOUND_TEACHER_CALL = 3;

        /**
         * AI老师呼叫铃声
         */
        public static final int SOUND_TEACHER_CALL_AI = 10;
    }

    private AudioRawPlayer soundPool;

    private int mRingId;

    private static boolean mHeadsetOn;

    public static final void setHeadsetOn(boolean isHeadsetOn) {
        mHeadsetOn = isHeadsetOn;
    }

    public static SoundPlayer instance() {
        if (null == instance) {
            synchronized (SoundPlayer.class) {
                if (null == instance)
                    instance = new SoundPlayer();
            }
        }
        return instance;
    }

    public static void destroy() {
        if (null != instance) {
            instance.dispose();
            instance = null;
        }
    }

    /**
     * Synchronized, so two callers cannot interleave the flag and resource updates. NONE or an
     * unrecognized value leaves resId at 0, so nothing new starts and loop keeps its old value.
     * Example: after play(SOUND_TEACHER_CALL), a call to play(NONE) lets the ring continue. When
     * it completes, loop is still true and mRingId is 0, so playRingId stops playback and logs
     * instead of replaying.
     */
    public synchronized void play(int ring) {
        int resId = 0;
        switch (ring) {
            case RingerTypeEnum.NONE:
                break;
            case RingerTypeEnum.MESSAGE:
                loop = false;
                resId = R.raw.msg;
                break;
            case RingerTypeEnum.SOUND_TEACHER_CALL:
                loop = true;
                resId = R.raw.sound_teacher_call;
                break;
            //AI老师呼叫铃声
            case RingerTypeEnum.SOUND_TEACHER_CALL_AI:
                loop = true;
                resId = R.raw.ai_sound_teacher_call;
                break;
        }
        mRingId = resId;
        if (resId != 0) {
            playRingId(resId);
        }
    }

    public void stop() {
        L.d(TAG, "stop");
        if (null != soundPool) {
            soundPool.stop();
        }
    }

    @Override
    public void dispose() {
        // Loop and ring id are cleared first, so a completion that arrives during teardown cannot
        // restart playback.
        loop = false;
        mRingId = 0;
        if (null != soundPool) {
            soundPool.stop();
            soundPool.setOnPlayListener(null);
            soundPool.dispose();
            soundPool = null;
        }
    }

    @Override
    public void onPlaying(long curPath) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onError(int what, String extra) {

    }

    @Override
    public void onInfo(int state) {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onCompletion() {
        if (loop) {
            playRingId(mRingId);
        }
    }

    private void playRingId(int resId) {
        initSoundPool();
        if (resId != 0) {
            soundPool.setDataSource(resId);
            AudioManager audioManager = (AudioManager) Lite.getContext().getSystemService(Context.AUDIO_SERVICE);
            boolean isWiredHeadsetOn = audioManager.isWiredHeadsetOn();
            L.i(TAG, "isWiredHeadsetOn--->" + isWiredHeadsetOn);
            soundPool.setOnPlayListener(this);
            // The teacher call ring always uses STREAM_MUSIC. For other rings, a wired headset or
            // the static mHeadsetOn flag selects MODE_NORMAL instead; for example, MESSAGE played
            // with earphones plugged in.
            if (resId == R.raw.sound_teacher_call) {
                soundPool.start(AudioManager.STREAM_MUSIC);
            } else if (isWiredHeadsetOn || mHeadsetOn) {
                soundPool.start(AudioManager.MODE_NORMAL);
            } else {
                soundPool.start(AudioManager.STREAM_MUSIC);
            }
        } else {
            // Reached through onCompletion when a loop continues after mRingId was reset to 0.
            L.e(TAG, "resrouse ID--->" + resId);
        }
    }

    private void initSoundPool() {
        // Stops any current sound before the player is reused; the player is created once and kept
        // until dispose().
        stop();
        if (soundPool == null) {
            Context context = Lite.getContext();
            soundPool = new AudioRawPlayer(context);
        }
    }


}
