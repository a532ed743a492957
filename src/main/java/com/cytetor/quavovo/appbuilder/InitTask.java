/*
 * Runs the app's one-time startup work as a Runnable, guarded by AppConf.appInit. It loads the
 * databases, registers the account listener, builds the HTTP stack, starts config, upload,
 * logging, analytics and hybrid modules, and then registers JS APIs and the job scheduler. The
 * agree flag controls only the full UMeng init and the push privacy consent; preInit always runs.
 * initLogger is guarded by its own static flag.
 */
package com.cytetor.quavovo.appbuilder;

import android.net.http.HttpResponseCache;

import com.talbeno.tinylog.TinyLogFileLogout;
import com.cytetor.rtc.logger.LogClientImpl;
import com.cytetor.quavovo.ai.AiUpload;
import com.umeng.commonsdk.UMConfigure;
import com.norbevio.lib_upload_file.db.FileDBKit;
import com.quavovo.analytics.Analytics;
import com.quavovo.analytics.HttpCodeCountInterceptor;
import com.quavovo.analytics.dao.AlsDBHelper;
import com.quavovo.auth.AccountManager;
import com.quavovo.auth.logger.LogFileClient;
import com.quavovo.base.h5app.HybridAppManager;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.conf.ConfigManager;
import com.quavovo.framework.dao.DataBaseManager;
import com.quavovo.framework.dao.v2.DownLoadTable;
import com.quavovo.framework.env.EnvApi;
import com.quavovo.framework.env.EnvMode;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.push.Push;
import com.quavovo.framework.retrofit.RetrofitCompat;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.SystemUtil;
import com.quavovo.framework.util.storage.StorageType;
import com.quavovo.framework.util.storage.StorageUtil;

import drl.arch.hybrid.HybridAppCompat;

import java.io.File;

public class InitTask implements Runnable {
    public boolean agree = false;

    public InitTask(boolean agree){
        this.agree = agree;
    }
    @Override
    public void run() {
        // The flag is set before any work, so a failure partway through is never rerun.
        if (AppConf.appInit) {
            // To Avoid 重复调用
            return;
        }
        L.i("InitTask","run+");
        AppConf.appInit = true;
        DataBaseManager.getInstance().onLoad();
        AlsDBHelper.getInstance().onLoad();
        // Clears the JVM-wide HTTP proxy properties, so later HTTP clients do not read a proxy
        // host or port from them.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // The listener is added only when none is registered, so repeated startup paths do not add
        // it twice.
        if (AccountManager.getInstance().getAccountListener() <= 0) {
            AccountManager.getInstance().addAccountListener(new AppAccountListener());
        }
        // The count interceptor and DNS are configured before buildOKHttpClient is called.
        RetrofitCompat.buildCountInterceptor(new HttpCodeCountInterceptor());
        RetrofitCompat.buildDns();
        RetrofitCompat.buildOKHttpClient();
        ConfigManager.getInstance().startAsyn();
        AiUpload.onAIUploadInit();
        LogFileClient.install(LogClientImpl.class);
        initLogger();
        Analytics.install();
        HybridAppManager.install();
        DownLoadTable.updateAccount();
        Analytics.getInstance().setReportCount(1);
        UMConfigure.setLogEnabled(AppConf.debug);
        UMConfigure.preInit(Lite.getContext(), null, null);
        // Without agreement UMeng stays pre-initialized, and push consent is skipped.
        if(agree){
            UMConfigure.init(Lite.getContext(), UMConfigure.DEVICE_TYPE_PHONE, null);
            if (Push.checkInit()) {
                Push.getInstance().agreeToPrivacyPolicy(Lite.app);
            }
        }
        UMConfigure.setEncryptEnabled(true);
        HybridAppCompat.init();
        //文件管理初始见
        FileDBKit.install(Lite.getContext());
        // Initialize
        try {
            // The cache size is 512 * 1024 * 1024 = 536870912 bytes; if install fails, the error
            // is printed and startup continues.
            HttpResponseCache.install(new File(StorageUtil.getDirectoryByDirType(StorageType.TYPE_HCACHE)),
                    512 * 1024 * 1024);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        JSBridgeProvider.registerApi();
        JobCompat.startJobScheduler();
        L.i("Env", new String[]{"URL_API->", EnvMode.envUri(EnvApi.URL_API_TEST, EnvApi.URL_API)});
        L.i("Env", Lite.appConf.getBuildAppInfo()); //build info
    }

    /**
     * Static, so it is shared by every InitTask and stops the file logger from being set up twice.
     */
    public static boolean isInitLogger;

    /**
     * 更新日志模块
     */
    private void initLogger() {
        // Returns at once after the first setup; the flag is set before the log output is created.
        if (isInitLogger) {
            return;
        }
        String logFolder = StorageUtil.getDirectoryByDirType(StorageType.TYPE_LOG);
        isInitLogger = true;
        com.talbeno.logger.L.setLogOut(new TinyLogFileLogout(logFolder));
        com.talbeno.logger.L.open();
        com.talbeno.logger.L.i("LOG", StringCompat.string("Device->", SystemUtil.getDeviceName(), " ", Lite.appConf.getBuildAppInfo()));
    }

}
