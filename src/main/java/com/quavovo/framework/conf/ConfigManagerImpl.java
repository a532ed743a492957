/*
 * Configuration store backed by ConfigTable and filled from a remote config service. startAsyn
 * clears the table when the saved flavor differs from the current one, then runs startSynch on a
 * background task. startSynch fetches two JSON maps, writes every key into the table, records the
 * flavor, refreshes EnvApi and LinkCompat, and notifies listeners. The typed readers look an item
 * up in the table and pass it through splitItem, falling back to the caller's default.
 */
package com.quavovo.framework.conf;

import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.umcrash.UMCrash;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.dao.ConfigTable;
import com.quavovo.framework.env.EnvApi;
import com.quavovo.framework.env.EnvMode;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.retrofit.RetrofitCompat;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.network.api.ApolloApi;

import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

class ConfigManagerImpl extends ConfigManager {
    /**
     * Set while a sync task is queued or running, so repeated startAsyn calls do not start another
     * one. It is cleared in the task's finally block.
     */
    private boolean runAsyn = Boolean.FALSE;
    private boolean enable = Boolean.TRUE;

    /**
     * Key in Lite.kvCache that holds the flavor the cached table was filled for.
     */
    private final String CONF_ENV = "app_conf_env";

    public ConfigManagerImpl() {
        L.i(TAG, "new ConfigManagerImpl() enable=" + enable);
    }

    @Override
    public void startAsyn() {
        if(!enable) {
            return;
        }

        L.i(TAG, "startAsync+++", runAsyn);

        if(runAsyn) {
            return;
        }

        //清除旧缓存
        try {
            // If the cached flavor is absent or differs, the table is cleared so that items from
            // another flavor are not read. Errors here are ignored and the sync goes ahead.
            String installed = Lite.kvCache.read(CONF_ENV,null);
            if(!TextUtils.equals(installed, Lite.appConf.getFlavor())) {
                L.i(TAG, "clean old version configs");
                ConfigTable.getInstance().clear();
            }
        }catch (Exception e) {
        }

        runAsyn = Boolean.TRUE;

        Lite.task.post(new Runnable() {
            @Override
            public void run() {
                try {
                    startSynch();
                } finally {
                    runAsyn = Boolean.FALSE;
                }
            }
        });
    }

    private JSONObject updateConfigfiles() {
        // One of three config URLs, picked by the environment mode.
        String url = EnvMode.envUri(EnvApi.URL_CONFIG_TEST
                , EnvApi.URL_CONFIG
                , EnvApi.URL_CONFIG_FAT);
        ApolloApi api = RetrofitCompat.buildUrlApi(ApolloApi.class, url);
        Call<JSONObject> call = api.configfiles(AppConf.pkg);
        JSONObject object = null;
        try {
            Response<JSONObject> v4Response = call.execute();
            if(!v4Response.isSuccessful()) {
                if(null != v4Response.errorBody()) {
                    L.i(TAG, StringCompat.string(v4Response.errorBody().string()));
                }
                return object;
            }

            object = v4Response.body();

            if(null == object) {
                return object;
            }

            L.i(TAG, StringCompat.string("Response:"
                    , JSON.toJSONString(object)));
            return object;
        }catch (Exception e) {
            e.printStackTrace();
            UMCrash.generateCustomLog(e, "UmengException");
            L.i(TAG, StringCompat.string("-->error:", StringCompat.exceptionString(e)));
        }finally {
            // Because this return is in a finally block, any exception ends in whatever object
            // holds, usually null, and no exception ever leaves this method.
            return object;
        }
    }

    private JSONObject updateConfigfilesApiList() {
        String url = EnvMode.envUri(EnvApi.URL_CONFIG_TEST
                , EnvApi.URL_CONFIG
                , EnvApi.URL_CONFIG_FAT);
        ApolloApi api = RetrofitCompat.buildUrlApi(ApolloApi.class, url);
        // Same request flow as updateConfigfiles, but against the configApiList endpoint and
        // without logging the body.
        Call<JSONObject> call = api.configApiList(AppConf.pkg);
        JSONObject object = null;
        try {
            Response<JSONObject> v4Response = call.execute();
            if(!v4Response.isSuccessful()) {
                if(null != v4Response.errorBody()) {
                    L.i(TAG, StringCompat.string(v4Response.errorBody().string()));
                }
                return object;
            }

            object = v4Response.body();

            if(null == object) {
                return object;
            }
        }catch (Exception e) {
            e.printStackTrace();
            UMCrash.generateCustomLog(e, "UmengException");
            L.i(TAG, StringCompat.string("-->error:", StringCompat.exceptionString(e)));
        }finally {
            return object;
        }
    }

