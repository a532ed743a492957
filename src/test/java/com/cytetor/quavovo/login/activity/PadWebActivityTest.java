/*
 * Opens PadWebActivity with url and title extras, then checks the shown title, the loaded url,
 * JavaScript being enabled, and that the back icon finishes the page.
 */
package com.cytetor.quavovo.login.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.cytetor.quavovo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plain web page. */
@RunWith(RobolectricTestRunner.class)
public class PadWebActivityTest {
    @Test
    public void showsTitleLoadsUrlAndBackCloses() {
        Intent intent = new Intent().putExtra("url", "https://policy.example/privacy/index.html")
                .putExtra("title", "Privacy");
        PadWebActivity page = Robolectric.buildActivity(PadWebActivity.class, intent).setup().get();
        assertEquals("Privacy", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        WebView web = page.findViewById(R.id.adaline_web);
        // The WebView shadow records the last url passed to loadUrl.
        assertEquals("https://policy.example/privacy/index.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The back icon finishes the page.
        page.findViewById(R.id.back_iv).performClick();
        assertTrue(page.isFinishing());
    }
}
