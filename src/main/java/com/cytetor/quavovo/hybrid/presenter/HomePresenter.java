/*
 * Runs a tabbed home screen for a FragmentActivity in which each tab is a HybridFragment web page
 * inside a non-swiping ViewPager that is kept in step with a CommonTabstrip. create reads tab
 * definitions from the footer-bar config, or from a bundled string array when that is null or
 * empty, then builds one fragment per tab, restores the saved home index and applies a per-tab
 * status-bar style. A tap on the strip goes through onTabSelect to the pager, and onPageSelected
 * then updates the strip, the status bar and each fragment's visibility event. A JavaScript route
 * can ask for a tab switch; it is stored in setTableIndex and mJsCallback and applied at once if
 * resumed, otherwise on the next resume. Network and account events are passed on to the
 * fragments, and destroy unhooks the network, account, strip, pager and TabBarKit listeners.
 */
package com.cytetor.quavovo.hybrid.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.cytetor.quavovo.R;
import com.jaeger.library.StatusBarUtil;
import com.quavovo.auth.AccountListener;
import com.quavovo.auth.AccountManager;
import com.quavovo.base.h5app.FooterBarCompat;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.adapter.FragmentsAdapter;
import com.quavovo.framework.app.clean.UserPresenter;
import com.quavovo.framework.app.fragment.BaseFragment;
import com.quavovo.framework.app.fragment.WebViewFragment;
import com.quavovo.framework.compat.DarkThemeCompat;
import com.quavovo.framework.compat.GlideCompat;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.conf.LinkCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.network.NetworkStatus;
import com.quavovo.framework.tabbar.OnTabBarChangeListener;
import com.quavovo.framework.tabbar.TabBarKit;
import com.quavovo.framework.tabbar.entity.TabBarItem;
import com.quavovo.framework.tabbar.impl.TabEntitySimple;
import com.quavovo.framework.tabbar.impl.TabUrlEntity;
import com.quavovo.framework.tabbar.view.CommonTabstrip;
import com.quavovo.framework.tabbar.view.TabEntity;
import com.quavovo.framework.util.HomeCompat;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.sys.ActivityUtil;
import com.quavovo.framework.view.NoScrollViewPager;

import drl.arch.hybrid.cordova.AppDownloadListener;
import drl.arch.hybrid.fragment.HybridFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves one activity and acts as the listener for the pager, the tab strip,
 * TabBarKit, network status and account state.
 */
public class HomePresenter implements UserPresenter, ViewPager.OnPageChangeListener, OnTabBarChangeListener, OnTabSelectListener, NetworkStatus.NStatusListener, AccountListener {

    String TAG = "HomePresenter";
    private FragmentActivity activity;
    private CommonTabstrip mCommonTabLayout;
    /**
     * Index i matches mTabEntities and mTitles index i; setupViewPagers clears and refills it.
     */
    private ArrayList<WebViewFragment> mFragments = new ArrayList<>();
    private FragmentsAdapter mFastHomeAdapter;
    private ArrayList<TabEntity> mTabEntities = new ArrayList<>();
    private NoScrollViewPager mViewPager;
    /**
     * Set in setupData with one title per tab, in the same order as mTabEntities, and handed to
     * FragmentsAdapter.
     */
    private String[] mTitles;
    /**
     * Pending tab index, where -1 means none; setTabSelectImpl uses it and resets it to -1 before
     * switching.
     */
    private int setTableIndex = -1;
    /**
     * JavaScript function name to run in the target fragment once a routed switch is done; it is
     * cleared after each switch.
     */
    private String mJsCallback;
    private JSONObject mJsCallData;
    /**
     * True between resume and pause; decides whether a JS route switches tabs at once or waits for
     * resume.
     */
    private boolean mResume = Boolean.FALSE;
    /**
     * When set, resume calls rebuildViewPager, which clears it first.
     */
    private boolean disposeWebView = Boolean.FALSE;
    /**
     * Per-tab status-bar settings from configStatusColor, indexed by tab position; they stay null
     * until a config other than "none" is parsed.
     */
    private int[] statusColor;
    private boolean[] statusLight;

