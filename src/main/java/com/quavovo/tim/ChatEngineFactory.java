/*
 * Keeps a single ChatClient, created by reflection from a class and registered with ChatKit, and
 * forwards logout and UI teardown to it. install and destory are synchronized and work as a pair.
 * install acts only while no engine exists. destory clears both the field and ChatKit's reference
 * before disposing the old engine, so a later install builds a fresh one.
 */
package com.quavovo.tim;

import com.chat.kit.ChatClient;
import com.chat.kit.ChatKit;
import com.quavovo.framework.logger.L;

/**
 * Holds the one chat engine of the app (created from its class by install()).
 */
public class ChatEngineFactory {

    private static final String TAG = "ChatEngineFactory";
    private static ChatClient sInstance;

    /**
     * Creates the engine once; later calls keep the existing one.
     */
    public static synchronized void install(Class<? extends ChatClient> clazz) {
        if (sInstance == null && clazz != null) {
            try {
                // newInstance needs an accessible no-argument constructor. If it fails, the error
                // is logged and the engine stays null, so a later install can retry.
                sInstance = clazz.newInstance();
                ChatKit.setChatClient(sInstance);
            } catch (Exception e) {
                L.e(TAG, "install", e);
            }
        }
    }

    public static ChatClient getInstance() {
        return sInstance;
    }

    /**
     * Signs the engine out. The flag is handed on as ChatClient.logout's "user" flag: true when
     * the user logs out (IMFactoryCompat passes the RTM client's isExit here).
     */
    public static void logout(boolean background) {
        // Reads the field once into a local, so a concurrent destory cannot null it between the
        // check and the call.
        ChatClient client = sInstance;
        if (client != null) {
            client.logout(background);
        }
    }

    public static void unInitUI() {
        ChatClient client = sInstance;
        if (client != null) {
            client.unInitUI();
        }
    }

    /**
     * Releases the engine; a later install() creates a new one.
     */
    public static synchronized void destory() {
        ChatClient client = sInstance;
        sInstance = null;
        ChatKit.setChatClient(null);
        if (client != null) {
            client.dispose();
        }
    }
}
