/*
 * Tests connectivity broadcasts. A change must reach the NetworkStatus listeners, and the home
 * screen must show the network error dialog only when the change leaves the device offline.
 * connectivityChange clears the shadow's active network when going offline and then sends the
 * connectivity broadcast. networkDialogShown identifies the dialog by its content text.
 */
package com.quavovo.framework.network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.cytetor.quavovo.AppRun;
import com.quavovo.framework.Lite;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Atomic, so increments made on any thread are seen by the polling lambda.
     */
    private final AtomicInteger heard = new AtomicInteger();

    private void connectivityChange(boolean online) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Going online leaves the shadow's default active network in place, so the broadcast
        // reports a change while still connected.
        if (!online) {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static boolean networkDialogShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only the latest dialog counts, and only while it is showing; a dismissed one counts as
        // not shown.
        if (d == null || !d.isShowing()) {
            return false;
        }
        // Matched by text, so a dialog with the same layout but different text does not count.
        TextView content = d.findViewById(com.quavovo.dialog.R.id.dialog_content);
        return content != null && content.getText().toString()
                .equals(d.getContext().getString(com.cytetor.core.R.string.network_error_title));
    }

    @Test
    public void goingOfflineReachesTheListenersAndHomeShowsTheNetworkDialog() throws Exception {
        Lite.appInterface.acceptTermsOfService();
        AppRun.start(new Intent("com.quavovo.main.home"));
        NetworkStatus.getInstance().addNStatusListener(heard::incrementAndGet);
        assertFalse(networkDialogShown());

        connectivityChange(false);
        assertTrue(AppRun.waitFor(5000, () -> heard.get() == 1));
        // The dialog may follow the listener call by some time, hence the longer wait.
        assertTrue(AppRun.waitFor(6000, NetworkTest::networkDialogShown));
    }

    @Test
    public void aChangeWhileStillOnlineShowsNoDialog() throws Exception {
        Lite.appInterface.acceptTermsOfService();
        AppRun.start(new Intent("com.quavovo.main.home"));
        NetworkStatus.getInstance().addNStatusListener(heard::incrementAndGet);

        connectivityChange(true);
        assertTrue(AppRun.waitFor(5000, () -> heard.get() == 1));
        // A condition that never holds turns this into a 3.5 s pause, giving a delayed dialog time
        // to appear before the test asserts that none did.
        AppRun.waitFor(3500, () -> false);
        assertFalse(networkDialogShown());
    }
}
