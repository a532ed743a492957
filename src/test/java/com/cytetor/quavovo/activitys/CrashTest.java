/*
 * Hands an uncaught exception to the default handler once home is up, then checks the chain of
 * steps that handler starts. First comes an exit request, then a start of ErrorActivity, which
 * saves the crash text under KEY_APP_CRASH and starts the splash screen again. Exits are trapped
 * so the test process survives both exit requests.
 */
package com.cytetor.quavovo.activitys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cytetor.quavovo.AppRun;
import com.cytetor.quavovo.login.activity.SplashActivity;
import com.quavovo.framework.Lite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {
    @After
    public void release() {
        // Removes the process-wide security manager so later tests can exit normally.
        AppRun.releaseExit();
    }

    @Test
    public void aCrashInAScreenLandsOnTheErrorScreenWhichRecordsItAndRestarts() throws Exception {
        Lite.appInterface.acceptTermsOfService();
        AppRun.start(new Intent("com.quavovo.main.home"));
        // Trapped only after home has started, so start-up itself is not affected.
        AppRun.trapExit();

        // the runtime hands an exception nothing caught on the main thread to the default handler
        try {
            Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(Looper.getMainLooper().getThread(), new IllegalStateException("boom in home"));
        } catch (SecurityException processEnds) {
        }
        // The handler asked to end the process.
        assertFalse(AppRun.exits.isEmpty());
        Intent error = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());

        try {
            // Creating the error screen also asks to exit, which the trap turns into this
            // exception.
            Robolectric.buildActivity(ErrorActivity.class, error).create();
        } catch (SecurityException processEnds) {
        }
        assertTrue(Lite.kvCache.read("KEY_APP_CRASH").contains("boom in home"));
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The restart targets the splash screen.
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
    }
}
