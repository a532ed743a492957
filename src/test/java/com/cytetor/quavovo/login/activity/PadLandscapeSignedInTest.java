/*
 * Signs a user in through AccountManager against the stub server, then starts PadLandscapeActivity
 * with ACTION_MAIN. It checks that the launcher routes to the message-list page in
 * HybridHorizontalActivity instead of the sign-in page. The wait for STATE_LOGINED comes first, so
 * the launcher is only built once the account is signed in.
 */
package com.cytetor.quavovo.login.activity;

import static org.junit.Assert.*;

import android.content.Intent;

import com.cytetor.quavovo.AppRun;
import com.cytetor.quavovo.StudyDeviceApp;
import com.quavovo.auth.AccountListener;
import com.quavovo.auth.AccountManager;
import com.quavovo.framework.cache.Keys;
import com.quavovo.stubserver.StubServer;

import drl.arch.hybrid.ui.HybridHorizontalActivity;

import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A study device whose user has signed in gets the page it asks for, not the sign-in page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StudyDeviceApp.class)
public class PadLandscapeSignedInTest {
    @After
    public void stopServer() {
        // Stopped after each test because the server is started inside the test.
        StubServer.stop();
    }

    @Test
    public void signedInStartOpensTheMessageList() throws Exception {
        StubServer server = StubServer.start(Files.createTempDirectory("stub").toFile());
        // The account must exist on the stub server before loginAsync, or no signed-in state would
        // follow.
        server.addAccount("13800000002", "secret");
        // A one-element array lets the listener lambda store the latest state it was given.
        final int[] state = new int[1];
        AccountManager.getInstance().addAccountListener((s, data, simple) -> state[0] = s);
        AccountManager.getInstance().loginAsync("13800000002", "secret", null, null);
        // The listener may report other states first; the wait ends only on STATE_LOGINED, within
        // 10000 ms.
        assertTrue(AppRun.waitFor(10000, () -> state[0] == AccountListener.STATE_LOGINED));

        ActivityController<PadLandscapeActivity> pad =
                Robolectric.buildActivity(PadLandscapeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Routing is read from the intent the launcher starts, polled for up to 10000 ms.
        Intent next = AppRun.nextStarted(pad.get(), 10000);
        assertEquals(HybridHorizontalActivity.class.getName(), next.getComponent().getClassName());
        // The path, title and class together identify the message-list page.
        assertEquals("notification", next.getStringExtra(Keys.KEY_H5_PATH));
        assertEquals("消息列表", next.getStringExtra(Keys.KEY_TITLE));
    }
}
