/*
 * Tests the analytics path end to end under Robolectric, with the stub server's events.jsonl log
 * showing what reached the server. Each test gets a fresh stub data folder, accepts the terms and
 * resets appInit so the launch runs initialisation again. The first test checks that an error
 * event is delivered at once and that its stored row is then deleted. The second checks that a
 * push with no server leaves the row in VEventTable, and that the scheduled ALSJobService job
 * later delivers it once the server is up.
 */
package com.quavovo.analytics;

import static org.junit.Assert.*;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.cytetor.quavovo.AppRun;
import com.quavovo.analytics.dao.VEventTable;
import com.quavovo.analytics.service.ALSJobService;
import com.quavovo.auth.logger.LogEventCompat;
import com.quavovo.bean.logger.LogEventBody;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.stubserver.StubServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * A new temporary folder per test, so logs left by earlier tests can never match an event id.
     */
    private File data;

    @Before
    public void setUp() throws Exception {
        data = Files.createTempDirectory("stub").toFile();
        Lite.appInterface.acceptTermsOfService();
        AppConf.appInit = false; // a new process: InitTask runs again
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Scans every logged event line by line for a matching id; an empty log returns false.
     */
    private static boolean received(StubServer server, String id) {
        JSONArray events = server.logs("events.jsonl");
        for (int i = 0; i < events.size(); i++) {
            if (id.equals(events.getJSONObject(i).getString("id"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void errorIsStoredAndSentAtOnce() throws Exception {
        StubServer server = StubServer.start(data);
        // Waits up to 10 s for the activity the launch starts next before any event is reported.
        AppRun.nextStarted(AppRun.launch().get(), 10000);
        LogEventBody event = LogEventCompat.buildError("stubtest", "broken");
        ALSCompat.reportEvent(event);
        assertTrue(AppRun.waitFor(20000, () -> received(server, event.getId())));
        // hasItem is negative once the row is gone, so a delivered event is deleted rather than
        // kept.
        assertTrue(AppRun.waitFor(10000, () -> VEventTable.getInstance().hasItem(event.getId()) < 0));
    }

    @Test
    public void failedPushKeepsTheEventForTheBackgroundJob() throws Exception {
        // home in front: the job sends only while the app is not in the background
        AppRun.start(AppRun.nextStarted(AppRun.launch().get(), 10000));
        LogEventBody event = LogEventCompat.buildLogger("stubtest", "later", null);
        ALSCompat.reportEvent(event);
        // no server: the push fails and the stored row stays
        assertFalse(((AnalyticsImpl) Analytics.getInstance()).pushEvent());
        assertTrue(VEventTable.getInstance().hasItem(event.getId()) >= 0);

        JobScheduler scheduler = (JobScheduler) Lite.getContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Takes the first pending job, which the failed push is expected to have scheduled; the
        // assertion below checks that its service is ALSJobService.
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(ALSJobService.class.getName(), job.getService().getClassName());
        StubServer server = StubServer.start(data);
        // each run of the job sends one batch, oldest rows first: run it as the system would, again
        ALSJobService service = Robolectric.buildService(ALSJobService.class).create().get();
        // Holds the time of the next allowed job run in an array so the lambda can update it;
        // starting at 0 makes the first poll run the job at once, then at most once every 3 s.
        final long[] next = {0};
        assertTrue(AppRun.waitFor(60000, () -> {
            if (System.currentTimeMillis() > next[0]) {
                next[0] = System.currentTimeMillis() + 3000;
                // The job is started by hand with null parameters, once per interval, as the
                // system would on each scheduled run.
                service.onStartJob(null);
            }
            return received(server, event.getId());
        }));
        assertTrue(AppRun.waitFor(10000, () -> VEventTable.getInstance().hasItem(event.getId()) < 0));
    }
}
