/*
 * Layers app behaviour over SystemViewClient. JS bridge messages go to PluginManager, and phone
 * calls are also passed to AuthApi.call2. HTTP and load errors are reported through ALSCompat and
 * may bring up the host's error screen. Requests can be intercepted through WebResCompat when the
 * app.httpdns config item is on. That flag is read once in the constructor, so config changes
 * after creation don't affect an existing client.
 */
package drl.arch.hybrid.cordova;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.quavovo.analytics.ALSCompat;
import com.quavovo.auth.logger.LogEventCompat;
import com.quavovo.framework.conf.ConfigManager;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.WebErrorCompat;
import com.quavovo.hybrid.compat.WebResCompat;
import com.quavovo.hybrid.engine.SystemViewClient;

import drl.arch.hybrid.HybridAppCompat;
import drl.arch.hybrid.api.AuthApi;

public class UViewClient extends SystemViewClient {
    private boolean enableDNS;

    public UViewClient(HybridInterface hybridInterface) {
        super(hybridInterface);
        // False is passed as the default, so interception stays off when the item isn't set.
        enableDNS = ConfigManager.getInstance().enableItem("app.httpdns", false);
    }

    @Override
    /** 拨打电话 */
    protected void makeCallPhone(String number) {
        super.makeCallPhone(number);
        // The base call runs first; AuthApi is reached only when a host interface exists, since it
        // needs its activity.
        if(hybridInterface!=null){
            AuthApi.call2(hybridInterface.getActivity(), number);
        }
    }

    @Override
    /** 将js桥消息交给插件处理 */
    protected boolean handleJSBridge(String jsPrompt) {
        return PluginManager.handleJSBridge(jsPrompt, hybridInterface);
    }

    @Override
    public boolean isPageFinished() {
        // When HybridAppCompat.fixWebViewLoad() holds, the page counts as finished whatever the
        // base client's load state is.
        if (HybridAppCompat.fixWebViewLoad()) {
            return true;
        } else {
            return super.isPageFinished();
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        int statusCode = errorResponse.getStatusCode();
        L.i(TAG, "HttpError->code:", statusCode);
        L.i(TAG, "HttpError->url:", request.getUrl());
        L.i(TAG, "HttpError->ReasonPhrase:", errorResponse.getReasonPhrase());
        String url = request.getUrl().toString();
        // Only URLs accepted by ALSCompat.agree are reported; request headers are appended when
        // present, otherwise extend stays null in the report string.
        if (ALSCompat.agree(url)) {
            String extend = null;
            if (request.getRequestHeaders() != null) {
                extend = StringCompat.string(" \n requestHeaders=", request.getRequestHeaders().toString());
            }
            ALSCompat.reportHttpStatus("HTTP.CODE", statusCode, StringCompat.string("WebView->Url=", view.getOriginalUrl(), "\n url=", url , " \n method=", request.getMethod() , " \n ReasonPhrase=", errorResponse.getReasonPhrase(), extend));
        }
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // This overload calls the base handler first, while the request-based overload below never
        // calls super.
        super.onReceivedError(view, errorCode, description, failingUrl);
        L.i(TAG, "onReceivedError:errorCode=",errorCode, ",description=", description, ",failingUrl=", failingUrl);
        String error = StringCompat.string("errorCode=", errorCode, "\ndescription=", description, "\nfailingUrl=", failingUrl);
        ALSCompat.reportEvent(LogEventCompat.buildWarn("WebView", error));
        // Every error is reported as a warning, but the error screen shows only when
        // WebErrorCompat.isWebError accepts it and a host exists; both get the same text.
        boolean isErrorShow = WebErrorCompat.isWebError(view, errorCode, description, failingUrl);
        if (hybridInterface != null && isErrorShow) {
            hybridInterface.showError(error);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        String failError = StringCompat.string("errorCode=", error.getErrorCode(), "\ndescription=", error.getDescription(), "\nfailingUrl=", request.getUrl());
        L.i(TAG, StringCompat.string("-->onReceivedError->", failError));
        ALSCompat.reportEvent(LogEventCompat.buildWarn("WebView", failError));
        boolean isErrorShow = WebErrorCompat.isWebError(view, request, error);
        if (hybridInterface != null && isErrorShow) {
            hybridInterface.showError(failError);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse resourceResponse = null;
        // With DNS off, or when WebResCompat returns null, the base client decides, so null from
        // the helper means the request is not handled.
        if(enableDNS){
            resourceResponse = WebResCompat.shouldInterceptRequest(view, request);
        }
        if(resourceResponse==null){
            return super.shouldInterceptRequest(view, request);
        }
        return resourceResponse;
    }
}
