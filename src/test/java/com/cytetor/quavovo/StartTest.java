package com.cytetor.quavovo;

import static org.junit.Assert.*;

import android.content.Intent;

import com.cytetor.quavovo.hybrid.ui.HomeActivity;
import com.quavovo.framework.Lite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startReachesHome() throws Exception {
        Lite.appInterface.acceptTermsOfService();
        Intent next = AppRun.nextStarted(AppRun.launch().get(), 10000);
        assertEquals("com.quavovo.main.home", next.getAction());
        assertTrue(AppRun.start(next).get() instanceof HomeActivity);
    }
}
