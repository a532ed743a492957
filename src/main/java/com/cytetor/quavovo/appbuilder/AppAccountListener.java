/*
 * Reacts to account state changes reported by the account manager. Logout reports events, stops
 * the messaging clients, tears down uploads and flushes logs. Login syncs cookies, binds analytics
 * to the account, creates the file table, sets up the TLog logger and starts the clients. Login
 * errors and environment changes clear cookies and stop uploads. Login start and service refresh
 * only rebind analytics or restart the clients.
 */
package com.cytetor.quavovo.appbuilder;

import com.alibaba.fastjson.JSONObject;
import com.norbevio.lib_upload_file.UpLoadManager;
import com.norbevio.lib_upload_file.db.FileDBKit;
import com.quavovo.analytics.ALSCompat;
import com.quavovo.auth.AccountCompat;
import com.quavovo.auth.AccountListener;
import com.quavovo.auth.AccountManager;
import com.quavovo.auth.logger.LogEventCompat;
import com.quavovo.auth.logger.LogFileClient;
import com.quavovo.bean.account.AccountItem;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.string.MD5;

import drl.arch.hybrid.cordova.WebSettingsCompat;
import drl.arch.logger.TLog;

public class AppAccountListener implements AccountListener {
    String TAG = "AppAccountListener";

    @Override
    public void onStateChanged(int code, String uid, boolean clickLogin) {
        L.i(TAG, StringCompat.string("onStateChanged,", AccountManager.loginError(code)));
        boolean agoraLogin = false;
        // Logout passes clickLogin through to stopClient, which hands it to the RTM client's
        // logout.
        if (code == STATE_LOGOUT) {
            ALSCompat.report("logout succ");
            ALSCompat.reportEvent(LogEventCompat.buildLogger(
                    "permission",
                    null,
                    LogEventCompat.buildPermission()
            ));
            JSONObject jsonObjectOut = new JSONObject();
            jsonObjectOut.put("desc", "登出");
            ALSCompat.reportEvent(LogEventCompat.buildCount("user",
                    "logout", jsonObjectOut));
            ClientCompat.stopClient(clickLogin);

            UpLoadManager.getInstance().onDestroy();

            TLog.comment();
            if (LogFileClient.getInstance() != null) {
                LogFileClient.getInstance().updateAsync();
            }
        } else if (code == STATE_LOGINED) {
            // Cookies are synced before any account detail is read, so web pages get the session
            // even when the account item is null.
            WebSettingsCompat.synUserCookies();
            AccountItem accountItem = AccountCompat.getAccountItem();
            if (accountItem != null) {
                ALSCompat.bindAccount(accountItem.getMobile(),
                        accountItem.getUid());
                // An agora_login value of exactly 1 enables Agora; any other value disables it.
                agoraLogin = accountItem.getAgora_login() == 1 ? true : false;
                String msg = StringCompat.string("login succ ,enableAgora=",
                        agoraLogin, ",agoraLogin=", accountItem.getAgora_login());
                L.e(TAG, msg + ",userClick=" + clickLogin);
                FileDBKit.tableCreate();
                ALSCompat.report(msg);
                ALSCompat.reportEvent(LogEventCompat.buildLogger(
                        "permission", null,
                        LogEventCompat.buildPermission()));
                try {
                    // The logger is keyed by the MD5 of the account; a failure here is ignored, so
                    // login goes on without TLog.
                    TLog.init(Lite.app, MD5.getStringMD5(AccountCompat
                            .getAccount()));
                    TLog.info(TAG, "onStateChanged", " login ok");
                } catch (Exception e) {
                }

            }

            // Runs even when the account item is null; startClient then does nothing, because it
            // needs an account too.
            ClientCompat.startClient(AppConf.debug);
            if (LogFileClient.getInstance() != null) {
                LogFileClient.getInstance().updateAsync();
            }
            JSONObject jsonObjectOut = new JSONObject();
            jsonObjectOut.put("desc", "登录");
            ALSCompat.reportEvent(LogEventCompat.buildCount("user",
                    "login", jsonObjectOut));
        } else if (code == STATE_LOGIN_ERROR) {
            // A login error and an environment change both clear cookies and destroy the upload
            // manager; only the error is reported.
            ALSCompat.report("login error");
            WebSettingsCompat.clearUserCookie();
            UpLoadManager.getInstance().onDestroy();
        } else if (code == STATE_ENV_CHANGE) {
            WebSettingsCompat.clearUserCookie();
            UpLoadManager.getInstance().onDestroy();
        } else if (code == STATE_START_LOGIN) {
            // Before login completes, only the uid is known, so it is bound as both identifiers.
            ALSCompat.bindAccount(uid, uid);
        } else if (code == STATE_LOGINED_REFRESH_SERVICE) {
            // A service refresh restarts the clients without sending login events.
            ClientCompat.startClient(AppConf.debug);
            AccountItem accountItem = AccountCompat.getAccountItem();
            if (accountItem != null) {
                agoraLogin = accountItem.getAgora_login() == 1 ? true : false;
                ALSCompat.report(StringCompat.string(
                        "refresh service login succ ,enableAgora=", agoraLogin,
                        ",agoraLogin=", accountItem.getAgora_login()));
            }
        }
    }
}
