/*
 * Starts the pad launchers from intents as the system would and follows each to the hybrid page it
 * opens. On the first page, the permission dialog leads to a runtime request for three
 * permissions. answer() stands in for the system's reply, and the dialogs that follow are read
 * from ShadowDialog in order. A granted set leads on to the battery, overlay and version prompts.
 * A denial leads to a re-ask, and a second denial to the app's settings screen. Each test starts
 * with the stored key-values cleared and ends by waiting for config sync before the stub server
 * stops.
 */
package com.cytetor.quavovo.login.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cytetor.quavovo.AppRun;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.StudyDeviceApp;
import com.cytetor.quavovo.queue.BatteryAlert;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.app.dialog.DialogListManager;
import com.quavovo.framework.cache.Keys;
import com.quavovo.framework.dao.KeyValueTable;

import drl.arch.hybrid.ui.HybridHorizontalActivity;
import drl.arch.hybrid.ui.HybridHorizontalMiniActivity;
import drl.arch.hybrid.ui.HybridWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.quavovo.stubserver.StubServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** The study-device launchers, as the system starts them, and the permission flow they open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StudyDeviceApp.class)
public class PadLandscapeActivityTest {
    /**
     * Short aliases, so a call such as answer(G, G, D) reads as one result per requested
     * permission, in request order.
     */
    private static final int G = PackageManager.PERMISSION_GRANTED;
    private static final int D = PackageManager.PERMISSION_DENIED;

    /**
     * Set by permissionDialog. answer() and the string lookups depend on it, so it must be called
     * first in each test.
     */
    private Activity page;

    /** A fresh install: no answer kept from an earlier run. */
    @Before
    public void freshInstall() {
        KeyValueTable.getInstance().deleteLikeItem("");
    }

    /** Starts the launcher with the intent, follows it to the page it opens and returns that. */
    private Intent launch(Class<? extends PadLandscapeActivity> launcher, Intent intent) {
        // setup() takes the launcher through create, start and resume, where it starts its target
        // page.
        ActivityController<? extends PadLandscapeActivity> pad = Robolectric.buildActivity(launcher, intent).setup();
        Intent next = AppRun.nextStarted(pad.get(), 10000);
        assertNotNull(next);
        // The launcher only forwards. It must be finishing once it has started the page.
        assertTrue(pad.get().isFinishing());
        // Tearing the launcher down lets one test launch several in turn without earlier instances
        // staying alive.
        pad.pause().stop().destroy();
        return next;
    }

    /** Opens the page and waits (3 s on the app's clock) for the permission dialog on it. */
    private Dialog permissionDialog(Intent next) throws Exception {
        page = AppRun.start(next).get();
        // Waits for any dialog at all, so a test that already showed a dialog on an earlier page
        // could match it. Each test calls this only once.
        assertTrue(AppRun.waitFor(10000, () -> ShadowDialog.getLatestDialog() != null));
        return ShadowDialog.getLatestDialog();
    }

    /** The system's answer to the last request, as it reaches the page. */
    private String[] answer(int... results) {
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        for (int i = 0; i < results.length; i++) {
            // Only granted entries are recorded on the shadow application, so later permission
            // checks on the page see exactly those as held and the denied ones as missing.
            if (results[i] == G) {
                shadowOf(page.getApplication()).grantPermissions(request.requestedPermissions[i]);
            }
        }
        // The arrays are passed with the request's own code, so the page matches the reply to the
        // request it made. A results array longer than the request would overrun
        // requestedPermissions in the loop above.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return request.requestedPermissions;
    }

    private static String text(Dialog dialog) {
        // Reads the content view of the app's dialog layout. It fails with an exception on a
        // dialog that lacks that view, such as the AlertDialog used for the re-ask.
        return ((TextView) dialog.findViewById(com.quavovo.dialog.R.id.dialog_content)).getText().toString();
    }

