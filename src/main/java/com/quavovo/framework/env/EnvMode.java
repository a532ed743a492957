/*
 * Deprecated final class repeating EnvApi's mode checks, URL selection and host extraction with
 * identical rules. EnvApi.update relies on this class's isEnvTest and isEnvProduction, and uriList
 * here reads EnvApi's mutable URL fields, so its result reflects whatever update last wrote.
 */
package com.quavovo.framework.env;

import android.net.Uri;
import android.text.TextUtils;

import com.quavovo.framework.Lite;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public final class EnvMode {

    public static final String PRO = "pro";
    public static final String DEV = "dev";
    public static final String FAT = "fat";


    /* 设置环境返回 */

    /**
     * 测试环境
     */
    public static final boolean isEnvTest() {
        // A mode counts as test when it is dev or any non-empty string starting with dev; null
        // gives false.
        if (TextUtils.equals(Lite.appConf.getEnvMode(), DEV)) {
            return true;
        } else {
            String env = Lite.appConf.getEnvMode();
            return (!TextUtils.isEmpty(env)) && env.startsWith(DEV);
        }
    }

    /**
     * 是否是线上环境
     */
    public static final boolean isEnvProduction() {
        if (TextUtils.equals(Lite.appConf.getEnvMode(), PRO)) {
            return true;
        } else {
            String env = Lite.appConf.getEnvMode();
            return (!TextUtils.isEmpty(env)) && env.startsWith(PRO);
        }
    }

    /**
     * 灰度环境
     */
    public static final boolean isEnvFat(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Once url is non-empty, only the presence of fat anywhere in the mode matters.
        return TextUtils.indexOf(Lite.appConf.getEnvMode(), FAT) != -1;
    }

    /**
     * 环境判定
     */
    public static final String envUri(String URL_TEST, String url) {
        return isEnvTest() ? URL_TEST :
                (isEnvProduction() ? url : URL_TEST);
    }

    /**
     * 灰度环境判定
     */
    public static final String envUri(String URL_TEST, String url, String URL_FAT) {
        // A mode such as pro-fat picks URL_FAT; plain fat is not production and falls through to
        // URL_TEST.
        return isEnvTest() ? URL_TEST :
                (isEnvProduction() ?
                        (isEnvFat(URL_FAT) ? URL_FAT : url) : URL_TEST);
    }

    /**
     * 抽取host
     */
    private static final String envUriHost(String URL_TEST, String url) {
        String host = envUri(URL_TEST, url);
        try {
            // A parse exception is swallowed, leaving the whole URL as the returned value.
            host = Uri.parse(host).getHost();
        } catch (Exception e) {

        }
        return host;
    }

    /**
     * 抽取host
     */
    private static final String envUriHost(String URL_TEST, String url, String URL_FAT) {
        String host = envUri(URL_TEST, url, URL_FAT);
        try {
            host = Uri.parse(host).getHost();
        } catch (Exception e) {

        }
        return host;
    }

    /**
     * 获取所有的host地址
     */
    public static final String[] uriList() {
        List<String> list = new ArrayList<String>();
        // Same order and twelve entries as EnvApi.uriList, built from EnvApi's current field
        // values.
        list.add(envUriHost(EnvApi.URL_IM_TEST, EnvApi.URL_IM));
        list.add(envUriHost(EnvApi.URL_API_TEST, EnvApi.URL_API));
        list.add(envUriHost(EnvApi.URL_CARD_TEST, EnvApi.URL_CARD));
        list.add(envUriHost(EnvApi.URL_MEDIA_TEST, EnvApi.URL_MEDIA));
        list.add(envUriHost(EnvApi.REPORT_TEST_URL, EnvApi.REPORT_URL));
        list.add(envUriHost(EnvApi.URL_CONFIG_TEST, EnvApi.URL_CONFIG, EnvApi.URL_CONFIG_FAT));
        list.add("joy-office-storage.service.example");
        list.add("dev.query.service.example");
        list.add("res.ops.service.example");
        list.add("dev.task.service.example");
        list.add("a.service.example");
        list.add("ai-lesson.service.example");
        return list.toArray(new String[list.size()]);
    }
}
