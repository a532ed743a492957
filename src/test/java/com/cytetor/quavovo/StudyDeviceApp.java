/*
 * An application subclass for tests run with @Config(application = ...); it changes only the
 * Resources it hands out, so that one flag reads true.
 */
package com.cytetor.quavovo;

import android.content.res.Resources;

/**
 * The app as built for study devices: its build setting conf_isStudyDevices reads true (the
 * resource RalbeRenApplicon builds AppConf from); every other resource reads as built.
 */
public class StudyDeviceApp extends RalbeRenApplicon {
    private Resources resources;

    @Override
    public Resources getResources() {
        // Built once, on first use, and reused afterwards.
        if (resources == null) {
            Resources base = super.getResources();
            resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public boolean getBoolean(int id) {
                    // Any other id falls through to the real value.
                    return id == R.bool.conf_isStudyDevices || super.getBoolean(id);
                }
            };
        }
        return resources;
    }
}
