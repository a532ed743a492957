/*
 * Drives the app-wide broadcast actions from CoreAction against two live screens: a home screen
 * started through AppRun and an AboutActivity built directly. Every test gets the same pair from
 * open(), and release() lets AppRun end the run afterwards. The exit test checks that closing
 * screens alone records no exit code in AppRun.exits, then turns on AppRun.trapExit() before the
 * close-app action and looks for code 0.
 */
package com.cytetor.quavovo.appbuilder;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.cytetor.quavovo.AppRun;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.activitys.AboutActivity;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.action.CoreAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {
    /**
     * Opened from the home intent, so it goes through whatever routing AppRun.start applies.
     */
    private Activity home;
    private Activity about;

    @Before
    public void open() throws Exception {
        Lite.appInterface.acceptTermsOfService();
        // get() returns the activity AppRun started; the exit test asserts that it is finishing.
        home = AppRun.start(new Intent("com.quavovo.main.home")).get();
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @After
    public void release() {
        AppRun.releaseExit();
    }

    @Test
    public void logoutFinishesAnOpenScreen() {
        CoreAction.sendLogoutAction();
        // Logout takes effect off the calling thread here, so the test polls for up to 3000 ms
        // instead of asserting at once.
        assertTrue(AppRun.waitFor(3000, () -> about.isFinishing()));
    }

    @Test
    public void exitClosesEveryScreenAndCloseAppAlsoEndsTheProcess() {
        CoreAction.sendActivityExit();
        // No wait is needed here: the exit action has already marked both screens as finishing
        // when sendActivityExit returns.
        assertTrue(home.isFinishing());
        assertTrue(about.isFinishing());
        // Finishing the screens must leave AppRun.exits empty; only the close-app action below
        // records a code.
        assertTrue(AppRun.exits.isEmpty());

        // Trapping is switched on before the close action so that the exit is recorded and can be
        // polled for.
        AppRun.trapExit();
        CoreAction.sendCloseApp();
        assertTrue(AppRun.waitFor(3000, () -> AppRun.exits.contains(0)));
    }

    @Test
    public void exitWithDialogOffersTheRestartInFront() {
        CoreAction.sendActivityExitDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(com.quavovo.dialog.R.id.dialog_content);
        assertEquals(about.getString(R.string.app_start_tips), content.getText().toString());
        // The dialog variant shows the restart tip in front and leaves the screen underneath open.
        assertFalse(about.isFinishing());
    }
}
