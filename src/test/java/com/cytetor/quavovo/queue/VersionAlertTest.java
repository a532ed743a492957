/*
 * Runs VersionAlert in a DialogListManager queue against a stub server whose version.json the test
 * rewrites between checks. offer() writes the versionCode and check() runs a fresh alert on a host
 * activity. The test waits until the config sync has fetched the server's key before checking. An
 * equal version must show nothing; a higher one shows a prompt whose button opens the download
 * url.
 */
package com.cytetor.quavovo.queue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.cytetor.quavovo.AppRun;
import com.cytetor.quavovo.activitys.AboutActivity;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.app.dialog.DialogListManager;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.conf.ConfigManager;
import com.quavovo.stubserver.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The queued version check against the server. */
@RunWith(RobolectricTestRunner.class)
public class VersionAlertTest {
    /**
     * Set by the test before offer() is called; offer() writes into the directory the server
     * serves.
     */
    private File dir;

    @After
    public void stopServer() {
        StubServer.stop();
    }

    private void offer(int versionCode) throws Exception {
        // update_log becomes the prompt's content text.
        Files.write(new File(dir, "version.json").toPath(), ("{\"versionCode\":" + versionCode
                + ",\"new_version\":\"1.1.0\",\"file_url\":\"https://updates.example/quavovo-1.1.0.apk\""
                + ",\"update_log\":\"Faster lessons\"}").getBytes(StandardCharsets.UTF_8));
    }

    /** Runs one version check in a prompt queue on the activity, as the start-up screens do. */
    private static VersionAlert check(Activity host) {
        VersionAlert alert = new VersionAlert(host);
        DialogListManager queue = new DialogListManager();
        // The queue is resumed before startTask, as in the start-up screens.
        queue.resume();
        queue.addTask(alert);
        queue.startTask();
        // isWait turns false once the alert has finished its check.
        assertTrue(AppRun.waitFor(10000, () -> !alert.isWait()));
        // The condition is never true; this gives the dialog 500 ms to appear after the check.
        AppRun.waitFor(500, () -> false);
        return alert;
    }

    @Test
    public void sameVersionIsNotOfferedNewerOneIs() throws Exception {
        dir = Files.createTempDirectory("stub").toFile();
        StubServer server = StubServer.start(dir);
        // Starts the config sync, whose key the following wait confirms.
        ConfigManager.getInstance().startAsyn();
        assertTrue(AppRun.waitFor(10000, () -> server.getConfig("app.conf.key").equals(ApolloCompat.getTokenKey())));
        Activity host = Robolectric.buildActivity(AboutActivity.class, new Intent()).setup().get();

        // The same version code as the app must not produce a prompt.
        offer(AppConf.vCode);
        check(host);
        assertNull(ShadowDialog.getLatestDialog());

        // One above the app's code; the title formats the offered version as "New version 1.1.0".
        offer(AppConf.vCode + 1);
        check(host);
        assertTrue(AppRun.waitFor(10000, () -> ShadowDialog.getLatestDialog() != null));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("New version 1.1.0",
                ((TextView) prompt.findViewById(com.quavovo.dialog.R.id.dialog_title)).getText().toString());
        assertEquals("Faster lessons",
                ((TextView) prompt.findViewById(com.quavovo.dialog.R.id.dialog_content)).getText().toString());
        // In this prompt it is the negative button that starts the download view for file_url.
        prompt.findViewById(com.quavovo.dialog.R.id.dialog_negative).performClick();
        Intent update = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://updates.example/quavovo-1.1.0.apk", update.getDataString());
        // asked once a process
        assertFalse(Lite.appConf.getRawValue("checkVersion", true));
    }
}
