/*
 * Drives a microphone permission request started without an activity. PermissionCompat starts
 * HiPermission's PermissionActivity as a new task. The test builds that activity, clicks through
 * its explanation dialog, answers the system request with a denial, and checks that the denial is
 * recorded in kvCache. The follow-up dialog's negative button must then finish the screen.
 */
package com.quavovo.framework.permission;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.quavovo.framework.Lite;
import com.quavovo.framework.dao.KeyValueTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import me.weyye.hipermission.PermissionActivity;

/** The microphone request of callers that hold no activity: it runs in HiPermission's own screen. */
@RunWith(RobolectricTestRunner.class)
public class PermissionCompatTest {
    @Test
    public void deniedMicrophoneIsRememberedAndClosingEndsTheScreen() {
        KeyValueTable.getInstance().deleteLikeItem("");
        PermissionCompat.openRecordAudioPermission("speech");
        Intent next = shadowOf(Lite.app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        // NEW_TASK is needed because the start comes from the application context rather than from
        // an activity.
        assertNotEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        PermissionActivity host = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Clicking the dialog's goto_settings view triggers the system permission request captured
        // below.
        ask.findViewById(com.flyco.tablayout.R.id.goto_settings).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // The denied permission is stored with its own name as both key and value.
        assertEquals(Manifest.permission.RECORD_AUDIO, Lite.kvCache.read(Manifest.permission.RECORD_AUDIO));

        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // The follow-up must be a new dialog, not the first one still showing.
        assertNotSame(ask, again);
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work queued by the click before the test checks that the
        // activity is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
    }
}
