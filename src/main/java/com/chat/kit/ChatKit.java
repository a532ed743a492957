package com.chat.kit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Set-up of the chat kit: the activity class that shows a conversation, the chat engine in use,
 * the signed-in user's avatar and the avatars of peers.
 */
public class ChatKit {

    private static Class<? extends Activity> sMessageActivity;
    private static ChatClient sChatClient;
    private static Uri sAvatorUri;
    private static final Map<String, Uri> sUserAvators = new ConcurrentHashMap<>();

    /**
     * @param messageActivity activity that shows a P2P conversation
     */
    public static void init(Class<? extends Activity> messageActivity) {
        sMessageActivity = messageActivity;
    }

    public static Class<? extends Activity> getMessageActivity() {
        return sMessageActivity;
    }

    public static void setChatClient(ChatClient client) {
        sChatClient = client;
    }

    public static ChatClient getChatClient() {
        return sChatClient;
    }

    /**
     * Avatar of the signed-in user.
     */
    public static void setAvatorUri(Uri uri) {
        sAvatorUri = uri;
    }

    public static Uri getAvatorUri() {
        return sAvatorUri;
    }

    /**
     * Avatar of a peer, by account.
     */
    public static void setUserAvator(String account, Uri uri) {
        if (account == null) return;
        if (uri == null) {
            sUserAvators.remove(account);
        } else {
            sUserAvators.put(account, uri);
        }
    }

    public static Uri getUserAvator(String account) {
        return account == null ? null : sUserAvators.get(account);
    }

    /**
     * Opens the conversation with account in the activity given to init().
     *
     * @param orientation ActivityInfo screen orientation of the chat screen
     */
    public static void startP2PSession(Context context, String account, int orientation) {
        if (sMessageActivity == null || context == null) return;
        Intent intent = new Intent(context, sMessageActivity);
        intent.putExtra("account", account);
        intent.putExtra("Orientation", orientation);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