    public void startSynch() {
        L.i(TAG, "startSynch+++");

        JSONObject files = null;
        JSONObject api = null;

        try {
            // Both fetches finish before any write. A null result is skipped by writeImpl.
            files = updateConfigfiles();
            api = updateConfigfilesApiList();
            writeImpl(files);
            writeImpl(api);
        }catch (SQLiteException e) {
            try {
                writeImpl(files);
                writeImpl(api);
            }catch (Exception e1) {
                L.i(TAG, StringCompat.string("-->error:", StringCompat.exceptionString(e1)));
            }
        }catch (Exception e) {
            try {
                writeImpl(files);
                writeImpl(api);
            }catch (Exception e1) {
                L.i(TAG, StringCompat.string("-->error:", StringCompat.exceptionString(e1)));
            }
        }

        // Recording the flavor after the writes stops the next startAsyn from clearing this data.
        Lite.kvCache.save(CONF_ENV, Lite.appConf.getFlavor());

        L.i(TAG, "save version configs->", Lite.appConf.getFlavor());

        EnvApi.update();
        LinkCompat.install();
        // Listeners run synchronously on the thread running startSynch, which is the background
        // task when the sync was started by startAsyn.
        notifylistener(false);
        L.i(TAG, "startSynch---");
    }

    private void writeImpl(JSONObject object) {
        if(null == object) {
            return;
        }
        Set<String> keys = object.keySet();
        if(keys != null) {
            for(String key : keys) {
                // Every top-level value, nested objects included, is written in its string form
                // under its own key.
                String value = object.getString(key);
                ConfigTable.getInstance().writeItem(key, value);
                L.i(TAG, StringCompat.string("k=", key, ",v=", StringCompat.formatLog(value)));
            }
        }
    }

    /**
     * vCode/id,...
     */
    private String splitItem(String string) {
        if(TextUtils.isEmpty(string)) {
            return null;
        }
        // Only text containing both "," and "/" is treated as a per-version list. For example,
        // "1,205/0" with vCode 205 splits into "1" and "205/0"; the second entry starts with
        // "205", so "0" is returned. With no matching entry, the first entry "1" is returned. Text
        // lacking either character is returned whole.
        if(string.indexOf(",") > -1 && string.indexOf("/") > -1) {
            String code = String.valueOf(AppConf.vCode);
            String[] values = string.split(",");
            if(values.length > 1) {
                String value = values[0];
                for(String value1 : values) {
                    // Matching is by prefix, so an entry is chosen whenever its text starts with
                    // the version code digits.
                    if(value1.startsWith(code)) {
                        String[] values1 = value1.split("/");
                        if(values1 != null && values1.length == 2) {
                            return values1[1];
                        }
                    }
                }
                return value;
            }else if(values.length == 1) {
                return values[0];
            }
        }else {
            return string;
        }
        return null;
    }

    @Override
    public boolean enableItem(String itemId, boolean def) {
        L.i(TAG, "enableItem");

        final ConfigTable table = ConfigTable.getInstance();

        if(table.hasKeyValue(itemId)) {
            String isenable = table.readItem(itemId, null);

            String value = splitItem(isenable);
            // This check is on the raw stored text. When that text is non-empty but splitItem
            // returns null, parseBoolean(null) gives false rather than def. Any value other than
            // 1, 0 or "true" in any letter case also gives false.
            if(!TextUtils.isEmpty(isenable)) {
                try {
                    if(TextUtils.equals(value, "1")) {
                        def = Boolean.TRUE;
                    }else if(TextUtils.equals(value, "0")) {
                        def = Boolean.FALSE;
                    }else {
                        def = Boolean.parseBoolean(value);
                    }
                } catch (Throwable t) {
                }
            }
        }
        return def;
    }

    @Override
    public String getConfigString(String itemId, String def) {
        L.i(TAG, "getString");

        final ConfigTable table = ConfigTable.getInstance();

        if(table.hasKeyValue(itemId)) {
            String isenable = table.readItem(itemId, null);
            String value = splitItem(isenable);
            // An empty or null resolved value falls back to def.
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return def;
    }

    /**
     * 是否需要vCode 过滤
     * @param split
     */
    @Override
    public String getConfigString(String itemId, String def, boolean split) {
        L.i(TAG, "getString");

        final ConfigTable table = ConfigTable.getInstance();

        if(table.hasKeyValue(itemId)) {
            String isenable = table.readItem(itemId, null);
            // With split false, the raw stored text is returned as is, even when null or empty,
            // and the version filter is skipped.
            if(split) {
                String value = splitItem(isenable);
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }else {
                return isenable;
            }
        }
        return def;
    }

    @Override
    public int getConfigInt(String itemId, int def) {
        L.i(TAG, "getInt");

        final ConfigTable table = ConfigTable.getInstance();

        if(table.hasKeyValue(itemId)) {
            String isenable = table.readItem(itemId, null);

            String value = splitItem(isenable);
            if(!TextUtils.isEmpty(value)) {
                try {
                    // Text that is not a valid int falls back to def.
                    return Integer.parseInt(value);
                } catch (Throwable t) {
                }
            }
        }
        return def;
    }

    @Override
    public void dispose() {
    }
}
