/*
 * Static helpers for tests that start activities under Robolectric. waitFor is the core loop: it
 * advances the main looper in 50 ms steps and sleeps briefly between checks. nextStarted and
 * waitForConfigSync, as well as the tests, build on it. trapExit and releaseExit must be paired,
 * because the security manager they install is process-wide and stays until it is released.
 */
package com.cytetor.quavovo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cytetor.quavovo.login.activity.SplashActivity;
import com.quavovo.framework.conf.ConfigManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper doing the host's part: Robolectric has already created the Application named in the
 * manifest; this starts the launcher and follows the activity it starts, running the main looper
 * while the app's worker threads finish.
 */
public final class AppRun {
    /**
     * No instances; every member is static.
     */
    private AppRun() {
    }

    /** Exit statuses the app asked for while {@link #trapExit()} was in force. */
    public static final java.util.List<Integer> exits = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * Turns System.exit into a SecurityException and records its status: the host keeps the
     * process, where a device would end it.
     */
    @SuppressWarnings("removal")
    public static void trapExit() {
        // Statuses from an earlier trap are dropped, so the list holds only this trap's exits.
        exits.clear();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                exits.add(status);
                // Throwing stops the exit; callers catch this SecurityException at the point where
                // the app would have ended.
                throw new SecurityException("exit " + status);
            }

            // Every other permission check passes, so only exit is affected.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
    }

    @SuppressWarnings("removal")
    public static void releaseExit() {
        System.setSecurityManager(null);
    }

    /** Runs the main looper until the condition holds or the time (ms) is over. */
    public static boolean waitFor(long timeoutMs, BooleanSupplier condition) {
        // Wall-clock deadline: a 5000 ms timeout started at time t gives up on the first check
        // after t plus 5000.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Advances the looper's clock by 50 ms and runs whatever falls due, including delayed
            // posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            // Checked after the condition, so a condition that turns true on the last round still
            // returns true.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // Real time for worker threads, which idling the looper does not advance.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
    }

    /**
     * Runs the main looper until the config sync of the app's start has ended. With no server its
     * retries are 2 s apart, so it can outlast a test method; while it runs, ConfigManager turns
     * the next start's sync away, and the next method would wait for config no sync brings.
     */
    public static boolean waitForConfigSync() throws ReflectiveOperationException {
        // The private flag is read by reflection on every round; this name must match the field in
        // ConfigManager.
        java.lang.reflect.Field running = ConfigManager.getInstance().getClass().getDeclaredField("runAsyn");
        running.setAccessible(true);
        return waitFor(30000, () -> {
            try {
                return !running.getBoolean(ConfigManager.getInstance());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The launcher activity, started as the system starts it. */
    public static ActivityController<SplashActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup();
    }

    /** The next activity the given one starts, waited for up to the given time; null if none. */
    public static Intent nextStarted(Activity from, long timeoutMs) {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is kept in the array
        // for the return value.
        waitFor(timeoutMs, () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity the intent names (by component, or the manifest's match for its action). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) throws ClassNotFoundException {
        // An explicit component wins; otherwise the package manager's match for the intent names
        // the class.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name;
        // setup runs create, start and resume; the cast is unchecked, so a wrong T only fails
        // where the caller uses the result.
        return Robolectric.buildActivity((Class<T>) Class.forName(name), intent).setup();
    }
}
