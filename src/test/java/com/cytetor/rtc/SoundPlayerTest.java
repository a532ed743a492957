/*
 * Makes every media 300 ms long and counts the players created. The ring type must keep creating
 * players until stop(), and a message must create exactly one. destroy() between the two parts
 * lets the second part start from a fresh instance() with its own count.
 */
package com.cytetor.rtc;

import static org.junit.Assert.*;

import com.cytetor.quavovo.AppRun;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** SoundPlayer's sounds through AudioRawPlayer; the device is Robolectric's media player (300 ms sounds). */
@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {

    @Test
    public void ringRepeatsUntilStoppedAndMessagePlaysOnce() {
        AtomicInteger plays = new AtomicInteger();
        // 300 ms duration and no preparation delay for every source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Each new MediaPlayer counts as one play, so repeats are counted only if each one creates
        // a player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> plays.incrementAndGet());

        SoundPlayer.instance().play(SoundPlayer.RingerTypeEnum.SOUND_TEACHER_CALL);
        // Three plays means the ring has repeated at least twice, about 900 ms of sound.
        assertTrue(AppRun.waitFor(10000, () -> plays.get() >= 3));
        SoundPlayer.instance().stop();
        int stopped = plays.get();
        AppRun.waitFor(1000, () -> false);
        // Over the following second the count must not grow, so stop() ends the repeating.
        assertEquals(stopped, plays.get());

        SoundPlayer.destroy();
        plays.set(0);
        SoundPlayer.instance().play(SoundPlayer.RingerTypeEnum.MESSAGE);
        // 1500 ms covers five 300 ms plays, yet the message may be played only once.
        AppRun.waitFor(1500, () -> false);
        assertEquals(1, plays.get());
        SoundPlayer.destroy();
    }
}