    public HomePresenter(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Each array entry is pipe-separated with at least six fields: field 0 is the title, 2 and 3
     * are the normal and selected mipmap names, 4 is the H5 app id and 5 is the index passed to
     * getAssetH5Uri. An entry with fewer fields throws ArrayIndexOutOfBoundsException.
     */
    private static List<TabEntity> buildLocalTabbar(String tag) {
        Context context = Lite.getContext();
        Resources res = context.getResources();
        String[] items = res.getStringArray(R.array.home_tabbar_array);
        for (String tid : items) {
            L.i(tag, tid);
        }
        List<TabEntity> local = new ArrayList<>();
        int length = items.length;
        for (int i = 0; i < length; i++) {
            String n;
            String item = items[i];
            // split takes a regex, so the pipe must be escaped; a bare "|" would match the empty
            // string and split between every character.
            final String[] split = item.split("\\|");
            // getIdentifier returns 0 when no mipmap has that name, so the tab then gets icon id
            // 0.
            int normal = res.getIdentifier(split[2], "mipmap", context.getPackageName());
            int select = res.getIdentifier(split[3], "mipmap", context.getPackageName());
            n = null;

            // If getAssetH5Uri throws, n stays null and the tab is still added with a null url.
            try {
                n = LinkCompat.getAssetH5Uri(split[4], null, split[5]);
            } catch (Exception ignore) {
            }
            local.add(
                    new TabEntitySimple(
                            split[0],
                            select,
                            normal,
                            n,
                            split[4]
                    )

            );
        }
        return local;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_hybrid_home;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void create(Bundle savedInstanceState) {
        L.i(TAG, "create+");
        AccountManager.getInstance().autoAsync();
        mCommonTabLayout = activity.findViewById(R.id.tabbar);
        mViewPager = activity.findViewById(R.id.container);
        mViewPager.setNoScroll(true);
        setupData();
        setupView();
        L.i(TAG, "create-");
        NetworkStatus.getInstance().addNStatusListener(this);
        AccountManager.getInstance().addAccountListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void resume() {
        L.i(TAG, "resume+");
        mResume = Boolean.TRUE;
        setTabSelectImpl(false);
        AccountManager.getInstance().autoAsync();
        if (disposeWebView) {
            rebuildViewPager();
        }
        L.i(TAG, "resume-");
    }

    @Override
    public void pause() {
        L.i(TAG, "pause");
        mResume = Boolean.FALSE;
        if (mViewPager != null) {
            // The saved index is read by the next setupViewPagers, which resets it to -1 after
            // use.
            HomeCompat.setHomeIndex(mViewPager.getCurrentItem());
        }
    }

    @Override
    public void stop() {
        L.i(TAG, "stop");
    }

    @Override
    public void destroy() {
        L.i(TAG, "destroy+");
        AccountManager.getInstance().removeAccountListener(this);
        NetworkStatus.getInstance().removeNStatusListener(this);
        if (mCommonTabLayout != null) {
            mCommonTabLayout.setOnTabSelectListener(null);
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
            // Clearing the adapter detaches the fragments from the pager before the activity goes
            // away.
            mViewPager.setAdapter(null);
        }
        TabBarKit.setOnPageChangeListener(null);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        L.i(TAG, "onActivityResult");
        // No result is consumed here, so false is always returned.
        boolean handler = false;

        return handler;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void logout() {
        L.i(TAG, "logout");
        // The loop runs over a copy, so changes to mFragments made during onLogout do not affect
        // it. After that the pager jumps to the first tab.
        final List<BaseFragment> fragments = new ArrayList<>(mFragments);
        for (BaseFragment fragment : fragments) {
            fragment.onLogout();
        }
        onTabSelect(0);
    }

    void setupViewPagers() {
        L.i(TAG, "setupViewPagers++++");

        if (mViewPager == null) {
            L.i(TAG, "setupViewPagers----");
            return;
        }
        mFragments.clear();
        // Load modes are worked out for all tabs before any fragment is built, and each one is
        // stored at the tab's own index.
        final int size = mTabEntities.size();
        L.i(TAG, "size=", size);
        // load mode: 1 = file, 2 = url, 3 = assets
        int[] loadMode = new int[size];
        // Each tab's result is kept by index, so every fragment below gets its own tab's load
        // mode.
        for (int i = 0; i < size; i++) {
            TabEntity tab = mTabEntities.get(i);
            // The local url is tested first, so a tab with a file-type local url uses mode 1
            // whatever its remote url is; a tab that matches no test also falls back to mode 1.
            if (LinkCompat.isTypeFile(tab.getLocalUrl())) {
                L.i(TAG, "LOAD_MODE--> LOAD_MODE_FILE");
                loadMode[i] = 1;
            } else if (LinkCompat.isTypeAsset(tab.getUrl())) {
                L.i(TAG, "LOAD_MODE--> LOAD_MODE_ASSETS");
                loadMode[i] = 3;
            } else if (LinkCompat.isTypeUrl(tab.getUrl())) {
                L.i(TAG, "LOAD_MODE--> LOAD_MODE_URL");
                loadMode[i] = 2;
            } else {
                L.i(TAG, "LOAD_MODE--> LOAD_MODE_FILE");
                loadMode[i] = 1;
            }
        }
        // The download listener is set on HybridFragment itself, before any fragment is created.
        HybridFragment.setDownloadListener(new AppDownloadListener(activity));
        for (int i = 0; i < size; i++) {
            TabEntity tab = mTabEntities.get(i);
            L.i(TAG, tab.toString());
            HybridFragment fastHomeFragment = new HybridFragment();
            // The tab url goes through DarkThemeCompat.buildUrl, is resolved with the app id and
            // index uri by getAssetH5Uri, and that result goes through buildUrl again.
            final String ud = DarkThemeCompat.buildUrl(tab.getUrl());
            final String assetH5Uri = LinkCompat.getAssetH5Uri(tab.getH5AppId(), ud, tab.getFileIndexUri());
            fastHomeFragment.setUrl(DarkThemeCompat.buildUrl(assetH5Uri));
            L.i(TAG, StringCompat.string("Url->", fastHomeFragment.getUrl()));
            fastHomeFragment.setLocalUrl(DarkThemeCompat.buildUrl(tab.getLocalUrl()));
            fastHomeFragment.setLocalFileIndex(tab.getLocalFileIndex());
            // Each fragment gets its own log tag, such as "HybridFragment-0" for the first tab.
            fastHomeFragment.setLogTag(StringCompat.string("HybridFragment-", i));
            fastHomeFragment.setLoadMode(loadMode[i]);
            fastHomeFragment.setH5appId(tab.getH5AppId());
            mFragments.add(fastHomeFragment);
        }
        mFastHomeAdapter = new FragmentsAdapter(activity.getSupportFragmentManager(), mFragments, mTitles);

        // The start tab is the pager's current item unless pause saved a home index other than -1.
        // For example, a saved 2 starts on the third tab.
        int currentTab = mViewPager.getCurrentItem();
        int homeIndex = HomeCompat.getHomeIndex();
        if (homeIndex != -1) {
            currentTab = homeIndex;
        }
        // The limit equals the tab count, so with four tabs all four pages stay alive and keep
        // their web state while the user switches tabs.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mViewPager.setAdapter(mFastHomeAdapter);
        // setupTabBar runs after the adapter is set so that the strip and the pager show the same
        // tab list.
        setupTabBar();
        mFastHomeAdapter.notifyDataSetChanged();
        // The status arrays must be parsed before onTabStatusBarColor reads them below.
        configStatusColor();
        // Strip and pager are both set to the start tab so that they agree.
        mCommonTabLayout.setCurrentTab(currentTab);
        mViewPager.setCurrentItem(currentTab);
        // Leaving the current tab pending makes the next resume re-select it.
        setTableIndex = mViewPager.getCurrentItem();
        // Resetting to -1 means a saved index is used only once.
        HomeCompat.setHomeIndex(-1);
        onTabStatusBarColor();
        L.i(TAG, "setupViewPagers----");
    }

    private void rebuildViewPager() {
        L.i(TAG, "rebuildViewPager+");

        disposeWebView = Boolean.FALSE;
        if (mFragments != null) {
            try {
                List<WebViewFragment> fragment = new ArrayList<>(mFragments);
                WebViewFragment f = fragment.get(mViewPager.getCurrentItem());
                f.onRebuildWebView();
                fragment.remove(f);
                for (WebViewFragment af : fragment) {
                    af.onRebuildWebView();
                }
            } catch (Exception ignore) {
            }
        }
        L.i(TAG, "rebuildViewPager-");
    }

    public void setupData() {
        L.i(TAG, "setupData++++");

        // Entries are cleared first, so calling this again replaces the tabs instead of adding to
        // them.
        mTabEntities.clear();
        List<TabBarItem> configs = null;
        try {
            configs = FooterBarCompat.getTabbars();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (configs == null || configs.isEmpty()) {
            /** 默认离线配置 */
            L.i(TAG, "build default configs");
            final List<TabEntity> local = buildLocalTabbar(TAG);
            final int size = local.size();
            mTitles = new String[size];
            for (int i = 0; i < size; i++) {
                TabEntity tabBarItem = local.get(i);
                mTabEntities.add(tabBarItem);
                mTitles[i] = tabBarItem.getTabTitle();
            }
        } else {
            /** 配置信息 */
            L.i(TAG, "build configs");
            final int size = configs.size();
            mTitles = new String[size];
            for (int i = 0; i < size; i++) {
                TabBarItem tabBarItem = configs.get(i);
                // Argument order is name, url, selected icon, normal icon, file url, file index,
                // app id and index uri.
                mTabEntities.add(new TabUrlEntity(
                        tabBarItem.getName(),
                        tabBarItem.getUrl(),
                        tabBarItem.getIconSelectUrl(),
                        tabBarItem.getIconUrl(),
                        tabBarItem.getFileurl(),
                        tabBarItem.getFileIndex(),
                        tabBarItem.getH5_appid(),
                        tabBarItem.getFileIndexUri()
                ));
                mTitles[i] = tabBarItem.getName();
                // Icons are preloaded through Glide only when their url is not empty.
                if (!TextUtils.isEmpty(tabBarItem.getIconUrl())) {
                    GlideCompat.preload(activity, tabBarItem.getIconUrl());
                }
                if (!TextUtils.isEmpty(tabBarItem.getIconSelectUrl())) {
                    GlideCompat.preload(activity, tabBarItem.getIconSelectUrl());
                }

            }
        }
        L.i(TAG, "setupData----");

    }

    void setupView() {
        setupViewPagers();
        // The TabBarKit listener is registered after the fragments exist; destroy clears it again.
        TabBarKit.setOnPageChangeListener(this);
    }

    private void configStatusColor() {
        // The value "none" stands for no config, and then the arrays keep whatever they held
        // before.
        String dfaultConfig = "none";
        String res = ApolloCompat.readConf("app.home.status", dfaultConfig, Boolean.FALSE);
        if (!TextUtils.equals(res, dfaultConfig)) {
            L.i(TAG, "configStatusColor->", res);
            try {
                // The format is one comma-separated entry per tab, either "color" or "color/mode".
                // For example, "#FFFFFF,#000000/light" gives tab 0 white with light true and tab 1
                // black with light false.
                final String[] arr = res.split(",");
                if (arr != null && arr.length > 0) {
                    // Both arrays are replaced before parsing. If parseColor throws on a bad
                    // color, the earlier entries are kept and later ones stay at 0 and false.
                    statusColor = new int[arr.length];
                    statusLight = new boolean[arr.length];
                    for (int i = 0; i < arr.length; i++) {
                        String color = arr[i];
                        // split drops trailing empty strings, so "#000000/" counts as the one-part
                        // form.
                        final String[] ar = color.split("/");
                        if (ar != null) {
                            if (ar.length == 2) {
                                statusColor[i] = Color.parseColor(ar[0]);
                                // A mode of exactly "light" stores false, and any other mode word
                                // stores true.
                                if (TextUtils.equals(ar[1], "light")) {
                                    statusLight[i] = Boolean.FALSE;
                                } else {
                                    statusLight[i] = Boolean.TRUE;
                                }
                            } else if (ar.length == 1) {
                                statusColor[i] = Color.parseColor(ar[0]);
                                // Without a mode, only pure white stores true.
                                if (statusColor[i] == Color.WHITE) {
                                    statusLight[i] = Boolean.TRUE;
                                } else {
                                    statusLight[i] = Boolean.FALSE;
                                }
                            } else {
                                // An entry with two or more slashes, such as "a/b/c", falls back
                                // to white with light true.
                                statusColor[i] = Color.WHITE;
                                statusLight[i] = Boolean.TRUE;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onTabStatusBarColor() {
        if (statusColor != null) {
            // A tab beyond the configured entries leaves the status bar unchanged.
            int currentItem = mViewPager.getCurrentItem();
            if (currentItem < statusColor.length) {
                boolean light = Boolean.TRUE;
                if (statusLight != null && currentItem < statusLight.length) {
                    light = statusLight[currentItem];
                }
                // System dark mode always wins over the per-tab setting.
                if (ActivityUtil.isDarkModeStatus(Lite.getContext())) {
                    StatusBarUtil.setDarkMode(getActivity());
                } else if (light) {
                    StatusBarUtil.setLightMode(getActivity());
                } else {
                    StatusBarUtil.setDarkMode(getActivity());
                }
            }
        } else {
            // With no parsed config, the status bar follows the system: dark in dark mode,
            // otherwise light.
            if (ActivityUtil.isDarkModeStatus(Lite.getContext())) {
                StatusBarUtil.setDarkMode(getActivity());
            } else {
                StatusBarUtil.setLightMode(getActivity());
            }
        }
    }

    private void setupTabBar() {
        mCommonTabLayout.setTabData(mTabEntities);
        mCommonTabLayout.setOnTabSelectListener(this);
        // Removing before adding keeps repeated setupViewPagers calls from registering the pager
        // listener twice.
        mViewPager.removeOnPageChangeListener(this);
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onJsRoutePageSelected(int index, String jd, JSONObject t) {
        // The request is stored first; when paused, resume applies it later.
        setTableIndex = index;
        mJsCallback = jd;
        mJsCallData = t;
        if (mResume) {
            setTabSelectImpl(Boolean.FALSE);
        }
    }

    void setTabSelectImpl(boolean smoothScroll) {
        int index = setTableIndex;
        if (index != -1) {
            // The pending index is reset before switching so that a re-entrant call cannot apply
            // it twice.
            setTableIndex = -1;
            mViewPager.setCurrentItem(index, smoothScroll);
            // The callback runs only when one was given and only if the fragment at that index is
            // a HybridFragment.
            if (!TextUtils.isEmpty(mJsCallback)) {
                final WebViewFragment fragment = mFragments.get(index);
                if (fragment != null && fragment instanceof HybridFragment) {
                    ((HybridFragment) fragment).evaluateJavascript(String.valueOf(mJsCallback), mJsCallData);
                }
            }
            // Callback and data are cleared even when no JavaScript ran, so they never carry over
            // to a later switch.
            mJsCallback = null;
            mJsCallData = null;
        }
    }

    @Override
    public void onTabSelect(int position) {
        // The switch is made without smooth scrolling; onPageSelected then syncs the strip and the
        // status bar.
        mViewPager.setCurrentItem(position, Boolean.FALSE);
    }

    @Override
    public void onTabReselect(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // The order is strip first, then the status bar for the new item, then the visibility
        // events.
        mCommonTabLayout.setCurrentTab(position);
        onTabStatusBarColor();
        onPageEvent(position);
    }

    private void onPageEvent(int position) {
        L.i2(TAG, StringCompat.string("onPageEvent->", position));
        // Exactly one fragment gets "VISIBLE". For example, position 1 of three tabs sends "GONE",
        // "VISIBLE", "GONE".
        final List<WebViewFragment> fragments = new ArrayList<>(mFragments);
        final int size = fragments.size();
        for (int i = 0; i < size; i++) {
            WebViewFragment fragment = fragments.get(i);
            if (position == i) {
                fragment.onPageEvent("VISIBLE");
            } else {
                fragment.onPageEvent("GONE");
            }
        }
    }

    @Override
    public void onConfigurationChanged() {

    }

    @Override
    public void onNetworkStatus() {
        // Fragments are notified inside a Runnable posted through Lite.task.ui, each one checked
        // for null first.
        Lite.task.ui(new Runnable() {
            @Override
            public void run() {
                if (mFragments != null && !mFragments.isEmpty()) {
                    final List<BaseFragment> fragments = new ArrayList<>(mFragments);
                    for (BaseFragment fragment : fragments) {
                        if (fragment != null) {
                            fragment.onNetworkChange();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onStateChanged(int state, String msg, boolean logout) {
        L.i(TAG, "onStateChanged->", state);
        // Only the re-login states are passed on, and only to the first tab's fragment, as an
        // "onPageEvent" call whose event is "RELOGIN_ING" or "RELOGIN_OK"; other states are only
        // logged.
        if ((state == STATE_RE_LOGIN_ING || state == STATE_RE_LOGIN_OK) && !mFragments.isEmpty()) {
            WebViewFragment fragment = mFragments.get(0);
            JSONObject js = new JSONObject();
            if (state == STATE_RE_LOGIN_ING) {
                js.put("event", "RELOGIN_ING");
            } else if (state == STATE_RE_LOGIN_OK) {
                js.put("event", "RELOGIN_OK");
            }
            fragment.evaluateJavascript("onPageEvent", js);
        }
    }
}
