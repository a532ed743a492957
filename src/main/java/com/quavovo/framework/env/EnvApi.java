/*
 * Holds service base URLs for the test and production environments and picks between them by the
 * app's configured environment mode string. update overwrites the mutable URL fields from
 * configuration keys according to the current mode, so it should run before callers read those
 * fields or build the host list. envUri turns each test/production pair into one URL, and uriList
 * reduces those to host names plus a fixed set of extra hosts.
 */
package com.quavovo.framework.env;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.quavovo.framework.Lite;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.logger.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 解绑环境和url的api接口
 */
public class EnvApi {

    /**
     * Mode constants: the mode matches dev or pro when it equals the constant or merely starts
     * with it, while fat is matched anywhere in the mode string.
     */
    public static final String PRO = "pro";
    public static final String DEV = "dev";
    public static final String FAT = "fat";

    //上报错误的测试接口
    public static final String ERROR_TEST_URL = "http://dev-logs.service.example";
    //上报错误的线上接口
    public static final String ERROR_URL = "http://logs.service.example";
    //日志上传接口
    public static final String REPORT_TEST_URL = "http://dev.query.service.example";
    public static final String REPORT_URL = "https://query.service.example";

    /**
     * These config URLs are final; in this class they feed only the host list, where the fat
     * variant can be chosen.
     */
    public static final String URL_CONFIG_TEST = "https://dev-client-config.service.example";
    public static final String URL_CONFIG = "https://client-config.service.example";
    //灰度
    public static final String URL_CONFIG_FAT = "https://fat-client-config.service.example";

    public static String URL_IM_TEST = "http://dev.im-server.service.example";
    public static String URL_API_TEST = "http://grayci.service.example";
    public static String URL_MEDIA_TEST = "http://dev.media-center.service.example";
    public static String URL_CARD_TEST = "http://dev.activity.service.example";

    public static String URL_IM = "https://im-server.service.example";
    public static String URL_API = "https://sedu.service.example";
    public static String SERVER_TIME_URL = "https://gettime.service.example/";
    /**
     * Attachment and audio URLs have no test counterpart, so both branches of update write the
     * same two fields.
     */
    public static String SERVER_ATTACHMENT_URL = "http://edu.service.example/attachment";
    public static String SERVER_AUDIO_URL = "http://edu.service.example/attachment";
    public static String URL_CARD = "https://activity.service.example";
    public static String URL_MEDIA = "http://media-center.service.example";

    /**
     * 更新链接类容
     */
    public static void update() {
        L.i("Env", "update");
        // The branch uses EnvMode's checks, which read the same mode string as this class; a mode
        // that is neither dev- nor pro-prefixed, such as plain fat, changes nothing.
        if (EnvMode.isEnvProduction()) {
            // The same configuration keys are read in both branches, each with the field's current
            // value passed as the second argument, so only the active environment's fields are
            // replaced.
            URL_IM = ApolloCompat.readConf("api.im.url", URL_IM);
            URL_API = ApolloCompat.readConf("api.url", URL_API);
            URL_CARD = ApolloCompat.readConf("api.card.url", URL_CARD);
            URL_MEDIA = ApolloCompat.readConf("api.media.url", URL_MEDIA);
            SERVER_ATTACHMENT_URL = ApolloCompat.readConf("api.img.url", SERVER_ATTACHMENT_URL);
            SERVER_AUDIO_URL = ApolloCompat.readConf("api.audio.url", SERVER_AUDIO_URL);
        } else if (EnvMode.isEnvTest()) {
            URL_IM_TEST = ApolloCompat.readConf("api.im.url", URL_IM_TEST);
            Log.e("api.im.url", URL_IM_TEST);
            URL_API_TEST = ApolloCompat.readConf("api.url", URL_API_TEST);
            URL_CARD_TEST = ApolloCompat.readConf("api.card.url", URL_CARD_TEST);
            URL_MEDIA_TEST = ApolloCompat.readConf("api.media.url", URL_MEDIA_TEST);
            SERVER_ATTACHMENT_URL = ApolloCompat.readConf("api.img.url", SERVER_ATTACHMENT_URL);
            SERVER_AUDIO_URL = ApolloCompat.readConf("api.audio.url", SERVER_AUDIO_URL);
        }
    }


    /* 设置环境返回 */

    /**
     * 测试环境
     */
    public static final boolean isEnvTest() {
        // Exact dev returns at once; otherwise any non-empty mode starting with dev, such as dev2,
        // also counts, and a null or empty mode does not.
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
        // The url argument only has to be non-empty; the answer then depends solely on whether fat
        // appears anywhere in the mode, e.g. pro-fat yes, pro no.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return TextUtils.indexOf(Lite.appConf.getEnvMode(), FAT) != -1;
    }

    /**
     * 环境判定
     */
    public static final String envUri(String URL_TEST, String url) {
        // Test wins first; any mode that is neither test nor production, null included, also falls
        // back to the test URL.
        return isEnvTest() ? URL_TEST :
                (isEnvProduction() ? url : URL_TEST);
    }

    /**
     * 灰度环境判定
     */
    public static final String envUri(String URL_TEST, String url, String URL_FAT) {
        // Fat is consulted only after the production check, so it takes effect for modes like
        // pro-fat; a bare fat mode is not production and gets URL_TEST.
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
        // Six environment-dependent hosts come first in a fixed order (IM, API, card, media,
        // report, config), then six constant hosts, twelve entries in all; the constant ones are
        // listed whatever the mode.
        List<String> list = new ArrayList<String>();
        list.add(envUriHost(URL_IM_TEST, URL_IM));
        list.add(envUriHost(URL_API_TEST, URL_API));
        list.add(envUriHost(URL_CARD_TEST, URL_CARD));
        list.add(envUriHost(URL_MEDIA_TEST, URL_MEDIA));
        list.add(envUriHost(REPORT_TEST_URL, REPORT_URL));
        list.add(envUriHost(URL_CONFIG_TEST, URL_CONFIG, URL_CONFIG_FAT));
        list.add("joy-office-storage.service.example");
        list.add("dev.query.service.example");
        list.add("res.ops.service.example");
        list.add("dev.task.service.example");
        list.add("a.service.example");
        list.add("ai-lesson.service.example");
        return list.toArray(new String[list.size()]);
    }
}
