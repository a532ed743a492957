/*
 * Process-wide holder for a single push-channel implementation, plus the abstract operations it
 * has to provide. install() creates the instance by reflection and stores it in a static field.
 * getInstance() and checkInit() only read that field, so callers get null before install() runs or
 * after it failed.
 */
package com.quavovo.framework.push;

import android.content.Context;

/**
 * The push channel of the app. The application installs its implementation once at start
 * with {@link #install(Class)}; {@link #checkInit()} tells whether that has happened.
 */
public abstract class Push {
    public static final String TAG = "PushKit";

    private static Push instance;

    /**
     * Creates the push implementation (public no-argument constructor) used by
     * {@link #getInstance()}; a class that cannot be created leaves push uninstalled.
     */
    public static void install(Class<? extends Push> cls) {
        try {
            // Class.newInstance needs an accessible no-argument constructor. A later install
            // replaces the earlier instance, while a failed one leaves any previous instance in
            // place.
            instance = cls.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the installed push implementation, or null before {@link #install(Class)}
     */
    public static Push getInstance() {
        return instance;
    }

    /**
     * @return true when a push implementation is installed
     */
    public static boolean checkInit() {
        return instance != null;
    }

    public abstract void setEnable(boolean enable);

    public abstract String getDeviceId();

    public abstract boolean isBindAccount();

    public abstract void bindAccount(String account);

    public abstract void unbindAccount();

    public abstract void clearNotifications();

    public abstract void agreeToPrivacyPolicy(Context context);

    public abstract void initCloudChannel(Context context);

    public abstract void turnOpenPushChannel();

    public abstract void turnClosePushChannel();

    public abstract void onMessage(String title, String content);
}
