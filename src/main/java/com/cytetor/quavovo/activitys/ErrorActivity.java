/*
 * Handles the screen that CustomActivityOnCrash opens after a crash. It reads the crash config and
 * stack trace from the launching intent, reports the trace to the analytics SDK, installs the
 * framework again, then logs the trace and saves it under "KEY_APP_CRASH". After that it restarts
 * the app unless this is a study device, and it always finishes itself.
 */
package com.cytetor.quavovo.activitys;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.cytetor.quavovo.appbuilder.AppReportEventListener;
import com.umeng.analytics.MobclickAgent;
import com.quavovo.base.client.SimpleApiClient;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;

public class ErrorActivity extends AppCompatActivity {
    String TAG = "ErrorActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * Get Config from the crash intent
         */

        final CaocConfig config = CustomActivityOnCrash.getConfigFromIntent(getIntent());

        /**
         * Get stacktrace from the crash intent, report and store it
         */
        try {
            String stcktrce = CustomActivityOnCrash.getStackTraceFromIntent(getIntent());
            MobclickAgent.reportError(getApplicationContext(),stcktrce);
            // The framework is installed before the log and key-value cache calls below, which
            // both go through Lite. A failure anywhere in this block skips the remaining steps.
            Lite.install(getApplication(), new SimpleApiClient(), AppReportEventListener.class);
            L.i(TAG, StringCompat.string("StackTrace->",stcktrce));
            Lite.kvCache.save("KEY_APP_CRASH", stcktrce);

        } catch (Exception e) {

        }
        // On study devices the app is not restarted. The crash screen only closes.
        if (!Lite.appConf.isStudyDevices()){
            CustomActivityOnCrash.restartApplication(this, config);
        }
        finish();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
