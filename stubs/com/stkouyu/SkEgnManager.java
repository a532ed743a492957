// Stand-in for the stkouyu speech-evaluation SDK (not served): records through AudioRecord (or takes
// fed PCM), writes the recording the settings ask for, and answers in the SDK's result form.
// It does no speech recognition: the score comes from what it was given, the reference text and
// how long speech was heard (voiced 100 ms frames) against the time the text needs (400 ms a word).
package com.stkouyu;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.naman14.androidlame.AndroidLame;
import com.naman14.androidlame.LameBuilder;
import com.stkouyu.listener.OnInitEngineListener;
import com.stkouyu.listener.OnRecorderListener;
import com.stkouyu.setting.EngineSetting;
import com.stkouyu.setting.RecordSetting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.UUID;

/**
 * A process-wide singleton from getInstance keeps one engine setting and at most one Session;
 * initNativeEngine must come first, since startRecord otherwise answers onStartRecordFail with
 * error 60001. startRecord silently ends any earlier Session, then either starts a daemon thread
 * that reads 100 ms microphone frames paced to real time, or, for a stream setting, waits for
 * feed. Both paths pass audio to take, which keeps the whole recording, carries partial frames
 * over and counts voiced frames. stopRecord waits on another thread up to 2 s for the reader,
 * writes a wav or mp3 file and sends the score JSON. Every listener call is posted to the main
 * looper and is skipped once the listener is cleared.
 */
public class SkEgnManager {
    public static final int SAMPLE_RATE = 16000;
    private static final int FRAME_MS = 100;
    private static final int FRAME_BYTES = SAMPLE_RATE * 2 * FRAME_MS / 1000;
    /** RMS above which a frame counts as speech. */
    private static final double VOICE_RMS = 500;
    private static final int ERR_NOT_INIT = 60001;
    private static final int ERR_RECORDER = 60002;

    private static SkEgnManager sInstance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private EngineSetting setting;
    private volatile boolean inited;
    private String appKey;
    private String userId;
    private Session session;

    private SkEgnManager(Context context) {
    }

