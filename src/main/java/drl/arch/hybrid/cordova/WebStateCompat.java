/*
 * Static helpers that move web pages to and from a bundled error page and pass page lifecycle
 * events to the page's JavaScript. Error helpers either load the asset error page or, when the
 * current URL is that page, load a real URL instead. Event helpers send a fixed handler name
 * (onPageStop, onPageResume, onPageBack, refResh, onPageEvent) through a JSCallback. Overloads
 * that take a WebView build a new JSCallback with code "2000" over a JSCallProxyImpl, while
 * overloads that take a JSCallback reuse the caller's. Some overloads also pause or resume the
 * native WebView, in some cases after a delay. The class holds no state, so calls need no fixed
 * order.
 */
package drl.arch.hybrid.cordova;

import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lufficc.stateLayout.StateLayout;
import com.quavovo.framework.compat.DarkThemeCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.hybrid.JSCallProxyImpl;
import com.quavovo.hybrid.engine.MultipleWebViewEngine;
import com.quavovo.hybrid.engine.WebViewEngine;

/**
 * 网页的一些状态兼容
 *
 */
public class WebStateCompat {

    /**
     * Returns true only when the engine's current URL holds the bundled error page path (loaded
     * with a query), so a back press can tell it is leaving the error page rather than real
     * content.
     */
    public static boolean isErrroBack(WebViewEngine webView) {
        if (webView != null) {

            String url = webView.getUrl();
            //兼容错误页面的情况
            if (!TextUtils.isEmpty(url) && url.contains("www/loaderror.html")) {

                return true;
            }

        }
        return false;
    }

    /**
     * Same check as the engine overload, for a plain WebView: a null view or a null or empty URL
     * gives false, and any URL containing the error page path gives true.
     */
    public static boolean isErrroBack(WebView webView) {
        if (webView != null) {

            String url = webView.getUrl();
            //兼容错误页面的情况
            if (!TextUtils.isEmpty(url) && url.contains("www/loaderror.html")) {

                return true;
            }

        }
        return false;
    }

    public static void onNetworkChange(WebViewEngine webView, String url) {

        if (webView != null) {

            // The error URL is built the same way the engine overloads of showError build it, so
            // the prefix test matches only pages loaded that way; it is the asset prefix joined
            // with whatever DarkThemeCompat.buildUrl returns for the page path.
            String error = StringCompat.string("file:///android_asset/", DarkThemeCompat.buildUrl("www/loaderror.html"));
            String currentUrl = webView.getUrl();

            // Only an engine sitting on the error page is sent to url; on any other page a network
            // change leaves the engine alone, so a working page is not reloaded.
            if (!TextUtils.isEmpty(currentUrl) && currentUrl.startsWith(error)) {
                //兼容错误页面的情况
                webView.loadUrl(url);

            }
        }

    }

    /**
     * Shows the native error view and loads the error page into the engine; either argument may be
     * null, and then only the other step runs.
     */
    public static void showError(StateLayout stateLayout, WebViewEngine webView) {

        if (stateLayout != null) {
            stateLayout.showErrorView();
        }

        if (webView != null) {
            webView.loadUrl(StringCompat.string("file:///android_asset/", DarkThemeCompat.buildUrl("www/loaderror.html")));
        }

    }

    /**
     * Same two steps as the WebViewEngine overload, for a MultipleWebViewEngine.
     */
    public static void showError(StateLayout stateLayout, MultipleWebViewEngine webView) {

        if (stateLayout != null) {
            stateLayout.showErrorView();
        }

        if (webView != null) {
            webView.loadUrl(StringCompat.string("file:///android_asset/", DarkThemeCompat.buildUrl("www/loaderror.html")));
        }

    }

    public static void showError(StateLayout stateLayout, WebView webView) {

        if (stateLayout != null) {
            stateLayout.showErrorView();
        }

        if (webView != null) {
            // Unlike the engine overloads, the path is not passed through
            // DarkThemeCompat.buildUrl, so the plain asset page is loaded; onNetworkChange only
            // takes a WebViewEngine.
            webView.loadUrl(StringCompat.string("file:///android_asset/", "www/loaderror.html"));
        }

    }

