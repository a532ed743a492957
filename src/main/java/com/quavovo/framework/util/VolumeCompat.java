/*
 * Logs the maximum volumes of the voice-call, system and music streams and, when asked, raises the
 * music and voice-call streams to two-thirds of their maximum. Volume is only ever raised, never
 * lowered, and every step is logged under the caller's tag.
 */
package com.quavovo.framework.util;

import android.content.Context;
import android.media.AudioManager;

import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;

public class VolumeCompat {

    public static void volume(String tag, boolean needVolume) {
        L.i(tag,"volume +++");
        AudioManager audioManager = (AudioManager) Lite.getContext().getSystemService(Context.AUDIO_SERVICE);

        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        L.i(tag,"STREAM_VOICE_CALL-->", max, " ,current=", current);
        max = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        L.i(tag,"STREAM_SYSTEM-->", max);

        max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        L.i(tag,"STREAM_MUSIC-->", max);

        if (needVolume) {
            updateSetVolume(audioManager, AudioManager.STREAM_MUSIC, tag);
            updateSetVolume(audioManager, AudioManager.STREAM_VOICE_CALL, tag);
        }

        L.i(tag,"volume ---");
    }

    public static void updateSetVolume(AudioManager am, int streamType, String tag) {
        L.i(tag,"updateSetVolume +++");
        int max = am.getStreamMaxVolume(streamType);
        int current = am.getStreamVolume(streamType);

        // Integer division runs first: max 15 gives 5 * 2 = 10, and max 7 gives 2 * 2 = 4.
        int setValue = max / 3 * 2;
        // Streams already at or above the target are left untouched, so this never turns volume
        // down.
        if (current < setValue) {
            am.setStreamVolume(streamType, setValue, AudioManager.FLAG_PLAY_SOUND);
            L.i(tag,"setStreamVolume-->streamType=", streamType, " setValue=", setValue);
        }

        L.i(tag,"updateSetVolume ---");
    }
}
