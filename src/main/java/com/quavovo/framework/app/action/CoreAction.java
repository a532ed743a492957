/*
 * Holds the local-broadcast action strings for logout, end of course, closing the app and exiting
 * activities, and sends them as Intents through BroadcastCompat. The fields start as bare suffixes
 * and init rewrites each one from the context's package name. So init should run once before any
 * receiver registers or any sender fires; otherwise the two sides can end up matching on different
 * strings.
 */
package com.quavovo.framework.app.action;

import android.content.Context;
import android.content.Intent;

import com.quavovo.framework.compat.BroadcastCompat;
import com.quavovo.framework.util.StringCompat;

public class CoreAction {
    private static String ACTION_ACCOUNT_LOGOUT = "_ACTION_ACCOUNT_LOGOUT";


    private static String ACTION_END_LESSION = "_ACTION_END_OF_COURSE";

    /**
     * * 关闭整个应用
     */
    private static String ACTION_CLOSE_APP = "_ACTION_CLOSE_APP";

    /**
     * * 退出所有Activity
     */
    private static String ACTION_ACTIVITY_EXIT = "_ACTION_ACTIVITY_EXIT";

    /**
     * * 退出所有Activity 带弹出框
     */
    private static String ACTION_ACTIVITY_EXIT_DIALOG = "_ACTION_ACTIVITY_EXIT_DIALOG";

    /**
     * Each action becomes StringCompat.string over the package name and the suffix literal, e.g.
     * package com.example.app with _ACTION_CLOSE_APP. Calling it again recomputes from the same
     * literals rather than stacking prefixes.
     */
    public static void init(Context context) {
        ACTION_ACCOUNT_LOGOUT = StringCompat.string(new String[]{context.getPackageName(), "_ACTION_ACCOUNT_LOGOUT"});

        ACTION_END_LESSION = StringCompat.string(new String[]{context.getPackageName(), "_ACTION_END_OF_COURSE"});

        ACTION_CLOSE_APP = StringCompat.string(new String[]{context.getPackageName(), "_ACTION_CLOSE_APP"});

        ACTION_ACTIVITY_EXIT = StringCompat.string(new String[]{context.getPackageName(), "_ACTION_ACTIVITY_EXIT"});

        ACTION_ACTIVITY_EXIT_DIALOG = StringCompat.string(new String[]{context.getPackageName(), "_ACTION_ACTIVITY_EXIT_DIALOG"});
    }

    public static String getActionActivityExit() {
        return ACTION_ACTIVITY_EXIT;
    }

    public static String getActionCloseApp() {
        return ACTION_CLOSE_APP;
    }

    public static String getActionActivityExitDialog() {
        return ACTION_ACTIVITY_EXIT_DIALOG;
    }

    public static void sendActivityExit() {
        sendBroadcastSync(getActionActivityExit());
    }

    public static void sendCloseApp() {
        sendBroadcastSync(getActionCloseApp());
    }

    public static void sendActivityExitDialog() {
        sendBroadcastSync(getActionActivityExitDialog());
    }

    public static final String getActionAccountLogout() {
        return ACTION_ACCOUNT_LOGOUT;
    }

    public static void sendLogoutAction() {
        BroadcastCompat.sendLocalBroadcastSync(new Intent(getActionAccountLogout()));
    }

    public static void sendBroadcastSync(String action) {
        BroadcastCompat.sendLocalBroadcastSync(new Intent(action));
    }

    /**
     * Unlike sendBroadcastSync and every other sender here, this uses BroadcastCompat's non-sync
     * sendLocalBroadcast.
     */
    public static void sendBroadcast(String action) {
        BroadcastCompat.sendLocalBroadcast(new Intent(action));
    }

    public static String getActionEndLession() {
        return ACTION_END_LESSION;
    }
}
