/*
 * The contract for a downloader that fetches media in the background, reports progress, and
 * answers WebView requests from the files it has stored, for both the android.webkit and
 * com.tencent.smtt WebView types.
 */
package com.quavovo.hybrid.download;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.quavovo.hybrid.result.AiMediaResult;
import com.quavovo.hybrid.result.SoundItem;

import java.util.List;

public interface Downloader {
    void setOnProgressListener(OnProgressListener onProgressListener);
    void start();
    void destroy();
    void setUrl(String url);
    void downloadAsync(AiMediaResult aiMediaResult);
    void stop();
    //拦截WebView响应
    WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);
    //拦截WebView响应
    com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptRequest(com.tencent.smtt.sdk.WebView view, com.tencent.smtt.export.external.interfaces.WebResourceRequest request);

    /**
     * Gives a local path for a stored URL, or the URL itself.
     */
    String convertCache(String url);
    /**
     * Looks up a sound's local file by its sid.
     */
    String convertSound(int sid);
    List<SoundItem> getSoundList();
    SoundItem searchItem(int sid);
}
