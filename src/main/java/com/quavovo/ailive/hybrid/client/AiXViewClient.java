/*
 * Page client for the smtt WebView that first offers each resource request to an optional
 * Downloader. It uses LiveXVIewClient's handling when no downloader is set, when the downloader
 * throws, or when it returns no response. The request and response types are the smtt interfaces,
 * not the platform ones.
 */
package com.quavovo.ailive.hybrid.client;

import com.cytetor.live.hybrid.smtt.LiveXVIewClient;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.download.Downloader;

public class AiXViewClient extends LiveXVIewClient {
    /**
     * Null until setDownloader is called; AiXWebViewEngine sets it right after creating this
     * client.
     */
    private Downloader downloader;

    public AiXViewClient(HybridInterface hybridInterface) {
        super(hybridInterface);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse resourceResponse = null;
        if (null != downloader) {
            try {
                // Exceptions are swallowed and leave the response null, so the default handling
                // runs.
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