    /** The positive button, as a person presses it (the dialog answers through the looper). */
    private static void click(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog waitForDialog(Dialog after) {
        // The new dialog is found by reference: it must be a different object from the previous
        // one and already showing. A dialog that is reused and shown again would not count.
        assertTrue(AppRun.waitFor(10000, () -> ShadowDialog.getLatestDialog() != after
                && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    @After
    public void stopServer() throws Exception {
        // the next method's version check is signed with the key of its own start's config sync
        assertTrue(AppRun.waitForConfigSync());
        StubServer.stop();
    }

    @Test
    public void startOpensLoginPageThenPermissionsThenPrompts() throws Exception {
        File dir = Files.createTempDirectory("stub").toFile();
        // versionCode is one above the installed AppConf.vCode, so the app sees "1.1.0" as newer
        // and its version prompt appears last in the queue.
        Files.write(new File(dir, "version.json").toPath(), ("{\"versionCode\":" + (AppConf.vCode + 1)
                + ",\"new_version\":\"1.1.0\",\"file_url\":\"https://updates.example/quavovo-1.1.0.apk\"}")
                .getBytes(StandardCharsets.UTF_8));
        StubServer.start(dir);
        // A bare ACTION_MAIN intent, as from the home screen, opens the password page in the
        // landscape hybrid activity.
        Intent next = launch(PadLandscapeActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(HybridHorizontalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("#/LearningMachinePassword", next.getStringExtra(Keys.KEY_H5_PARAMETER));

        Dialog ask = permissionDialog(next);
        // The request starts only when the dialog's button is pressed. The requested list shows
        // its order: audio, storage, camera.
        ask.findViewById(com.flyco.tablayout.R.id.goto_settings).performClick();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA), Arrays.asList(answer(G, G, G)));

        // All granted: the prompt queue runs; battery, then overlay.
        Dialog battery = waitForDialog(ask);
        assertEquals(page.getString(R.string.battery_open_settings), text(battery));
        battery.findViewById(com.quavovo.dialog.R.id.dialog_positive).performClick();
        Dialog overlay = waitForDialog(battery);
        assertEquals(page.getString(R.string.overlay_open_settings), text(overlay));
        overlay.findViewById(com.quavovo.dialog.R.id.dialog_positive).performClick();
        // The version prompt follows the overlay one, which confirms the stub server's
        // version.json was fetched.
        Dialog version = waitForDialog(overlay);
        assertEquals(page.getString(R.string.version_new_title, "1.1.0"),
                ((TextView) version.findViewById(com.quavovo.dialog.R.id.dialog_title)).getText().toString());
        version.findViewById(com.quavovo.dialog.R.id.dialog_positive).performClick();

        // A prompt already answered is not shown again.
        DialogListManager queue = new DialogListManager();
        queue.resume();
        queue.addTask(new BatteryAlert(page));
        queue.startTask();
        // A predicate that never holds turns waitFor into a 2-second wait. Its false result is
        // ignored.
        AppRun.waitFor(2000, () -> false);
        // The latest dialog is still the version prompt, so the battery alert, already answered in
        // this run, showed nothing.
        assertSame(version, ShadowDialog.getLatestDialog());
    }

    @Test
    public void launchersOpenTheRequestedPageInTheirActivity() throws Exception {
        Intent intent = new Intent()
                .putExtra(Keys.KEY_H5_APPID, "10000100").putExtra(Keys.KEY_SIGN_IN, "false")
                .putExtra(Keys.KEY_H5_INDEX, "index.html").putExtra(Keys.KEY_H5_PATH, "course")
                .putExtra(Keys.KEY_H5_PARAMETER, "#/list").putExtra(Keys.KEY_URL, "https://h5.portal.example/course/")
                .putExtra(Keys.KEY_TITLE, "Course").putExtra(Keys.KEY_ANIM, "none")
                .putExtra(Keys.KEY_STATUS_BAR_COLOR, "#000000").putExtra(Keys.KEY_TITLE_BAR_COLOR, "#ffffff");
        // Every boolean-like flag is passed as the string "true" rather than a boolean extra.
        for (String flag : new String[]{Keys.KEY_SWIPE_BACK, Keys.KEY_DISABLE_BACK, Keys.KEY_HIDE_TITLEBAR,
                Keys.KEY_CAN_GOBACK, Keys.KEY_ENABLE_SCREEN, Keys.KEY_FULLSCREEN}) {
            intent.putExtra(flag, "true");
        }
        Intent next = launch(PadLandscapeActivity.class, intent);
        assertEquals(HybridHorizontalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("#/list", next.getStringExtra(Keys.KEY_H5_PARAMETER));
        // The launcher passes the page on a boolean back flag, built from the string extras above.
        assertTrue(next.getBooleanExtra(Keys.KEY_PAGE_BACK, false));
        assertEquals("landscape", Lite.kvCache.read(Keys.KEY_H5_SCREEN));

        // The same intent is reused for each launcher, so only the launcher class differs between
        // these three checks.
        next = launch(PadLandscapeMiniActivity.class, intent);
        assertEquals(HybridHorizontalMiniActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("mini", Lite.kvCache.read(Keys.KEY_H5_LANDSCAPE_TYPE));

        // The portrait launcher opens the plain web activity and passes the URL through unchanged.
        next = launch(PadPortraitActivity.class, intent);
        assertEquals(HybridWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://h5.portal.example/course/", next.getStringExtra(Keys.KEY_URL));

        // An app id and address alone: the page still opens, the flags and colours left out.
        next = launch(PadLandscapeActivity.class, new Intent().putExtra(Keys.KEY_H5_APPID, "10000100")
                .putExtra(Keys.KEY_URL, "https://h5.portal.example/course/"));
        assertEquals("https://h5.portal.example/course/", next.getStringExtra(Keys.KEY_URL));
        assertFalse(next.hasExtra(Keys.KEY_STATUS_BAR_COLOR));
    }

    @Test
    public void deniedOnceIsAskedAgain() throws Exception {
        Dialog ask = permissionDialog(launch(PadLandscapeActivity.class, new Intent()));
        ask.findViewById(com.flyco.tablayout.R.id.goto_settings).performClick();
        // Only the camera is denied. Audio and storage are granted on the shadow application, so
        // the re-ask asks for the camera alone.
        answer(G, G, D);
        AlertDialog again = (AlertDialog) waitForDialog(ask);
        // The re-ask title is built from the permission_title format with the camera's display
        // name.
        assertEquals(page.getString(R.string.permission_title, page.getString(R.string.permission_camera)),
                ((TextView) again.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        click(again);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(answer(G)));
        Dialog battery = waitForDialog(again);
        assertEquals(page.getString(R.string.battery_open_settings), text(battery));
    }

    @Test
    public void deniedTwiceOffersSettings() throws Exception {
        Dialog ask = permissionDialog(launch(PadLandscapeActivity.class, new Intent()));
        ask.findViewById(com.flyco.tablayout.R.id.goto_settings).performClick();
        answer(G, G, D);
        AlertDialog again = (AlertDialog) waitForDialog(ask);
        click(again);
        // The second denial stores the permission's name under its own key, which is the evidence
        // the app uses to tell a repeat denial from a first one.
        answer(D);
        assertEquals(Manifest.permission.CAMERA, Lite.kvCache.read(Manifest.permission.CAMERA));
        AlertDialog settings = (AlertDialog) waitForDialog(again);
        click(settings);
        Intent open;
        // Other started activities are skipped until the settings intent appears. If it never
        // does, the queue runs dry, getNextStartedActivity returns null and the loop ends with an
        // exception.
        do {
            open = shadowOf(page).getNextStartedActivity();
        } while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(open.getAction()));
        assertEquals("package:" + page.getPackageName(), open.getDataString());
    }
}
