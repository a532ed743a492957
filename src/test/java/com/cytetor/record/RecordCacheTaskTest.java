/*
 * Creates recordings in the video cache through RecordFiles and starts the app and server with
 * ImRun, with a signed-in user. It then advances the main looper by 40 s and checks which files
 * remain and what the studentvideo report log holds. cached() makes the three cases: a closed
 * recording with a duration, one with 0 s, and one left under its temp name.
 */
package com.cytetor.record;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cytetor.quavovo.AppRun;
import com.quavovo.stubserver.StubServer;
import com.quavovo.tim.ImRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Recordings left in the video cache: 40 s after the home screen starts, each one whose name the
 * parser reads is uploaded and reported (then removed), one recorded for 0 s is removed, and one
 * whose name the parser refuses (a recording never closed) is left alone.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordCacheTaskTest {
    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Writes a temp file. A negative seconds keeps the temp name, as for a recording never closed;
     * otherwise the file is renamed with its duration. cached("L1", 95) gives a name whose report
     * shows time_length "95".
     */
    private static String cached(String lesson, long seconds) throws Exception {
        // The user ids and start time are fixed, so the three names differ only by lesson.
        RecordFiles files = new RecordFiles("9", "10001", lesson, 1700000000L);
        File tmp = new File(files.tmpFile());
        // The cache directory may not exist yet in a fresh run.
        tmp.getParentFile().mkdirs();
        Files.write(tmp.toPath(), ("video of " + lesson).getBytes(StandardCharsets.UTF_8));
        return seconds < 0 ? files.tmpFile() : files.renameRecordFile(seconds);
    }

    @Test
    public void cachedRecordingsAreSentAfterHomeStarts() throws Exception {
        File dir = ImRun.startAppAndServer();
        ImRun.loginA();
        String done = cached("L1", 95);
        String empty = cached("L2", 0);
        String open = cached("L3", -1);
        // Confirms before the task runs that the parser refuses the open file, so its survival is
        // not a failed upload.
        assertNull(RecordFiles.parseFileNameParameter(open));
        // Runs the main looper's work due within 40 s, which includes the delayed cache task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        // The upload runs off the main thread; removal of the done file marks its end.
        assertTrue(AppRun.waitFor(20000, () -> !new File(done).exists()));
        assertFalse(new File(empty).exists());
        assertTrue(new File(open).exists());
        String name = new File(done).getName();
        String reports = new String(Files.readAllBytes(new File(dir, "logs/studentvideo.jsonl").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(reports.contains(name));
        assertTrue(reports.contains("\"time_length\":\"95\""));
        assertTrue(reports.contains("\"stored\":true"));
    }
}
