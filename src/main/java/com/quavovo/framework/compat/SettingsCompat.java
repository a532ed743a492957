/*
 * Launches the system settings or this app's details page, falling back from the details page to
 * general settings when it cannot be started.
 */
package com.quavovo.framework.compat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens system settings screens.
 */
public class SettingsCompat {

    /**
     * Opens the system settings (from any context).
     */
    public static void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no settings activity, the failure is only printed and nothing opens.
            e.printStackTrace();
        }
    }

    /**
     * Opens this app's details page in the system settings (permissions, notifications).
     */
    public static void startDetailSetting(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI with this app's package name selects which app's details page opens.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Falls back to the general settings screen.
            openSettings(activity);
        }
    }
}
