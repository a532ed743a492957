/*
 * Starts the app through AppRun.launch with the terms accepted and AppConf.appInit reset, then
 * writes a log file into the log directory. It asks LogFileClient to upload, and checks that the
 * file lands in the stub bucket under its key, is removed locally, and is reported once in putlog.
 */
package com.cytetor.rtc.logger;

import static org.junit.Assert.*;

import com.cytetor.quavovo.AppRun;
import com.quavovo.auth.logger.LogFileClient;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.util.storage.StorageType;
import com.quavovo.framework.util.storage.StorageUtil;
import com.quavovo.stubserver.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogClientImplTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void closedLogFileGoesToTheBucketAndIsReported() throws Exception {
        StubServer server = StubServer.start(Files.createTempDirectory("stub").toFile());
        Lite.appInterface.acceptTermsOfService();
        AppConf.appInit = false; // a new process: InitTask runs again
        // Follows the launch to the next started screen, so start-up init has run before the
        // upload.
        AppRun.nextStarted(AppRun.launch().get(), 10000);
        File log = new File(StorageUtil.getDirectoryByDirType(StorageType.TYPE_LOG), "app_logger_old.log");
        Files.write(log.toPath(), "yesterday".getBytes(StandardCharsets.UTF_8));

        // The upload is asynchronous; the waits below give it up to 20000 ms.
        LogFileClient.getInstance().updateAsync();
        // The bucket key includes the unknown segment this run produces.
        File kept = server.bucketFile("android/quavovo/unknown/app_logger_old.log");
        // Both must hold: the copy is in the bucket and the local file has been deleted.
        assertTrue(AppRun.waitFor(20000, () -> kept.isFile() && !log.exists()));
        assertEquals("yesterday", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
        assertTrue(AppRun.waitFor(10000, () -> server.logs("putlog.jsonl").size() == 1));
        assertEquals("android/quavovo/unknown/app_logger_old.log", server.logs("putlog.jsonl").getJSONObject(0).getString("key"));
    }
}
