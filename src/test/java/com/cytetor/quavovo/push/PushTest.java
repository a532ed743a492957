/*
 * Runs push delivery from the app's start. Each test starts the stub server, resets
 * AppConf.appInit so start-up init runs again, and opens home through PageRun.home(). Each
 * PushDelivery call makes the app start AppMessageIntentService. runPushService() runs that
 * service until it stops itself, so each delivery must be followed by it before its effect can be
 * seen. The tests cover a command that closes the app, ignored messages, a config command followed
 * by an opened notification that opens its page and reports, push binding on login and logout, and
 * a popup that picks a home tab.
 */
package com.cytetor.quavovo.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.PushDelivery;
import com.cytetor.quavovo.AppRun;
import com.cytetor.quavovo.hybrid.ui.HomeActivity;
import com.cytetor.quavovo.push.ui.PopupPushActivity;
import com.quavovo.auth.AccountManager;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.push.Push;
import com.quavovo.framework.util.HomeCompat;
import com.quavovo.stubserver.StubServer;

import drl.arch.hybrid.PageRun;
import drl.arch.hybrid.ui.HybridWebActivity;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Push from the app's start: commands in messages, notifications opened. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private Activity home;
    /**
     * Kept so tests can add accounts, change config and read the server's logs.
     */
    private StubServer server;

    @Before
    public void startApp() throws Exception {
        server = StubServer.start(Files.createTempDirectory("stub").toFile());
        app = RuntimeEnvironment.getApplication();
        AppConf.appInit = false; // each test a fresh process: InitTask runs once per process
        home = PageRun.home();
        // Fails early if home routing lands anywhere but HomeActivity.
        assertTrue(home instanceof HomeActivity);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** Android's part: runs the push service the stand-in started until it stops itself. */
    private void runPushService() {
        // The service intent is taken from the application's started-services queue. Checking its
        // class makes sure the delivery went to this service.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(AppMessageIntentService.class.getName(), intent.getComponent().getClassName());
        ServiceController<AppMessageIntentService> service =
                Robolectric.buildService(AppMessageIntentService.class, intent).create().startCommand(0, 1);
        // The service has finished its work once it has stopped itself.
        assertTrue(AppRun.waitFor(10000, () -> shadowOf(service.get()).isStoppedBySelf()));
    }

    @Test
    public void exitCommandClosesTheApp() {
        // Returns true when the message is accepted. The body is matched as given; under another
        // title, the same body is ignored in the next test.
        assertTrue(PushDelivery.message(app, "m1", "cmd", "cfcd575e8a265e08"));
        runPushService();
        assertTrue(AppRun.waitFor(5000, () -> home.isFinishing()));
    }

    @Test
    public void unknownCommandOrOtherTitleDoesNothing() {
        // Each message gets its own service run, so the two cases do not share one.
        PushDelivery.message(app, "m2", "cmd", "0123456789abcdef");
        runPushService();
        PushDelivery.message(app, "m3", "news", "cfcd575e8a265e08");
        runPushService();
        // The condition is never true; this gives any late effect 300 ms to show before checking
        // home is still open.
        AppRun.waitFor(300, () -> false);
        assertFalse(home.isFinishing());
    }

    @Test
    public void openedNotificationOpensItsPageAndIsReported() {
        // the config fetched at start; a changed key fetched on the config command signs the report
        assertTrue(AppRun.waitFor(10000, () -> server.getConfig("app.conf.key").equals(ApolloCompat.getTokenKey())));
        // The server's key is changed and the config command sent. The wait below confirms the app
        // fetched the new key before the notification is opened.
        server.setConfig("app.conf.key", "5e1ec7ed5e1ec7ed");
        PushDelivery.message(app, "m4", "cmd", "e41a2d998fe38f16");
        runPushService();
        assertTrue(AppRun.waitFor(10000, () -> "5e1ec7ed5e1ec7ed".equals(ApolloCompat.getTokenKey())));

        Map<String, String> extras = new HashMap<>();
        // The notification names its page in key, the report endpoint in notify, and the push id
        // in data; the report must carry push_id p9.
        extras.put("msg", "7");
        extras.put("key", "https://h5.example/lesson.html");
        extras.put("notify", "https://sedu.service.example/interface/push/report");
        extras.put("data", "{\"push_id\":\"p9\"}");
        assertTrue(PushDelivery.notificationOpened(app, "t", "s", extras));
        runPushService();
        // The opened notification starts HybridWebActivity from the application, with the key
        // extra as its url.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(HybridWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://h5.example/lesson.html", page.getStringExtra("url"));
        // The report is sent off the main thread; exactly one line must reach the server log.
        assertTrue(AppRun.waitFor(10000, () -> server.logs("pushreport.jsonl").size() == 1));
        JSONObject report = server.logs("pushreport.jsonl").getJSONObject(0);
        assertEquals("p9", report.getString("push_id"));
        assertEquals("Android", report.getString("clientType"));
    }

    @Test
    public void loginBindsThePushAccountAndLogoutUnbinds() {
        server.addAccount("13800000002", "secret");
        AccountManager.getInstance().loginAsync("13800000002", "secret", null, null);
        // Binding follows login asynchronously, so the test polls for it.
        assertTrue(AppRun.waitFor(10000, () -> Push.getInstance().isBindAccount()));
        // exitAccount(true) logs out, and the binding must be cleared.
        AccountManager.getInstance().exitAccount(true);
        assertTrue(AppRun.waitFor(10000, () -> !Push.getInstance().isBindAccount()));
    }

    @Test
    public void vendorPopupOpensHomeOnItsTab() throws Exception {
        Map<String, String> extras = new HashMap<>();
        extras.put("msg", "3");
        PushDelivery.popupOpened(app, PopupPushActivity.class, "t", "s", extras);
        // The popup is started from the intent the application recorded.
        Activity popup = AppRun.start(shadowOf(app).getNextStartedActivity()).get();
        // The popup goes on to a splash intent. With msg "3" the stored home index reads 2.
        Intent splash = AppRun.nextStarted(popup, 5000);
        assertEquals(2, HomeCompat.getHomeIndex());
        // The old home is finished so that the splash's route opens a new home, which reads the
        // stored tab.
        home.finish();
        // Runs the splash, then starts the screen the splash routes to within 10000 ms.
        Activity next = AppRun.start(AppRun.nextStarted(AppRun.start(splash).get(), 10000)).get();
        // the home tab the notification named is shown
        assertEquals(2, ((ViewPager) next.findViewById(com.cytetor.quavovo.R.id.container)).getCurrentItem());
    }
}
