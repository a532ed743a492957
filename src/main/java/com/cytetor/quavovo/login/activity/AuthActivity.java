/*
 * Shows the web authorization page inside the hybrid web container and checks the caller.
 * onFrontCreate rewrites the launching intent with a fixed app id, index page, empty path, hash
 * parameter and a url chosen by environment. onCreate prepares app initialization, the account
 * listener, the JS bridge and hybrid apps before calling the superclass. A caller without the
 * __APP_AUTH_KEY extra gets a prompt that cannot be cancelled and whose only button finishes the
 * activity.
 */
package com.cytetor.quavovo.login.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cytetor.quavovo.appbuilder.AppAccountListener;
import com.cytetor.quavovo.appbuilder.InitTask;
import com.cytetor.quavovo.appbuilder.JSBridgeProvider;
import com.quavovo.auth.AccountManager;
import com.quavovo.base.h5app.HybridAppManager;
import com.quavovo.dialog.OnPositiveListener;
import com.quavovo.dialog.PromptDialog;
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.cache.Keys;
import com.quavovo.framework.env.EnvApi;
import com.quavovo.framework.logger.L;

import drl.arch.hybrid.ui.HybridWebActivity;

public class AuthActivity extends HybridWebActivity {

    private String TAG = "AuthActivity";

    @Override
    protected void onFrontCreate() {
        super.onFrontCreate();

        Intent intent = getIntent();
        String __APP_APPID_KEY = "10000800";
        intent.putExtra("key_h5_appid", __APP_APPID_KEY);
        if (EnvApi.isEnvProduction()) {
            intent.putExtra("url", "https://api.example-app.example/oauth/index.html#/");
        } else {
            intent.putExtra("url", "https://dev.api.example-app.example/oauth/index.html#/");
        }
        intent.putExtra("key_h5_index", "index.html");
        intent.putExtra("key_h5_path", "");
        intent.putExtra("key_h5parameter", "#/");

        // setIntent makes later getIntent calls return the intent that now holds these extras.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs only if the app is not initialized yet. Agreement counts as given when the
        // cached agree value is non-empty.
        if (!AppConf.appInit) {
            boolean agree = !TextUtils.isEmpty(Lite.kvCache.read(Keys.KEY_APP_AGREE));
            Lite.task.post(new InitTask(agree));
        }

        // A listener is added only when the count is zero or less, so repeated launches do not
        // stack listeners.
        if (AccountManager.getInstance().getAccountListener() <= 0) {
            AccountManager.getInstance().addAccountListener(new AppAccountListener());
        }
        JSBridgeProvider.registerApi();
        HybridAppManager.install();
        // Bridge, account and hybrid app setup happen before the superclass creates the web page.
        super.onCreate(savedInstanceState);

        String __APP_AUTH_KEY = getIntent().getStringExtra("__APP_AUTH_KEY");
        if (TextUtils.isEmpty(__APP_AUTH_KEY)) {
            PromptDialog promptDialog = new PromptDialog(this, 0);
            promptDialog.setContentText("验证AppKey不通过");
            promptDialog.setCancelable(false);
            promptDialog.setPositiveListener("关闭", new OnPositiveListener() {
                @Override
                public void onClick(Dialog dialog) {
                    AuthActivity.this.finish();
                }
            });
            promptDialog.show();
        }

        boolean loginCache = AccountManager.getInstance().isLoginCache();
        boolean login = AccountManager.getInstance().isLogin();
        L.i(TAG, "loginCache-->", loginCache);
        L.i(TAG, "login-->", login);
        // Cancelled is the default result, and the caller receives it unless a later setResult
        // replaces it.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
