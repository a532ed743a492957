/*
 * Answers JavaScript prompt() calls by handing the prompt message to JSBridgeLive.callJava and
 * returning its result as the prompt's reply.
 */
package com.cytetor.live.hybrid.smtt;

import com.cytetor.live.hybrid.JSBridgeLive;
import com.quavovo.framework.logger.L;
import com.quavovo.hybrid.HybridInterface;

import drl.arch.hybrid.cordova.smtt.X5ChromeClient;

public class LiveXChromeClient extends X5ChromeClient {
    public LiveXChromeClient(HybridInterface hybridInterface) {
        super(hybridInterface);
    }

    @Override
    public String promptOnJsPrompt(String url, String message, String defaultValue) {
        // Stays empty when callJava throws, so the page gets an empty reply instead of an error.
        String result = "";
        try {
            result = JSBridgeLive.callJava(hybridInterface, message, false);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, e);
        }
        return result;
    }
}
