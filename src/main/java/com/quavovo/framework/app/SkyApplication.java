/*
 * Base application that subclasses extend to install a crash screen and set up push services.
 * buildCrash configures and installs the crash handler at most once per application instance,
 * initLogger requests the log storage directory, and the two push initialisers must be supplied by
 * each subclass.
 */
package com.quavovo.framework.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cat.ereza.customactivityoncrash.CustomActivityOnCrash;
import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.quavovo.framework.util.storage.StorageType;
import com.quavovo.framework.util.storage.StorageUtil;

public abstract class SkyApplication extends Application {
    private boolean mCrashInit = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The flag makes repeat calls no-ops. Crashes in the background are handled silently, and two
     * crashes less than 4000 ms apart are not treated as separate events by the crash handler;
     * errorDrawable may be null.
     */
    protected void buildCrash(final Context context,
                              final Integer errorDrawable,
                              final Class<? extends Activity> restartActivityClass,
                              final Class<? extends Activity> errorActivityClass,
                              final CustomActivityOnCrash.EventListener listener) {
        if (!mCrashInit) {
            CaocConfig.Builder.create()
                    .backgroundMode(CaocConfig.BACKGROUND_MODE_SILENT)
                    .enabled(true)
                    .showErrorDetails(true)
                    .showRestartButton(true)
                    .trackActivities(true)
                    .minTimeBetweenCrashesMs(4000)
                    .errorDrawable(errorDrawable)
                    .restartActivity(restartActivityClass)
                    .errorActivity(errorActivityClass)
                    .eventListener(listener)
                    .apply();

            CustomActivityOnCrash.install(context);
            mCrashInit = true;
        }
    }

    protected void initLogger() {
        StorageUtil.getDirectoryByDirType(StorageType.TYPE_LOG);
    }

    public abstract void initMainPushKit();

    public abstract void initChannelPushKit();

}
