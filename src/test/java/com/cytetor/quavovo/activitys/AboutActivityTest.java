/*
 * Checks the About screen on the normal build and on the study-device build. On the normal build
 * it checks the version text, the policy links, which open in a web activity with the page's URL
 * as an extra, and the build-info dialog behind the logo. The study-device test swaps the
 * application to StudyDeviceApp, where the same links open in the horizontal hybrid activity
 * instead.
 */
package com.cytetor.quavovo.activitys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.cytetor.quavovo.AppRun;
import com.cytetor.quavovo.R;
import com.cytetor.quavovo.StudyDeviceApp;
import com.quavovo.framework.Lite;
import com.quavovo.framework.cache.Keys;

import drl.arch.hybrid.ui.HybridHorizontalActivity;
import drl.arch.hybrid.ui.HybridWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The About screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void showsVersionOpensLinksAndBuildInfo() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent()).setup().get();
        assertEquals("Version 1.0.0", ((TextView) about.findViewById(R.id.tv_verson)).getText().toString());

        about.findViewById(R.id.tv_privacy_clause).performClick();
        // Each click's intent is taken off the queue here, so the next read returns the following
        // one.
        Intent link = shadowOf(about).getNextStartedActivity();
        assertEquals(HybridWebActivity.class.getName(), link.getComponent().getClassName());
        // The URL extra must be the string resource itself, unchanged.
        assertEquals(about.getString(R.string.url_privacy_clause), link.getStringExtra(Keys.KEY_URL));
        about.findViewById(R.id.tv_service_agreement).performClick();
        link = shadowOf(about).getNextStartedActivity();
        assertEquals(about.getString(R.string.url_service_agreement), link.getStringExtra(Keys.KEY_URL));

        about.findViewById(R.id.iv_logo).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        // The content is the build time from the app config and the version, joined by a newline;
        // there is no space after "Build-Version:".
        assertEquals("Build-Time: " + Lite.appConf.getBuildTime() + "\nBuild-Version:1.0.0",
                ((TextView) info.findViewById(com.quavovo.dialog.R.id.dialog_content)).getText().toString());
        info.findViewById(com.quavovo.dialog.R.id.dialog_negative).performClick();
        // Dismissal may be posted, so the looper runs until the dialog has closed.
        assertTrue(AppRun.waitFor(5000, () -> !info.isShowing()));
    }

    @Test
    @Config(application = StudyDeviceApp.class)
    public void studyDeviceOpensLinksInTheHorizontalPage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent()).setup().get();
        about.findViewById(R.id.tv_rules_of_competency).performClick();
        Intent link = shadowOf(about).getNextStartedActivity();
        assertEquals(HybridHorizontalActivity.class.getName(), link.getComponent().getClassName());
        // Only the prefix is fixed; a time value follows it.
        assertTrue(link.getStringExtra(Keys.KEY_URL).startsWith("https://policy.example/authority/zh.html?time="));
    }
}
