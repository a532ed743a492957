/*
 * Drives the upload queue end to end under Robolectric. Each case starts the app with StubServer
 * and signs in account A, then writes seeded random bytes where an AIRecordFiles task expects its
 * file. It then watches the FileRecordBean that UpLoadManager lists for that lesson. Success is
 * read from three places: the bean's state, the bucket copy compared byte for byte, and the record
 * service's log under the directory startAppAndServer returns. The cases cover a plain upload, a
 * retry after the server was down, deleting a running task, and logout emptying the queue.
 */
package com.norbevio.lib_upload_file;

import static org.junit.Assert.*;

import com.cytetor.quavovo.AppRun;
import com.norbevio.lib_upload_file.bean.FileInfo;
import com.norbevio.lib_upload_file.bean.FileRecordBean;
import com.norbevio.lib_upload_file.db.FileDBKit;
import com.norbevio.lib_upload_file.record.AIRecordFiles;
import com.quavovo.auth.AccountCompat;
import com.quavovo.stubserver.StubServer;
import com.quavovo.tim.ImRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The upload queue from the app's start: a signed-in account's recordings go to the stand-in
 * server's bucket with the token it issues, and are reported to its record service.
 */
@RunWith(RobolectricTestRunner.class)
public class UpLoadManagerTest {
    /**
     * Directory returned by startAppAndServer; reports() reads the record log under it, and the
     * retry case restarts the server on it.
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

    /** A recording of the given size, handed to the queue as the lesson's end hands it. */
    public static FileRecordBean record(String lesson, int size) throws Exception {
        // The timestamp is in seconds, and the data is written to getRealFileName before
        // createTask runs, so the task finds its file in place.
        AIRecordFiles files = new AIRecordFiles("9", AccountCompat.getAccountUid(), lesson,
                System.currentTimeMillis() / 1000);
        byte[] data = new byte[size];
        // Seed 1 gives the same bytes on every run for a given size.
        new Random(1).nextBytes(data);
        File f = new File(files.getRealFileName());
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        files.createTask(60);
        // Relies on createTask having listed the lesson's group by the time it returns; otherwise
        // group returns null and this line throws NullPointerException.
        return group(lesson).fileRecordBeans.get(0);
    }

    /**
     * Linear search by lessonName, where the first match wins; null means the lesson is not
     * queued, which the delete and logout cases assert.
     */
    static FileInfo group(String lesson) {
        for (FileInfo g : UpLoadManager.getInstance().getGroupList()) {
            if (lesson.equals(g.lessonName)) {
                return g;
            }
        }
        return null;
    }

    public static String reports(File dir) throws Exception {
        File f = new File(dir, "logs/studentvideo.jsonl");
        // An absent log yields an empty string, so the contains checks fail instead of throwing.
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    static boolean uploaded(FileRecordBean r) throws Exception {
        // True only when the bucket holds a file under uploadKey with exactly the local file's
        // bytes.
        File stored = StubServer.get().bucketFile(r.uploadKey);
        return stored.isFile() && Arrays.equals(Files.readAllBytes(stored.toPath()),
                Files.readAllBytes(new File(r.realFilePath).toPath()));
    }

    @Test
    public void queuedFileIsUploadedAndReported() throws Exception {
        // 300 * 1024 is 307200 bytes; state 0 is the state the case waits for before checking the
        // bucket and the log.
        FileRecordBean r = record("L1", 300 * 1024);
        assertTrue(AppRun.waitFor(20000, () -> r.state == 0));
        assertTrue(uploaded(r));
        assertTrue(reports(dir).contains("\"filename\":\"" + r.uploadKey + "\""));
        assertTrue(reports(dir).contains("\"stored\":true"));
    }

    @Test
    public void failedUploadIsRetried() throws Exception {
        // Stopping the server before the task exists makes the first attempt fail, which leaves
        // the bean at state -2.
        StubServer.stop();
        FileRecordBean r = record("L2", 1024);
        assertTrue(AppRun.waitFor(20000, () -> r.state == -2));
        assertEquals(R.string.upload_file_error_none, r.fileError);
        // Restarting on the same directory keeps earlier bucket and log files; the group is then
        // handed to aCertainWaitingTasks, and the same bean object must reach 0.
        StubServer.start(dir);
        UpLoadManager.getInstance().aCertainWaitingTasks(group("L2"));
        assertTrue(AppRun.waitFor(20000, () -> r.state == 0));
        assertTrue(uploaded(r));
    }

    @Test
    public void deletingRunningTaskDropsItsFileAndRow() throws Exception {
        FileRecordBean r = record("L3", 1024);
        FileInfo g = group("L3");
        // The upload runs on its own threads; its answer waits for the main thread, which is held
        // until the bucket has the file: the task is still running when it is deleted.
        File stored = StubServer.get().bucketFile(r.uploadKey);
        // Polls at most 400 times at 50 ms, about 20 s.
        for (int i = 0; i < 400 && !stored.isFile(); i++) {
            Thread.sleep(50);
        }
        assertTrue(stored.isFile());
        // A nonzero state here means deleteTasks meets a task still in flight.
        assertNotEquals(0, r.state);
        UpLoadManager.getInstance().deleteTasks(g);
        // deleteTasks removes the local file and the group before it returns.
        assertFalse(new File(r.realFilePath).exists());
        assertNull(group("L3"));
        // The condition never holds, so this only lets 3 s pass; the check after it shows the
        // upload's late answer does not bring the group back.
        AppRun.waitFor(3000, () -> false);
        assertNull(group("L3"));
        // The table is read as well, so the row is gone and not only the in-memory group.
        List<FileRecordBean> rows = new ArrayList<>();
        FileDBKit.loadData(rows);
        for (FileRecordBean row : rows) {
            assertNotEquals("L3", row.lessonId);
        }
    }

    @Test
    public void logoutStopsTheQueue() throws Exception {
        record("L4", 1024);
        ImRun.logout();
        // Logout clears the list at once.
        assertTrue(UpLoadManager.getInstance().getGroupList().isEmpty());
        // A task created after logout, for uid "10001" and lesson L5, must be neither queued nor
        // reported, even after a 3 s wait.
        AIRecordFiles later = new AIRecordFiles("9", "10001", "L5", System.currentTimeMillis() / 1000);
        Files.write(new File(later.getRealFileName()).toPath(), new byte[10]);
        later.createTask(5);
        AppRun.waitFor(3000, () -> false);
        assertTrue(UpLoadManager.getInstance().getGroupList().isEmpty());
        assertFalse(reports(dir).contains("_L5_"));
    }
}
