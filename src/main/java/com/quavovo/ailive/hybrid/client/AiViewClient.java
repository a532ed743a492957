/*
 * Page client for the platform WebView that first offers each resource request to an optional
 * Downloader. It falls back to LiveViewClient's handling when no downloader is set, when it
 * throws, or when it returns null.
 */
package com.quavovo.ailive.hybrid.client;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.cytetor.live.hybrid.LiveViewClient;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.download.Downloader;

public class AiViewClient extends LiveViewClient {
    /**
     * Null until setDownloader is called; AiWebViewEngine sets it right after building this
     * client.
     */
    private Downloader downloader;

    public AiViewClient(HybridInterface hybridInterface) {
        super(hybridInterface);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse resourceResponse = null;
        if (null != downloader) {
            try {
                // Any exception here is ignored and treated like a null response, so the request
                // falls through to the default path.
                resourceResponse = downloader.shouldInterceptRequest(view, request);
            } catch (Exception e) {
            }
        }
        if (null == resourceResponse) {
            return super.shouldInterceptRequest(view, request);
        }
        return resourceResponse;
    }

    public void setDownloader(Downloader downloader) {
        this.downloader = downloader;
    }

}
