/*
 * Start-up tests of the app. With the terms accepted, the launcher leads to the home action, and
 * home builds its tab bar and pages from one string array. Without acceptance, the terms dialog
 * blocks the start until the user agrees. Home also saves its view state for recreation. tabTitles
 * walks the tab bar tree and collects the tab titles in layout order.
 */
package com.cytetor.quavovo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytetor.quavovo.hybrid.ui.HomeActivity;
import com.cytetor.quavovo.login.activity.SplashActivity;
import com.quavovo.framework.Lite;
import com.quavovo.framework.cache.Keys;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Public and static, so other tests can read home's tab titles too.
     */
    public static List<String> tabTitles(HomeActivity home) {
        List<String> titles = new ArrayList<>();
        collect(home.findViewById(R.id.tabbar), titles);
        return titles;
    }

    private static void collect(View v, List<String> out) {
        // Only views with the tab layout's title id count; other texts in the bar are skipped, and
        // a matching TextView is not descended into.
        if (v instanceof TextView && v.getId() == com.flyco.tablayout.R.id.tv_tab_title) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void startReachesHomeWithTheTabsOfTheArray() throws Exception {
        // Agreement is recorded first, because otherwise the splash would wait on the terms
        // dialog.
        Lite.appInterface.acceptTermsOfService();
        Intent next = AppRun.nextStarted(AppRun.launch().get(), 10000);
        assertEquals("com.quavovo.main.home", next.getAction());
        HomeActivity home = (HomeActivity) AppRun.start(next).get();
        String[] array = home.getResources().getStringArray(R.array.home_tabbar_array);
        List<String> titles = tabTitles(home);
        assertEquals(array.length, titles.size());
        // Entries hold fields separated by '|', and the first field is the title, so an entry
        // "Home|x" must show as "Home" on the first tab.
        assertEquals(array[0].split("\\|")[0], titles.get(0));
        androidx.viewpager.widget.ViewPager pager = home.findViewById(R.id.container);
        // One page per tab.
        assertEquals(array.length, pager.getAdapter().getCount());
        View tab = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) tab.findViewById(R.id.ft_hybird_layout)).getChildAt(0);
        // The first page's web view must have loaded the bundled web app's home route; on failure,
        // the message shows the URL it did load.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("file:///android_asset/webapp/10000000/index.html#/home"));
    }

    @Test
    public void withoutAgreementTheTermsWaitAndAgreeingGoesHome() {
        // Clears the stored agreement, which another test may have left set in the key-value
        // cache.
        Lite.kvCache.del(Keys.KEY_APP_AGREE);
        assertFalse(Lite.appInterface.isAgree());
        ActivityController<SplashActivity> splash = AppRun.launch();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertNotNull(terms);
        assertTrue(terms.isShowing());
        // Nothing may start within 2.5 s while the dialog is up.
        assertNull(AppRun.nextStarted(splash.get(), 2500));

        // the agree button of the terms dialog
        terms.findViewById(com.quavovo.dialog.R.id.dialog_negative).performClick();
        // The click records the agreement before home is started.
        assertTrue(Lite.appInterface.isAgree());
        assertEquals("com.quavovo.main.home", AppRun.nextStarted(splash.get(), 10000).getAction());
    }

    @Test
    public void homeKeepsItsStateForRecreation() throws Exception {
        Lite.appInterface.acceptTermsOfService();
        // Once the terms are accepted, home can be started directly by its action.
        ActivityController<HomeActivity> home = AppRun.start(new Intent("com.quavovo.main.home"));
        Bundle out = new Bundle();
        home.saveInstanceState(out);
        // The view hierarchy state is saved, so views keep their state when the activity is
        // recreated.
        assertTrue(out.containsKey("android:viewHierarchyState"));
    }
}
