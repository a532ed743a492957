/*
 * Builds log event payloads and the device context sent with them. buildError and buildWarn create
 * err and warn bodies after checking them with filter. filter drops descriptions that mention
 * either of two log-server URLs or end in favicon.ico, and, when enableFilter is on, drops events
 * whose level, key and description were already recorded in CacheTable. buildCount and buildLogger
 * wrap a JSON data object with no filtering. buildRequest bundles bodies under a LogInfo header,
 * and buildPermission takes a snapshot of permission and audio state as numeric flags.
 */
package com.quavovo.auth.logger;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.auth.AccountCompat;
import com.quavovo.bean.logger.LogEventBody;
import com.quavovo.bean.logger.LogEventRequest;
import com.quavovo.bean.logger.LogInfo;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.dao.CacheTable;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.SystemUtil;
import com.quavovo.framework.util.string.MD5;
import com.quavovo.framework.util.sys.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class LogEventCompat {

    /**
     * Turns on de-duplication through CacheTable for err and warn events.
     */
    private static boolean enableFilter = false;

    /**
     * Returns true to drop an event. With a null or empty key, only the URL and favicon rules
     * apply; otherwise the key's MD5 is looked up, so an event is dropped once an identical key
     * has been written.
     */
    private static boolean filter(String key, String desc) {

        if (TextUtils.indexOf(desc, "http://dev-logs.sample.example") > -1 || TextUtils.indexOf(desc, "http://logs.sample.example") > -1) {
            return true;
        }

        if (!TextUtils.isEmpty(desc) && desc.endsWith("favicon.ico")) {
            return true;
        }

        if (TextUtils.isEmpty(key)) {
            return false;
        }

        String stringMD5 = MD5.getStringMD5(key);
        return CacheTable.getInstance().hasKeyValue(stringMD5);
    }

    public static LogEventBody buildError(String key, String desc) {

        if (enableFilter) {
            // The de-duplication key joins level, key and description, so the same key with a new
            // description still passes once.
            final String keyBuild = StringCompat.string("err", key, desc);
            if (filter(keyBuild, desc)) {
                return null;
            }
            final String stringMD5 = MD5.getStringMD5(keyBuild);
            // Records the event so that the next identical one is filtered; the raw key is stored
            // as the value.
            CacheTable.getInstance().writeItem(stringMD5, key);
        } else {

            // Without de-duplication, only the URL and favicon rules run.
            if (filter(null, desc)) {
                return null;
            }
        }

        LogEventBody bean = new LogEventBody();
        bean.setLevel("err");
        bean.setKey(key);
        // Error descriptions get the app build info appended, with two spaces and a newline after
        // the description and after the build info.
        String subj = StringCompat.string(desc, "  \n", Lite.appConf.getBuildAppInfo(), "  \n");
        bean.setDesc(subj);
        return bean;
    }

    public static LogEventBody buildWarn(String key, String desc) {

        // With de-duplication off, warnings pass with no URL or favicon check, unlike errors.
        if (enableFilter) {
            final String keyBuild = StringCompat.string("warn", key, desc);
            if (filter(keyBuild, desc)) {
                return null;
            }
            final String stringMD5 = MD5.getStringMD5(keyBuild);
            CacheTable.getInstance().writeItem(stringMD5, key);
        }
        LogEventBody bean = new LogEventBody();
        bean.setLevel("warn");
        bean.setKey(key);
        bean.setDesc(desc);
        return bean;
    }

    /**
     * Count and log bodies carry the caller's JSON data and never go through filter, so duplicates
     * and log-server URLs pass unchanged.
     */
    public static LogEventBody buildCount(String key, String desc, JSONObject data) {
        LogEventBody bean = new LogEventBody();
        bean.setLevel("count");
        bean.setKey(key);
        bean.setDesc(desc);
        bean.setData(data);
        return bean;
    }

    public static LogEventBody buildLogger(String key, String desc, JSONObject data) {
        LogEventBody bean = new LogEventBody();
        bean.setLevel("log");
        bean.setKey(key);
        bean.setDesc(desc);
        bean.setData(data);
        return bean;
    }

    @Deprecated
    public static LogEventRequest buildRequest(LogEventBody... beans) {
        // Returns null when beans is null. Null entries are skipped, so passing only nulls gives a
        // request with an empty data list.
        LogEventRequest request = null;
        if (beans != null) {
            request = new LogEventRequest();
            // The header is built from the current account's uid and mobile.
            final LogInfo logInfo = buildLogInfo(AccountCompat.getAccountUid(), AccountCompat.getMobile());
            request.setInfo(logInfo);

            List<LogEventBody> data = new ArrayList<LogEventBody>();
            for (LogEventBody bean : beans) {
                if (bean != null) {
                    data.add(bean);
                }
            }

            request.setData(data);
        }

        return request;
    }

    public static JSONObject buildPermission() {

        final Context context = Lite.getContext();
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final boolean speakerphoneOn = audioManager.isSpeakerphoneOn();

        // Each check gives 1 when granted, 0 when denied and 3 when the check itself throws.
        int MIC = checkPermissionImpl(Manifest.permission.RECORD_AUDIO);
        int CAMERA = checkPermissionImpl(Manifest.permission.CAMERA);
        // Speaker reflects the speakerphone state, not a permission.
        int SPEAKER = speakerphoneOn ? 1 : 0;

        // The storage write permission is reported under both storage and photo.
        int STORAGE = checkPermissionImpl(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        boolean notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        int PUSH = notificationsEnabled ? 1 : 0;

        JSONObject json = new JSONObject();
        json.put("camera", CAMERA);
        json.put("mic", MIC);
        json.put("speaker", SPEAKER);
        json.put("storage", STORAGE);
        json.put("photo", STORAGE);
        json.put("push", PUSH);
        return json;
    }

    private static int checkPermissionImpl(String permission) {
        try {
            final Context context = Lite.getContext();
            int i = ContextCompat.checkSelfPermission(context, permission);
            return i == PackageManager.PERMISSION_GRANTED ? 1 : 0;
        } catch (Exception e) {
            return 3;
        }
    }

    public static LogInfo buildLogInfo(final String accountUid, final String mobile) {
        LogInfo info = new LogInfo(Lite.appConf.getAppId());
        info.setAppId(Lite.appConf.getAppId());
        // The mobile goes through encryptionMobile before use, and an empty result is reported as
        // unknown.
        final String encryptionMobile = StringCompat.encryptionMobile(mobile);
        info.setVersion(AppConf.vName);
        if (SystemUtil.isPad()) {
            info.setType("android pad");
        } else {
            info.setType("android phone");
        }

        // Catching Error as well keeps a failed device lookup from aborting the build; os, model
        // or network then stay unset from the failing call onward.
        try {
            info.setOs(StringCompat.string("android ", SystemUtil.getSystemVersion()));
            info.setModel(SystemUtil.getPhoneName());
            info.setNetwork(NetworkUtil.networks(Lite.getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        // A blank uid is sent as unknown, so the header always has a uid value.
        if (TextUtils.isEmpty(accountUid)) info.setUid("unknown");
        else info.setUid(accountUid);
        if (TextUtils.isEmpty(encryptionMobile)) info.setMobile("unknown");
        else info.setMobile(encryptionMobile);
        return info;
    }
}
