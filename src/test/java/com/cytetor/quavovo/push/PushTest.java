package com.cytetor.quavovo.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.sdk.android.push.PushDelivery;
import com.cytetor.quavovo.AppRun;
import com.cytetor.quavovo.hybrid.ui.HomeActivity;
import com.cytetor.quavovo.push.ui.PopupPushActivity;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.util.HomeCompat;

import drl.arch.hybrid.ui.HybridWebActivity;

import java.util.HashMap;
import java.util.Map;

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

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppConf.appInit = false; // a fresh process: InitTask runs once per process
        Lite.appInterface.acceptTermsOfService();
        home = AppRun.start(AppRun.nextStarted(AppRun.launch().get(), 10000)).get();
        assertTrue(home instanceof HomeActivity);
    }

    /** Android's part: runs the push service the stand-in started until it stops itself. */
    private void runPushService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(AppMessageIntentService.class.getName(), intent.getComponent().getClassName());
        ServiceController<AppMessageIntentService> service =
                Robolectric.buildService(AppMessageIntentService.class, intent).create().startCommand(0, 1);
        assertTrue(AppRun.waitFor(10000, () -> shadowOf(service.get()).isStoppedBySelf()));
    }

    @Test
    public void exitCommandClosesTheApp() {
        assertTrue(PushDelivery.message(app, "m1", "cmd", "cfcd575e8a265e08"));
        runPushService();
        assertTrue(AppRun.waitFor(5000, () -> home.isFinishing()));
    }

    @Test
    public void unknownCommandOrOtherTitleDoesNothing() {
        PushDelivery.message(app, "m2", "cmd", "0123456789abcdef");
        runPushService();
        PushDelivery.message(app, "m3", "news", "cfcd575e8a265e08");
        runPushService();
        AppRun.waitFor(300, () -> false);
        assertFalse(home.isFinishing());
    }

    @Test
    public void openedNotificationOpensItsPage() {
        Map<String, String> extras = new HashMap<>();
        extras.put("msg", "7");
        extras.put("key", "https://h5.example/lesson.html");
        assertTrue(PushDelivery.notificationOpened(app, "t", "s", extras));
        runPushService();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(HybridWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://h5.example/lesson.html", page.getStringExtra("url"));
    }

    @Test
    public void vendorPopupOpensHomeOnItsTab() throws Exception {
        Map<String, String> extras = new HashMap<>();
        extras.put("msg", "3");
        PushDelivery.popupOpened(app, PopupPushActivity.class, "t", "s", extras);
        Activity popup = AppRun.start(shadowOf(app).getNextStartedActivity()).get();
        Intent splash = AppRun.nextStarted(popup, 5000);
        assertEquals(2, HomeCompat.getHomeIndex());
        home.finish();
        Activity next = AppRun.start(AppRun.nextStarted(AppRun.start(splash).get(), 10000)).get();
        // the home tab the notification named is shown
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) next.findViewById(
                com.cytetor.quavovo.R.id.container)).getCurrentItem());
    }
}
