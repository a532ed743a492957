/*
 * Checks that the home screen builds its bottom tabs from the footer bar of the home web app
 * registered in HybridAppManager. The package info is parsed from JSON and put straight into
 * h5AppMap instead of being downloaded, so no server is needed. The activity started for the home
 * action must then show the tab titles in footer order.
 */
package com.quavovo.base.h5app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.cytetor.quavovo.AppRun;
import com.cytetor.quavovo.StartTest;
import com.cytetor.quavovo.hybrid.ui.HomeActivity;
import com.quavovo.bean.version.WebAppInfo;
import com.quavovo.framework.Lite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FooterTabsTest {
    @Test
    public void homeTabsComeFromTheInstalledHomePackageFooter() throws Exception {
        Lite.appInterface.acceptTermsOfService();
        // Installed before the map is written, so the entry put below is the one the activity
        // reads.
        HybridAppManager.install();
        WebAppInfo home = JSON.parseObject("{\"h5_appid\":\"10000000\",\"version\":\"3\",\"h5_app_type\":0,"
                + "\"footerBar\":{\"footBarList\":["
                + "{\"h5_appid\":\"10000000\",\"title\":\"Learn\",\"file_path\":\"/\",\"file_url\":\"index.html#/learn\"},"
                + "{\"h5_appid\":\"10000000\",\"title\":\"Talk\",\"file_path\":\"/\",\"file_url\":\"index.html#/talk\"}]}}",
                WebAppInfo.class);
        HybridAppManager.getInstance().h5AppMap.put("10000000", home);

        HomeActivity activity = (HomeActivity) AppRun.start(new Intent("com.quavovo.main.home")).get();
        // Comparing the JSON of the titles checks both the names and their order, Learn then Talk,
        // as listed in footBarList.
        assertEquals("[\"Learn\",\"Talk\"]", JSON.toJSONString(StartTest.tabTitles(activity)));
    }
}
