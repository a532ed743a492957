/*
 * Builds the list of bottom tab-bar items for the hybrid web views from the footer-bar
 * configuration of the home web app. getTabbars looks up that app through the shared
 * HybridAppManager singleton, and buildTabBars turns each FooterBarItem into a TabBarItem. For
 * each item it resolves the app's install directory, builds the file URL and index path, and
 * preloads the icon images through Glide. In system dark mode it swaps in the icons of an extended
 * icon entry named "dark". Both methods return null, not an empty list, when there is nothing to
 * show.
 */
package com.quavovo.base.h5app;

import android.text.TextUtils;

import com.quavovo.bean.version.FooterBar;
import com.quavovo.bean.version.FooterBarItem;
import com.quavovo.bean.version.FooterIcon;
import com.quavovo.bean.version.WebAppInfo;
import com.quavovo.framework.Lite;
import com.quavovo.framework.compat.GlideCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.tabbar.entity.TabBarItem;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.sys.ActivityUtil;

import java.util.ArrayList;
import java.util.List;

public class FooterBarCompat {
    /**
     * Looks up the web app whose id equals H5_ID_APP_HOME, passing required=true, and builds its
     * footer bar; returns null when no such app is found.
     */
    public static List<TabBarItem> getTabbars() throws Exception {
        WebAppInfo info = HybridAppManager.getInstance().findWebApp("10000000",Boolean.TRUE);

        if (info != null) {
            return  FooterBarCompat.buildTabBars(info.getFooterBar());
        }
        // Only reached when info is null, so this log line always reports false.
        L.i("FooterBar", StringCompat.string("WebAppInfo=", (info != null)));
        return null;
    }

    /**
     * Returns null when ftBar is null or its item list is null or empty. Otherwise returns one
     * TabBarItem per FooterBarItem, in list order. An exception from findWebAppPath propagates and
     * drops the whole list.
     */
    public static List<TabBarItem> buildTabBars(FooterBar ftBar) throws Exception {
        if (ftBar == null) {
            return null;
        }
        List<TabBarItem> tabBarItems = null;
        if (ftBar != null) {
            List<FooterBarItem> list = ftBar.getFootBarList();
            if (list != null && !list.isEmpty()) {
                L.i("FooterBar", StringCompat.string("menu size=", list.size()));
                // Read once per call, so every item in one build uses the same dark-mode decision.
                boolean ifNightMode = ActivityUtil.isDarkModeStatus(Lite.getContext());
                for (FooterBarItem vo : list) {
                    TabBarItem item = new TabBarItem();
                    // Resolves the item's own app directory. It can throw, and nothing here
                    // catches that, so one bad app id aborts the whole build.
                    String fliepath = HybridAppManager.getInstance().findWebAppPath(vo.getH5_appid());
                    item.setName(vo.getTitle());
                    item.setIconSelectUrl(vo.getIcon_active());
                    item.setIconUrl(vo.getIcon());
                    // The home app's URL puts the item's file_path between the directory and
                    // file_url, and its index is file_path followed by "/index.html". Other apps
                    // use only file_url for the URL and file_path alone as the index.
                    if (TextUtils.equals(vo.getH5_appid(), HybridAppManager.H5_ID_APP_HOME)) {
                        String homeUrl = StringCompat.string("file://", fliepath, vo.getFile_path(), vo.getFile_url());
                        item.setFileurl(homeUrl);
                        item.setFileIndex(StringCompat.string(fliepath, vo.getFile_path(), "/index.html"));
                        item.setUrl(item.getFileurl());

                    } else {
                        String fileurl = StringCompat.string("file://", fliepath, vo.getFile_url());
                        item.setFileurl(fileurl);
                        item.setFileIndex(StringCompat.string(fliepath, vo.getFile_path()));
                        item.setUrl(item.getFileurl());
                    }
                    // This relative form is the same for both branches: file_path followed by
                    // file_url, without the directory.
                    item.setFileIndexUri(StringCompat.string(vo.getFile_path(), vo.getFile_url()));
                    item.setH5_appid(vo.getH5_appid());
                    // Created lazily inside the loop, so the method returns null, not an empty
                    // list, unless at least one item is built.
                    if (tabBarItems == null) {
                        tabBarItems = new ArrayList<>();
                    }
                    // Preload or icon errors are caught here, so the item is still added below
                    // with whatever icon URLs were set before the failure.
                    try {
                        if (!TextUtils.isEmpty(vo.getIcon())) {
                            GlideCompat.preload(Lite.getContext(), vo.getIcon());
                        }
                        if (!TextUtils.isEmpty(vo.getIcon_active())) {
                            GlideCompat.preload(Lite.getContext(), vo.getIcon_active());
                        }
                        List<FooterIcon> footerIcons = vo.getExtend_ico();
                        if (footerIcons != null && !footerIcons.isEmpty()) {
                            for (FooterIcon footerIcon : footerIcons) {
                                // An extended icon is used only when both its normal and active
                                // URLs are non-empty. Both are preloaded even when the entry is
                                // not the dark variant.
                                if (!TextUtils.isEmpty(footerIcon.getIcon()) && !TextUtils.isEmpty(footerIcon.getIcon_active())) {
                                    GlideCompat.preload(Lite.getContext(), footerIcon.getIcon());
                                    GlideCompat.preload(Lite.getContext(), footerIcon.getIcon_active());
                                    boolean blackString = TextUtils.equals(footerIcon.getName(), "dark");
                                    // Overrides the icons set above only in dark mode and only for
                                    // an entry named "dark". If several such entries exist, the
                                    // last one in the list wins.
                                    if (ifNightMode && blackString) {
                                        item.setIconSelectUrl(footerIcon.getIcon_active());
                                        item.setIconUrl(footerIcon.getIcon());
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    tabBarItems.add(item);
                }
            }
        }
        return tabBarItems;
    }



}