    /**
     * Sends json to the named JS handler through a fresh JSCallback bound to webView; nothing is
     * sent when webView is null.
     */
    public static void callJS(WebView webView, String handlerName, com.alibaba.fastjson.JSONObject json) {

        if (webView != null) {
            L.i("WebStateCompat", "callJS");
            JSCallProxyImpl jsCallProxy = new JSCallProxyImpl(webView);
            JSCallback jsCallback = new JSCallback("2000", jsCallProxy);

            jsCallback.applyHandlerNameJSON(handlerName, json);
        }

    }


    public static void callJS(WebView webView, String handlerName, com.alibaba.fastjson.JSONObject json, JSCallback jsCallback) {

        if (webView != null) {
            L.i("WebStateCompat", "callJS");

            // The caller's jsCallback is used as given; only webView is null-checked, so
            // jsCallback must be supplied whenever webView is non-null.
            jsCallback.applyHandlerNameJSON(handlerName, json);
        }

    }

    public static void onPause(WebView webView) {

        if (webView != null) {
            L.i("WebStateCompat", "onPause");
            JSCallProxyImpl jsCallProxy = new JSCallProxyImpl(webView);
            JSCallback jsCallback = new JSCallback("2000", jsCallProxy);

            jsCallback.applyHandlerName("onPageStop", null);
        }

    }

    /**
     * Reuses the caller's JSCallback; a null one, as an X5WebViewEngine holds after
     * disposeWebView, makes this a no-op.
     */
    public static void onPause(JSCallback jsCallback) {

        if (jsCallback != null) {
            L.i("WebStateCompat", "onPause");

            jsCallback.applyHandlerName("onPageStop", null);
        }

    }

    /**
     * Tells JS with onPageStop first, then pauses the native WebView at once when isState is true;
     * with isState false only the JS side is told.
     */
    public static void onPause(WebView webView, boolean isState) {

        if (webView != null) {
            L.i("WebStateCompat", "onPause");
            JSCallProxyImpl jsCallProxy = new JSCallProxyImpl(webView);
            JSCallback jsCallback = new JSCallback("2000", jsCallProxy);

            jsCallback.applyHandlerName("onPageStop", null);

            if (isState) {
                if (webView != null) {
                    webView.onPause();
                }
            }
        }

    }

