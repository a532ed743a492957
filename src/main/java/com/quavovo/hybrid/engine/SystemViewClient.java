/*
 * Routes navigations inside the platform WebView and tracks whether the current page has finished
 * loading. Each URL is first offered to handleJSBridge. After that, tel: goes to makeCallPhone,
 * http(s) stays in the WebView, weixin: opens through an ACTION_VIEW intent with a WeChat SDK
 * fallback, and any other scheme is handed to the system. Both hooks do nothing here and exist to
 * be overridden. Pages with SSL errors are cancelled.
 */
package com.quavovo.hybrid.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.hybrid.HybridInterface;

/**
 * 检测网页是否加载完成
 */
public class SystemViewClient extends WebViewClient {

    protected final String TAG = this.getClass().getSimpleName();
    /**
     * False until onPageFinished; onPageStarted resets it, so it always reflects the latest
     * navigation.
     */
    private boolean mPageFinished = Boolean.FALSE;


    protected HybridInterface hybridInterface;

    public SystemViewClient(HybridInterface hi) {
        this.hybridInterface = hi;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        L.i(TAG, "shouldOverrideUrlLoading-->url=", url);
        // A subclass returning true claims the URL and skips all the scheme handling below.
        if(handleJSBridge(url)){
            return true;
        }
        // tel: URLs are consumed even though makeCallPhone does nothing by default.
        if (url.startsWith("tel:")) {
            //拨打电话
            makeCallPhone(url);
        } else if (url.startsWith("http")) {
            // Loads http and https in this view itself, then returns true so the WebView does not
            // also load the URL.
            view.loadUrl(url);
        } else if (url.startsWith("weixin:")) {
            //微信链接，打不开时启动微信
            try {
                Activity activity = hybridInterface.getActivity();
                if (activity != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                } else {
                    // With no activity the application context is used, and starting an activity
                    // from it needs FLAG_ACTIVITY_NEW_TASK.
                    Context context = Lite.getContext();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                // If no app handles the weixin: link, the WeChat SDK is registered with the
                // configured key and opens the app when it is installed; otherwise nothing
                // happens.
                IWXAPI WXAPI = WXAPIFactory.createWXAPI(Lite.getContext(), Lite.appConf.getWxAappKey(), false);
                WXAPI.registerApp(Lite.appConf.getWxAappKey());
                if (WXAPI.isWXAppInstalled()) {
                    WXAPI.openWXApp();
                }
            }
        } else if (!url.startsWith("http")) {
            // Any other scheme is offered to the system; if no app handles it, the exception is
            // swallowed and the URL is still consumed.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                view.getContext().startActivity(intent);
            } catch (Exception e) {
            } finally {
            }
        }
        // Always true: this String overload never lets the WebView load a URL on its own.
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // Only logs; the default response leaves loading unchanged.
        L.i(TAG, "shouldInterceptRequest: ", url);
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        String url = request.getUrl().toString();

        L.i(TAG, "shouldOverrideUrlLoading-->url=", url);
        if(handleJSBridge(url)){
            return true;
        }

        if (url.startsWith("tel:")) {
            //拨打电话
            makeCallPhone(url);
            return true;
        } else if (url.startsWith("http")) {
            // Unlike the String overload, http URLs go back to the default handling here, so the
            // WebView loads them normally.
            return super.shouldOverrideUrlLoading(view, request);
        } else if (url.startsWith("weixin:")) {
            //微信链接，打不开时启动微信
            try {
                Activity activity = hybridInterface.getActivity();
                if (activity != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                } else {
                    Context context = Lite.getContext();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                IWXAPI WXAPI = WXAPIFactory.createWXAPI(Lite.getContext(), Lite.appConf.getWxAappKey(), false);
                WXAPI.registerApp(Lite.appConf.getWxAappKey());
                if (WXAPI.isWXAppInstalled()) {
                    WXAPI.openWXApp();
                }
            }

            return true;
        } else if (!url.startsWith("http")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                view.getContext().startActivity(intent);
            } catch (Exception e) {
            } finally {
            }
            return true;
        }
        return super.shouldOverrideUrlLoading(view, request);
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        L.i(TAG, "onPageFinished---->url:", view.getUrl());
        mPageFinished = true;
    }

    public boolean isPageFinished(){
        return mPageFinished;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        L.i(TAG, "onPageStarted---->url:", view.getUrl());
        mPageFinished = false;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        L.i(TAG, "onReceivedSslError---->handler:", handler, " error=", error);
        // Cancelling makes the load fail; no path here proceeds past a certificate error.
        handler.cancel();
    }

    /**
     * Returns false by default, so every URL falls through to the scheme handling.
     */
    protected boolean handleJSBridge(String url){
        return false;
    }

    protected void makeCallPhone(String url) {

    }
}
