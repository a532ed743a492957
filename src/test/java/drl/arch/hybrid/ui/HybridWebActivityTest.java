package drl.arch.hybrid.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.PermissionRequest;

import androidx.appcompat.app.AlertDialog;

import com.cytetor.quavovo.AppRun;
import com.quavovo.framework.cache.Keys;

import java.util.Arrays;

import drl.arch.hybrid.PageRun;
import drl.arch.hybrid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HybridWebActivityTest {
    private static final String URL = "https://web.example/lesson/index.html";

    /**
     * The page loads under its title with the loading view; a download asks first; a lost network
     * brings the network dialog; a failed load shows the error page, and back leaves it even where
     * the page blocks back.
     */
    @Test
    public void pageErrorAndBack() throws Exception {
        Activity home = PageRun.home();
        HybridWebActivity.start(home, URL, "课程", 0, 0, false, true, null, null);
        Intent intent = shadowOf(home).getNextStartedActivity().putExtra(Keys.KEY_DISABLE_BACK, true);
        PageRun page = PageRun.open(home, intent);
        assertEquals("课程", page.activity.getToolBarHelper().getTitle());
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().startsWith(URL));
        assertEquals(View.VISIBLE, page.activity.findViewById(R.id.stateLayout).getVisibility());

        // a download link asks first
        shadowOf(page.webView).getDownloadListener().onDownloadStart("https://web.example/files/unit1.pdf", "", "", "application/pdf", 10);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.dismiss();
        // a link the download service cannot fetch is let go when confirmed
        shadowOf(page.webView).getDownloadListener().onDownloadStart("blob:https://web.example/1", "", "", "application/pdf", 10);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(page.activity.isFinishing());
        // the page gets the camera only when the user allows it
        assertEquals(Arrays.asList("deny", "grant " + PermissionRequest.RESOURCE_VIDEO_CAPTURE),
                PageRun.cameraAnswers(shadowOf(page.webView).getWebChromeClient()));
        // the network lost for a while brings the network dialog
        ConnectivityManager cm = (ConnectivityManager) page.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        page.activity.onNetworkStatus();
        assertTrue(AppRun.waitFor(6000, () -> ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(page.webView).getWebViewClient().onReceivedError(page.webView, -2, "net::ERR_NAME_NOT_RESOLVED", page.webView.getUrl());
        assertTrue(page.webView.getUrl().startsWith("file:///android_asset/www/loaderror.html?"));

        page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.activity.isFinishing());
    }
}
