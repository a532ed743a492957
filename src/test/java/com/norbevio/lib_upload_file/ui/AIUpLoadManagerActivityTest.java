/*
 * Drives AIUpLoadManagerActivity through its views. A lesson is first made to fail its upload, and
 * the screen is then reached from a hybrid page as the app reaches it. Taps on the first row's
 * state icon and delete button are checked against the FileRecordBean's state, the bucket and the
 * queue. Dialogs are answered through confirm(), and the main looper is stepped by hand where the
 * moment of a tap matters.
 */
package com.norbevio.lib_upload_file.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cytetor.quavovo.AppRun;
import com.norbevio.lib_upload_file.R;
import com.norbevio.lib_upload_file.UpLoadManager;
import com.norbevio.lib_upload_file.UpLoadManagerTest;
import com.norbevio.lib_upload_file.bean.FileRecordBean;
import com.quavovo.framework.Lite;
import com.quavovo.stubserver.StubServer;
import com.quavovo.tim.ImRun;

import java.io.File;

import drl.arch.hybrid.PageRun;
import drl.arch.hybrid.ui.HybridWebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The upload manager screen, opened by a page's page.openNewPage app_ui_uploadList: tapping the
 * state of a failed lesson asks first on a metered network (the host's default mobile network),
 * then uploads it again; a tap while it uploads pauses it; a lesson is deleted after confirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class AIUpLoadManagerActivityTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Waits up to 5 s for the list to lay out rows and returns a view from the first one; only one
     * lesson is queued, so that row is its.
     */
    private static View row(Activity screen, int id) {
        RecyclerView list = screen.findViewById(R.id.list_rv);
        assertTrue(AppRun.waitFor(5000, () -> list.getChildCount() > 0));
        return list.getChildAt(0).findViewById(id);
    }

    private static void confirm() {
        // The dialog must already be showing; its sure_tv view is the confirming action.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.sure_tv).performClick();
    }

    @Test
    public void screenPausesAndResumesUpload() throws Exception {
        File dir = ImRun.startAppAndServer();
        ImRun.loginA();
        // A lesson whose upload failed (the server was away) is on the list.
        StubServer.stop();
        // 16 << 20 is 16 MiB, large enough that the bucket still has no copy after the pause, as
        // checked below.
        FileRecordBean r = UpLoadManagerTest.record("L1", 16 << 20);
        assertTrue(AppRun.waitFor(20000, () -> r.state == -2));
        StubServer.start(dir);
        Activity home = (Activity) Lite.appInterface.getCurrentActivity().get();
        HybridWebActivity.start(home, "http://h5.example/index.html", "page", false);
        // PageRun binds to the started hybrid screen so the page's bridge can be called directly;
        // openNewPage answers code 1.
        PageRun page = PageRun.open(home, shadowOf(home).getNextStartedActivity());
        assertEquals(1, page.call("page", "openNewPage", "{\"pageCode\":\"app_ui_uploadList\"}")
                .getIntValue("code"));
        Intent next = AppRun.nextStarted(page.activity, 5000);
        Activity screen = AppRun.start(next).get();
        assertTrue(screen instanceof AIUpLoadManagerActivity);
        View state = row(screen, R.id.state_iv);

        // Resumed by a tap, after the metered-network question.
        state.performClick();
        // The first tap only raises the question, so the state stays -2 until confirm().
        assertEquals(-2, r.state);
        confirm();
        // The first progress the upload reports reaches the main thread; a tap there pauses it.
        long end = System.currentTimeMillis() + 20000;
        // Runs one main-thread task at a time so the loop stops right after the first task that
        // sets state 1, before any later posted task can move it on; when the looper is idle it
        // sleeps 2 ms for the upload threads to post more.
        while (r.state != 1 && System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Thread.sleep(2);
            }
        }
        assertEquals(1, r.state);
        state.performClick();
        // The pause takes effect within the click; 2 s later the state is still -1 and the bucket
        // has nothing.
        assertEquals(-1, r.state);
        AppRun.waitFor(2000, () -> false);
        assertEquals(-1, r.state);
        assertFalse(StubServer.get().bucketFile(r.uploadKey).exists());

        // Deleted after confirmation.
        row(screen, R.id.right_tv).performClick();
        // The delete button alone deletes nothing: the group stays listed until the dialog is
        // confirmed.
        assertFalse(UpLoadManager.getInstance().getGroupList().isEmpty());
        confirm();
        assertTrue(UpLoadManager.getInstance().getGroupList().isEmpty());
        assertFalse(new File(r.realFilePath).exists());
    }
}
