/*
 * Sends every JavaScript prompt message through JSBridgeLive.callJava and returns its result as
 * the prompt reply: null when the call was dispatched, the error text on failure, or an empty
 * string if callJava throws.
 */
package com.cytetor.live.hybrid;

import com.quavovo.framework.logger.L;
import com.quavovo.hybrid.HybridInterface;

import drl.arch.hybrid.cordova.UChromeClient;

public class LiveChromeClient extends UChromeClient {

    public LiveChromeClient(HybridInterface hybridInterface) {
        super(hybridInterface);
    }

    @Override
    public String promptOnJsPrompt(String url, String message, String defaultValue) {
        String result = "";
        try {
            result = JSBridgeLive.callJava(getHybridInterface(), message, false);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, e);
        }
        return result;
    }
}