    public static synchronized SkEgnManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SkEgnManager(context);
        }
        return sInstance;
    }

    /** Succeeds when an app key and a secret key are given. */
    public void initNativeEngine(String appKey, String secretKey, String uid, EngineSetting setting) {
        this.setting = setting;
        this.appKey = appKey;
        this.userId = uid;
        final boolean ok = appKey != null && !appKey.isEmpty() && secretKey != null && !secretKey.isEmpty();
        inited = ok;
        main.post(() -> {
            OnInitEngineListener l = setting != null ? setting.getOnInitEngineListener() : null;
            if (l == null) {
                return;
            }
            l.onStartInitEngine();
            if (ok) {
                l.onInitEngineSuccess();
            } else {
                l.onInitEngineFailed("app key or secret key missing");
            }
        });
    }

    /** Starts a recording (or, with setIsStream(true), a session fed through feed). */
    public synchronized void startRecord(RecordSetting recordSetting, OnRecorderListener listener) {
        if (session != null) {
            session.listener = null;
            session.finish(false);
            session = null;
        }
        if (!inited) {
            final OnRecorderListener l = listener;
            main.post(() -> l.onStartRecordFail(error(ERR_NOT_INIT, "engine not initialised")));
            return;
        }
        session = new Session(recordSetting, listener);
        session.begin();
    }

    public synchronized void stopRecord() {
        if (session != null) {
            session.finish(true);
            session = null;
        }
    }

    /** Takes 16 kHz mono 16-bit PCM for a stream session. */
    public void feed(byte[] data) {
        Session s;
        synchronized (this) {
            s = session;
        }
        if (s != null && s.setting.isStream() && data != null) {
            s.take(data, data.length);
        }
    }

    /** Drops the recording's listener: no more callbacks reach it. */
    public synchronized void clearActivityListener() {
        if (session != null) {
            session.listener = null;
        }
    }

    public void clearInitListener() {
        if (setting != null) {
            setting.setOnInitEngineListener(null);
        }
    }

    /** Ends any recording without an answer and releases the engine. */
    public synchronized void recycle() {
        if (session != null) {
            session.listener = null;
            session.finish(false);
            session = null;
        }
        inited = false;
    }

    private static String error(int errId, String message) {
        try {
            return new JSONObject().put("errId", errId).put("error", message).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** One recording. */
    private final class Session {
        final RecordSetting setting;
        volatile OnRecorderListener listener;
        final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        final String tokenId = UUID.randomUUID().toString().replace("-", "");
        int voicedFrames;
        int frames;
        private byte[] pending = new byte[0];
        private Thread thread;
        private volatile boolean running;

        Session(RecordSetting setting, OnRecorderListener listener) {
            this.setting = setting;
            this.listener = listener;
        }

        void begin() {
            running = true;
            if (setting.isStream()) {
                main.post(() -> {
                    OnRecorderListener l = listener;
                    if (l != null) {
                        l.onStart();
                    }
                });
                return;
            }
            thread = new Thread(this::record, "skegn-record");
            thread.setDaemon(true);
            thread.start();
        }

        private void record() {
            AudioRecord recorder = null;
            try {
                int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(min, FRAME_BYTES * 2));
                if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new IllegalStateException("recorder not initialised");
                }
                recorder.startRecording();
            } catch (Throwable t) {
                running = false;
                if (recorder != null) {
                    recorder.release();
                }
                final String reason = error(ERR_RECORDER, "cannot record: " + t.getMessage());
                main.post(() -> {
                    OnRecorderListener l = listener;
                    if (l != null) {
                        l.onStartRecordFail(reason);
                    }
                });
                return;
            }
            main.post(() -> {
                OnRecorderListener l = listener;
                if (l != null) {
                    l.onStart();
                }
            });
            long start = SystemClock.elapsedRealtime();
            long count = 0;
            byte[] buf = new byte[FRAME_BYTES];
            try {
                while (running) {
                    int n = recorder.read(buf, 0, buf.length);
                    if (n < 0) {
                        break;
                    }
                    count++;
                    long wait = start + count * FRAME_MS - SystemClock.elapsedRealtime();
                    if (wait > 0) {
                        Thread.sleep(wait);
                    }
                    if (n > 0) {
                        take(buf, n);
                    }
                }
            } catch (InterruptedException ignore) {
            } finally {
                try {
                    recorder.stop();
                } catch (Throwable ignore) {
                }
                recorder.release();
            }
        }

        /** Keeps the audio and reports each whole frame's speech state and volume. */
        synchronized void take(byte[] data, int len) {
            if (!running) {
                return;
            }
            pcm.write(data, 0, len);
            byte[] all = new byte[pending.length + len];
            System.arraycopy(pending, 0, all, 0, pending.length);
            System.arraycopy(data, 0, all, pending.length, len);
            int off = 0;
            while (all.length - off >= FRAME_BYTES) {
                double rms = rms(all, off, FRAME_BYTES);
                off += FRAME_BYTES;
                frames++;
                final int vad = rms > VOICE_RMS ? 1 : 0;
                voicedFrames += vad;
                final int volume = (int) Math.min(100, rms * 100 / 8000);
                final long millis = (long) frames * FRAME_MS;
                main.post(() -> {
                    OnRecorderListener l = listener;
                    if (l != null) {
                        l.onRecording(vadOn() ? vad : 0, volume);
                        l.onTick(millis, millis / 1000.0);
                    }
                });
            }
            pending = new byte[all.length - off];
            System.arraycopy(all, off, pending, 0, pending.length);
        }

        /** Speech is reported when the engine or this recording has VAD on. */
        private boolean vadOn() {
            EngineSetting engine = SkEgnManager.this.setting;
            return setting.isVADEnabled() || (engine != null && engine.isVADEnabled());
        }

        /** Stops; with answer, writes the file and reports end and score. */
        void finish(final boolean answer) {
            running = false;
            final Thread t = thread;
            new Thread(() -> {
                if (t != null) {
                    try {
                        t.join(2000);
                    } catch (InterruptedException ignore) {
                    }
                }
                if (!answer) {
                    return;
                }
                byte[] audio;
                synchronized (Session.this) {
                    audio = pcm.toByteArray();
                }
                String file = write(audio);
                final String score = score(audio.length, file);
                main.post(() -> {
                    OnRecorderListener l = listener;
                    if (l != null) {
                        l.onRecordEnd();
                        l.onScore(score);
                    }
                });
            }, "skegn-finish").start();
        }

        /** Writes the recording where the settings say (mp3 or wav); returns its path or null. */
        private String write(byte[] audio) {
            if (setting.getRecordFilePath() == null || setting.getRecordName() == null) {
                return null;
            }
            File file = new File(setting.getRecordFilePath(), setting.getRecordName());
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(file)) {
                if ("mp3".equalsIgnoreCase(setting.getAudioType())) {
                    AndroidLame lame = new LameBuilder().setInSampleRate(SAMPLE_RATE).setOutChannels(1)
                            .setOutBitrate(32).setOutSampleRate(SAMPLE_RATE).build();
                    short[] samples = new short[audio.length / 2];
                    ByteBuffer.wrap(audio).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
                    byte[] mp3 = new byte[7200 + samples.length * 2];
                    int n = lame.encode(samples, samples, samples.length, mp3);
                    if (n > 0) {
                        out.write(mp3, 0, n);
                    }
                    n = lame.flush(mp3);
                    if (n > 0) {
                        out.write(mp3, 0, n);
                    }
                    lame.close();
                } else {
                    ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
                    h.put("RIFF".getBytes()).putInt(36 + audio.length).put("WAVE".getBytes());
                    h.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
                    h.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
                    h.put("data".getBytes()).putInt(audio.length);
                    out.write(h.array());
                    out.write(audio);
                }
                return file.getPath();
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }

        /** The result JSON: scores from speech heard against the time the reference text needs. */
        private String score(int audioBytes, String file) {
            String refText = setting.getRefText() != null ? setting.getRefText().trim() : "";
            String[] words = refText.isEmpty() ? new String[0] : refText.split("\\s+");
            double expectedMs = Math.max(600, words.length * 400.0);
            double speechMs = voicedFrames * (double) FRAME_MS;
            double ratio = Math.min(1.0, speechMs / expectedMs);
            int overall = (int) Math.round(100 * ratio);
            try {
                JSONArray wordList = new JSONArray();
                for (String w : words) {
                    wordList.put(new JSONObject().put("word", w)
                            .put("scores", new JSONObject().put("overall", overall)));
                }
                JSONObject result = new JSONObject()
                        .put("overall", overall)
                        .put("pronunciation", overall)
                        .put("fluency", overall)
                        .put("integrity", overall)
                        .put("duration", String.format(Locale.US, "%.2f", audioBytes / (SAMPLE_RATE * 2.0)))
                        .put("words", wordList);
                JSONObject request = new JSONObject()
                        .put("coreType", setting.getCoreType())
                        .put("refText", refText);
                JSONObject params = new JSONObject()
                        .put("app", new JSONObject().put("applicationId", appKey).put("userId", userId))
                        .put("audio", new JSONObject().put("audioType", setting.getAudioType())
                                .put("sampleRate", SAMPLE_RATE).put("channel", 1))
                        .put("request", request);
                JSONObject root = new JSONObject()
                        .put("tokenId", tokenId)
                        .put("recordId", tokenId)
                        .put("refText", refText)
                        .put("eof", 1)
                        .put("params", params)
                        .put("result", result);
                if (file != null) {
                    root.put("audioPath", file);
                }
                return root.toString();
            } catch (JSONException e) {
                return error(ERR_RECORDER, e.getMessage());
            }
        }
    }

    private static double rms(byte[] b, int off, int len) {
        long sum = 0;
        int n = 0;
        for (int i = off; i + 1 < off + len; i += 2) {
            int s = (short) ((b[i] & 0xff) | (b[i + 1] << 8));
            sum += (long) s * s;
            n++;
        }
        return n == 0 ? 0 : Math.sqrt(sum / (double) n);
    }
}
