/*
 * Signs in through ImRun and queues a recording large enough for six parts. The test holds the
 * stub server's lock so that parts are not acknowledged, pauses the task, then resumes it by
 * group. It checks that all six parts are logged, each part number exactly once.
 */
package com.norbevio.lib_upload_file;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cytetor.quavovo.AppRun;
import com.norbevio.lib_upload_file.bean.FileRecordBean;
import com.quavovo.stubserver.StubServer;
import com.quavovo.tim.ImRun;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A resumable upload in its own JVM: the queue keeps its state in statics, and tasks of other tests
 * must not upload beside it.
 */
@RunWith(RobolectricTestRunner.class)
public class ResumableUploadTest {
    /**
     * The stub server's data directory from startAppAndServer; uploaded parts appear under its
     * uploads folder.
     */
    File dir;

    @Before
    public void setUp() throws Exception {
        dir = ImRun.startAppAndServer();
        ImRun.loginA();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** A recording of six blocks paused after its first parts sends only the others when resumed. */
    @Test
    public void pausedUploadResumesWithTheRemainingParts() throws Exception {
        StubServer server = StubServer.get();
        File uploads = new File(dir, "uploads");
        // 5 × 4 MiB + 1000 = 20,972,520 bytes: five full 4 MiB parts and a sixth of 1000 bytes.
        FileRecordBean r = UpLoadManagerTest.record("L6", 5 * (4 << 20) + 1000);
        // One 20 s deadline is shared by both waiting loops.
        long end = System.currentTimeMillis() + 20000;
        // The main looper is idled until the uploads folder has an entry, showing the upload has
        // begun.
        while (!(uploads.list() != null && uploads.list().length > 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The only entry is this upload's folder of parts.
        File parts = uploads.listFiles()[0];
        // The server logs a part it has kept under its lock: held here, the first parts stay
        // unanswered until the task is paused.
        synchronized (server) {
            // Waits until at least two parts have reached the disk before pausing.
            while (parts.list().length < 2 && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
            // Paused while the lock is held, so fewer than six parts can be answered.
            UpLoadManager.getInstance().pauseTask();
        }
        // The condition is never true; this lets the pause settle for 3000 ms before counting.
        AppRun.waitFor(3000, () -> false);
        int first = server.logs("parts.jsonl").size();
        // Between one and five parts are logged, so the upload is really partial.
        assertTrue(first >= 1 && first < 6);
        assertFalse(UpLoadManagerTest.uploaded(r));

        // Resumes the waiting tasks of the L6 group.
        UpLoadManager.getInstance().aCertainWaitingTasks(UpLoadManagerTest.group("L6"));
        // State 0 marks the record as finished.
        assertTrue(AppRun.waitFor(20000, () -> r.state == 0));
        assertTrue(UpLoadManagerTest.uploaded(r));
        Set<Integer> numbers = new HashSet<>();
        for (Object part : server.logs("parts.jsonl")) {
            numbers.add(((com.alibaba.fastjson.JSONObject) part).getInteger("partNumber"));
        }
        assertEquals(6, server.logs("parts.jsonl").size());
        // Six log lines with six distinct part numbers show that no part was sent twice after the
        // resume.
        assertEquals(6, numbers.size());
    }
}
