/*
 * Chrome client for the smtt WebView engine; it only passes the interface to LiveXChromeClient.
 */
package com.quavovo.ailive.hybrid.client;

import com.cytetor.live.hybrid.smtt.LiveXChromeClient;
import com.quavovo.hybrid.HybridInterface;

public class AiXChromeClient extends LiveXChromeClient {
    public AiXChromeClient(HybridInterface hybridInterface) {
        super(hybridInterface);
    }
}
