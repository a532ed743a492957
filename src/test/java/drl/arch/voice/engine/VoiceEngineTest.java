/*
 * Runs the VoiceEngine singleton as the app does: install, getInstance, init, then wait for
 * isInit. One test feeds PCM directly and checks the scored result and the MP3 copy; the other
 * reads from a shadow microphone and checks the engine's own stops, by text length and on audio
 * focus loss. VoiceEngine.destroy runs after each test so the next readyEngine starts fresh.
 */
package drl.arch.voice.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chivox.aiengine.EvalResult;
import com.cytetor.quavovo.AppRun;

import drl.arch.voice.OnVoiceListener;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class VoiceEngineTest {
    /** 100 ms of a 440 Hz tone, 16 kHz mono 16-bit little-endian. */
    static byte[] tone(int ms) {
        // ms*32 bytes is 16 samples per ms at 2 bytes each; 100 ms gives 3200 bytes, or 1600
        // samples.
        byte[] b = new byte[ms * 32];
        for (int i = 0; i < b.length / 2; i++) {
            short s = (short) (3000 * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            // Low byte first, as little-endian PCM needs.
            b[2 * i] = (byte) s;
            b[2 * i + 1] = (byte) (s >> 8);
        }
        return b;
    }

    /** Keeps the last result or error. */
    static class Results implements OnVoiceListener {
        /**
         * Set on the engine's callback threads and polled by waitFor, hence volatile.
         */
        volatile EvalResult result;
        volatile EvalResult error;

        @Override
        public void setEngineName(String name) {
        }

        @Override
        public void onEvalResult(String token, EvalResult r, String engine) {
            result = r;
        }

        @Override
        public void onError(String token, EvalResult r, String engine) {
            error = r;
        }

        @Override
        public void dispose() {
        }
    }

    @After
    public void tearDown() {
        VoiceEngine.destroy();
    }

    /** As the AI lesson route does: install, init, then PCM fed in and an MP3 copy written. */
    private VoiceEngine readyEngine() {
        VoiceEngine.install();
        VoiceEngine engine = VoiceEngine.getInstance();
        VoiceEngine.init();
        // init completes asynchronously, so the engine is only used once isInit turns true.
        assertTrue(AppRun.waitFor(5000, engine::isInit));
        return engine;
    }

    @Test
    public void fedPcmIsScoredAndWrittenToMp3() throws Exception {
        VoiceEngine engine = readyEngine();
        Results results = new Results();
        engine.recordStartFeed("en.sent.score", "good morning", null, results);
        byte[] pcm = tone(100);
        for (int i = 0; i < 15; i++) {
            // 15 feeds of 100 ms make 1.5 s of audio, which is why the duration reads "1.50".
            engine.recordFeed(pcm, pcm.length);
        }
        engine.recordStopFeed();
        assertTrue(AppRun.waitFor(5000, () -> results.result != null));
        JSONObject eval = JSON.parseObject(results.result.text());
        assertEquals("good morning", eval.getString("refText"));
        assertEquals("sent.eval", eval.getJSONObject("params").getJSONObject("request").getString("coreType"));
        assertEquals("1.50", eval.getJSONObject("result").getString("duration"));
        // 1.5 s at 32 kbps, flushed and closed at the stop: MP3 frames from the first byte
        byte[] mp3 = Files.readAllBytes(new File(results.result.recFilePath()).toPath());
        // 1.5 s at 32 kbps is 48000 bits, or 6000 bytes, so more than 5000 allows for framing.
        assertTrue(mp3.length > 5000);
        // An MP3 frame starts with 11 set sync bits: all of the first byte and the top three of
        // the second.
        assertTrue((mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0);
    }

    /** Duration in s of the recording a result was scored from. */
    private static double duration(Results results) {
        return JSON.parseObject(results.result.text()).getJSONObject("result").getDoubleValue("duration");
    }

    @Test
    public void recordingStopsAfterTextTimeOrOnFocusLoss() {
        // the microphone hears speech all along, so only the engine's own stops end a recording
        final byte[] pcm = tone(1000);
        // The source loops a 1 s tone forever, so recordings never end for silence.
        ShadowAudioRecord.setSourceProvider(rec -> new ShadowAudioRecord.AudioRecordSource() {
            int pos;

            @Override
            public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                for (int i = 0; i < len; i++) {
                    b[off + i] = pcm[pos++ % pcm.length];
                }
                return len;
            }
        });
        VoiceEngine engine = readyEngine();
        Results results = new Results();
        // "good": 3 units of 800 ms
        engine.recordStart("en.word.score", "good", null, results);
        assertTrue(AppRun.waitFor(15000, () -> results.result != null));
        assertEquals("word.eval", JSON.parseObject(results.result.text())
                .getJSONObject("params").getJSONObject("request").getString("coreType"));
        // 3 units of 800 ms is 2.4 s, so a duration under 3.5 s shows the word's time limit
        // stopped it.
        assertTrue(duration(results) < 3.5);
        assertNotNull(results.result.recFilePath());

        // a long text (16.8 s), stopped when another app takes the audio focus
        Results second = new Results();
        engine.recordStart("en.sent.score", "one two three four five six seven eight nine ten eleven twelve thirteen fourteen fifteen sixteen seventeen eighteen nineteen", null, second);
        // The always-false wait only sleeps 1 s, so recording is under way and audio focus has
        // been requested.
        AppRun.waitFor(1000, () -> false);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertTrue(AppRun.waitFor(8000, () -> second.result != null));
        // Under 5 s proves the focus loss, not the text's time limit, ended the recording.
        assertTrue(duration(second) < 5);
        assertFalse(engine.isRecordState());
    }
}
