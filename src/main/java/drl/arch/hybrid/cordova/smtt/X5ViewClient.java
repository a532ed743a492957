/*
 * Extends TTViewClient to connect the engine's navigation, request and error callbacks to the app.
 * Bridge URLs go to PluginManager, and phone calls are also passed to AuthApi. HTTP status errors
 * are reported for URLs that ALSCompat agrees to. Load errors are always reported as warnings, and
 * are shown through hybridInterface.showError when X5ErrorCompat judges them page-level. When the
 * app.httpdns config item is on, TbsWebResCompat may serve requests first.
 */
package drl.arch.hybrid.cordova.smtt;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.quavovo.analytics.ALSCompat;
import com.quavovo.auth.logger.LogEventCompat;
import com.quavovo.framework.conf.ConfigManager;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.hybrid.HybridInterface;
import com.quavovo.hybrid.compat.TbsWebResCompat;
import com.quavovo.hybrid.engine.TTViewClient;

import drl.arch.hybrid.HybridAppCompat;
import drl.arch.hybrid.api.AuthApi;
import drl.arch.hybrid.cordova.PluginManager;

public class X5ViewClient extends TTViewClient {
    /**
     * Read once in the constructor from config item app.httpdns, defaulting to false. A later
     * config change does not affect an existing client.
     */
    private boolean enableDNS;

    public X5ViewClient(HybridInterface hybridInterface) {
        super(hybridInterface);
        enableDNS = ConfigManager.getInstance().enableItem("app.httpdns", false);
    }

    @Override
    protected boolean handleJSBridge(String url) {
        // PluginManager's result is returned unchanged as this hook's answer.
        return PluginManager.handleJSBridge(url, hybridInterface);
    }

    @Override
    protected void makeCallPhone(String tel) {
        // The base handling runs first. AuthApi.call2 is called afterwards, and only when
        // hybridInterface is present.
        super.makeCallPhone(tel);
        if (null != hybridInterface) {
            AuthApi.call2(hybridInterface.getActivity(), tel);
        }
    }

    @Override
    public boolean isPageFinished() {
        // While HybridAppCompat.fixWebViewLoad() is true, the page always counts as finished and
        // the base class is never asked.
        if (HybridAppCompat.fixWebViewLoad()) {
            return true;
        }
        return super.isPageFinished();
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        int code = errorResponse.getStatusCode();
        L.i(TAG, "HttpError->code:", code);
        L.i(TAG, "HttpError->url:", request.getUrl());
        L.i(TAG, "HttpError->ReasonPhrase:", errorResponse.getReasonPhrase());
        String url = request.getUrl().toString();
        // Every HTTP error is logged, but only URLs that ALSCompat.agree accepts are reported,
        // together with the code and the view's original URL.
        if (ALSCompat.agree(url)) {
            String info = StringCompat.string("WebView->Url=", view.getOriginalUrl(),
                    "\n url=", url,
                    "\n ReasonPhrase=", errorResponse.getReasonPhrase());
            ALSCompat.reportHttpStatus("HTTP.CODE", code, info);
        }
        // The base class still runs after the report.
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The base class runs first. The error is then logged and always reported as a warning,
        // but the error page is shown only when isWebError agrees.
        super.onReceivedError(view, errorCode, description, failingUrl);
        L.i(TAG, "onReceivedError:errorCode=", errorCode, ",description=", description
                , ",failingUrl=", failingUrl);
        String info = StringCompat.string("errorCode=", errorCode, "\ndescription=", description, "\nfailingUrl=", failingUrl);
        ALSCompat.reportEvent(LogEventCompat.buildWarn("X5WebView", info));
        boolean isError = X5ErrorCompat.isWebError(view, errorCode, description, failingUrl);
        if (null != hybridInterface && isError) {
            hybridInterface.showError(info);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Unlike the legacy overload, this one does not call the base class. Otherwise the log,
        // report and show flow is the same.
        String info = StringCompat.string("errorCode=", error.getErrorCode(), "\ndescription=", error.getDescription(), "\nfailingUrl=", request.getUrl());
        L.i(TAG, StringCompat.string("-->onReceivedError->", info));
        ALSCompat.reportEvent(LogEventCompat.buildWarn("X5WebView", info));
        boolean isError = X5ErrorCompat.isWebError(view, request, error);
        if (null != hybridInterface && isError) {
            hybridInterface.showError(info);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // When DNS is off, or TbsWebResCompat returns null, the base class decides the response.
        WebResourceResponse webResResponse = null;
        if (enableDNS) {
            webResResponse = TbsWebResCompat.shouldInterceptRequest(view, request);
        }
        return ((null != webResResponse) ? webResResponse : super.shouldInterceptRequest(view, request));
    }
}
