/*
 * Chrome client for the platform WebView engine, adding nothing to LiveChromeClient beyond its
 * constructor.
 */
package com.quavovo.ailive.hybrid.client;

import com.cytetor.live.hybrid.LiveChromeClient;
import com.quavovo.hybrid.HybridInterface;

public class AiChromeClient extends LiveChromeClient {

    public AiChromeClient(HybridInterface hybridInterface) {
        super(hybridInterface);
    }

}