    public static void onPause(WebView webView, boolean isState, final int i) {

        if (webView != null) {

            L.i("WebStateCompat", "onPause");
            JSCallProxyImpl jsCallProxy = new JSCallProxyImpl(webView);
            JSCallback jsCallback = new JSCallback("2000", jsCallProxy);

            jsCallback.applyHandlerName("onPageStop", null);
            if (isState) {
                // The JS event goes out now, but the native pause runs i milliseconds later on the
                // view's message queue; with i = 300 the page gets onPageStop about 300 ms before
                // the WebView pauses. An exception from onPause is caught and printed rather than
                // escaping the posted task.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            if (webView != null) {
                                webView.onPause();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, i);
            }
        }

    }

    public static void onPause(WebView webView, boolean isState, final int i, JSCallback jsCallback) {

        if (webView != null) {

            L.i("WebStateCompat", "onPause");

            // Same ordering as the overload above, but with the caller's JSCallback; it is not
            // null-checked, so it must be supplied whenever webView is non-null.
            jsCallback.applyHandlerName("onPageStop", null);
            if (isState) {
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            if (webView != null) {
                                webView.onPause();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, i);
            }
        }

    }

    public static void onResume(WebView webView) {

        if (webView != null) {
            L.i("WebStateCompat", "onResume");
            JSCallProxyImpl jsCallProxy = new JSCallProxyImpl(webView);
            JSCallback jsCallback = new JSCallback("2000", jsCallProxy);
            jsCallback.applyHandlerName("onPageResume", null);
        }

    }

    public static void onResume(JSCallback jsCallback) {

        if (jsCallback != null) {
            L.i("WebStateCompat", "onResume");
            jsCallback.applyHandlerName("onPageResume", null);
        }

    }

    /**
     * Sends jsonObject, serialized to a JSON string, to the JS handler named refResh; a null
     * jsonObject sends nothing, though a callback is still created.
     */
    public static void onRefreshHome(WebView webView, com.alibaba.fastjson.JSONObject jsonObject) {


        if (webView != null) {
            L.i("WebStateCompat", "onRefreshHome");
            JSCallProxyImpl jsCallProxy = new JSCallProxyImpl(webView);
            JSCallback jsCallback = new JSCallback("2000", jsCallProxy);
            if (jsonObject != null) {
                jsCallback.applyHandlerName("refResh", jsonObject.toJSONString());
            }
        }

    }

    public static void onPageBack(WebView webView) {

        if (webView != null) {
            L.i("WebStateCompat", "onPageBack");
            JSCallProxyImpl jsCallProxy = new JSCallProxyImpl(webView);
            JSCallback jsCallback = new JSCallback("2000", jsCallProxy);
            jsCallback.applyHandlerName("onPageBack", null);
        }

    }

    public static void onPageBack(JSCallback jsCallback) {

        if (jsCallback != null) {
            L.i("WebStateCompat", "onPageBack");

            jsCallback.applyHandlerName("onPageBack", null);
        }

    }

    /**
     * When isState is true, the native WebView is resumed before onPageResume is sent, the reverse
     * of the onPause order where JS is told before the view pauses.
     */
    public static void onResume(WebView webView, boolean isState) {

        if (webView != null) {
            L.i("WebStateCompat", "onResume");
            if (isState) {
                if (webView != null) {
                    webView.onResume();
                }
            }

            if (webView != null) {
                JSCallProxyImpl jsCallProxy = new JSCallProxyImpl(webView);
                JSCallback jsCallback = new JSCallback("2000", jsCallProxy);
                jsCallback.applyHandlerName("onPageResume", null);

            }
        }

    }

    public static void onResume(WebView webView, boolean isState, JSCallback jsCallback) {

        if (webView != null) {
            L.i("WebStateCompat", "onResume");
            if (isState) {
                if (webView != null) {
                    webView.onResume();
                }
            }

            if (webView != null) {

                // The caller's jsCallback is not null-checked here, so it must be supplied
                // whenever webView is non-null.
                jsCallback.applyHandlerName("onPageResume", null);

            }
        }

    }

    public static void onPageEvent(WebView webView, String back) {

        if (webView != null) {
            L.i("WebStateCompat", "onPageEvent");

            if (webView != null) {

                JSCallProxyImpl jx = new JSCallProxyImpl(webView);
                JSCallback jsCallback = new JSCallback("2000", jx);
                JSONObject jo = new JSONObject();
                // Wraps back in a one-key object; for back = "goBack" the onPageEvent handler
                // receives {"event":"goBack"}.
                jo.put("event", back);

                jsCallback.applyHandlerNameJSON("onPageEvent", jo);
            }
        }
    }

    public static void onPageEvent(WebView webView, String back, JSCallback jsCallback) {

        if (webView != null) {
            L.i("WebStateCompat", "onPageEvent");

            if (webView != null) {


                JSONObject jo = new JSONObject();
                jo.put("event", back);

                // Same payload as the overload above, sent through the caller's jsCallback, which
                // must be non-null when webView is.
                jsCallback.applyHandlerNameJSON("onPageEvent", jo);
            }
        }
    }

    public static void onTabResume(WebView webView) {

        if (webView != null) {
            L.i("WebStateCompat", "onTabResume");

            // Resumes only the native WebView and sends no JS event, unlike the onResume
            // overloads.
            webView.onResume();
        }

    }
}
