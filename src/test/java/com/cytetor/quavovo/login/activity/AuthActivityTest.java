/*
 * Checks AuthActivity's check on the calling app's key. An intent without the "__APP_AUTH_KEY"
 * extra gets a failure dialog, and its positive button finishes the page with RESULT_CANCELED. An
 * intent carrying the extra opens no dialog and keeps the page. In both cases the activity writes
 * extras onto its own intent, which the tests read back.
 */
package com.cytetor.quavovo.login.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The OAuth page other apps open. */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {
    @Test
    public void withoutAppKeyTheDialogClosesThePage() {
        AuthActivity page = Robolectric.buildActivity(AuthActivity.class, new Intent()).setup().get();
        // The test passed an empty intent, so this app id extra was added by the activity during
        // setup.
        assertEquals("10000800", page.getIntent().getStringExtra("key_h5_appid"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("验证AppKey不通过",
                ((TextView) dialog.findViewById(com.quavovo.dialog.R.id.dialog_content)).getText().toString());
        // The page is still open until this click; the button finishes it without setting a
        // result, which leaves the canceled default.
        dialog.findViewById(com.quavovo.dialog.R.id.dialog_positive).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }

    @Test
    public void withAppKeyThePageStaysOpen() {
        Intent intent = new Intent().putExtra("__APP_AUTH_KEY", "key-of-the-calling-app");
        AuthActivity page = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        // Null because no dialog was created at all in this test's run, not just none showing.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(page.isFinishing());
        // The url extra is filled in by the activity, since the test intent carried only the key.
        assertEquals("https://api.example-app.example/oauth/index.html#/", page.getIntent().getStringExtra("url"));
    }
}
