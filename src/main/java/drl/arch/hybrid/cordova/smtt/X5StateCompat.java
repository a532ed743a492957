/*
 * Static helpers for the bundled error page and for page lifecycle events. The error helpers load
 * www/loaderror.html from assets and detect when a view is showing it, so a network change can
 * reload the real URI. The lifecycle helpers send named handlers (onPageStop, onPageResume,
 * onPageBack, onPageEvent, refResh) to the page through a JSCallback. Overloads without a callback
 * build a new one on each call around a fresh X5SCallProxy with id "2000"; the others reuse the
 * caller's callback. Some overloads also pause or resume the WebView itself, either at once or
 * after a delay.
 */
package drl.arch.hybrid.cordova.smtt;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.lufficc.stateLayout.StateLayout;
import com.tencent.smtt.sdk.WebView;
import com.quavovo.framework.compat.DarkThemeCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.hybrid.engine.WebViewEngine;

import drl.arch.hybrid.cordova.JSCallback;

public class X5StateCompat {
    /**
     * Returns true only for a non-empty URL containing www/loaderror.html. A null view or an empty
     * URL gives false.
     */
    public static boolean isErrroBack(WebViewEngine webView) {
        if (null != webView) {
            String url = webView.getUrl();
            if (!TextUtils.isEmpty(url) && url.contains("www/loaderror.html")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as above, for a plain WebView.
     */
    public static boolean isErrroBack(WebView webView) {
        if (null != webView) {
            String url = webView.getUrl();
            if (!TextUtils.isEmpty(url) && url.contains("www/loaderror.html")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reloads uri only while the view is on the error page. Any other page, or a null or empty
     * current URL, is left untouched.
     */
    public static void onNetworkChange(WebViewEngine webView, String uri) {
        if (null != webView) {
            // Built the same way as in showError, so the prefix check matches the URL that
            // showError loaded.
            String errorUrl = DarkThemeCompat.buildUrl("www/loaderror.html");
            errorUrl = StringCompat.string("file:///android_asset/", errorUrl);
            String currentUrl = webView.getUrl();
            if (!TextUtils.isEmpty(currentUrl) && currentUrl.startsWith(errorUrl)) {
                webView.loadUrl(uri);
            }
        }
    }

    /**
     * Shows the native error view and loads the asset error page. Either argument may be null, and
     * that half is then skipped.
     */
    public static void showError(StateLayout stateLayout, WebViewEngine webView) {
        if (null != stateLayout) {
            stateLayout.showErrorView();
        }
        if (null != webView) {
            String errorUrl = DarkThemeCompat.buildUrl("www/loaderror.html");
            errorUrl = StringCompat.string("file:///android_asset/", errorUrl);
            webView.loadUrl(errorUrl);
        }
    }

    public static void showError(StateLayout stateLayout, WebView webView) {
        if (null != stateLayout) {
            stateLayout.showErrorView();
        }
        if (null != webView) {
            // This overload skips DarkThemeCompat and always loads the plain asset path.
            webView.loadUrl(StringCompat.string("file:///android_asset/", "www/loaderror.html"));
        }
    }

    /**
     * Fires handler CODE with json through a throwaway callback. Nothing is sent when the view is
     * null.
     */
    public static void callJS(WebView wbeView, String CODE, JSONObject json) {
        if (null != wbeView) {
            L.i("WebStateCompat", "callJS");
            X5SCallProxy proxy = new X5SCallProxy(wbeView);
            JSCallback jsCallback = new JSCallback("2000", proxy);
            jsCallback.applyHandlerNameJSON(CODE, json);
        }
    }

    /**
     * The view serves only as a null guard here. jsCallback must be non-null, or a
     * NullPointerException is thrown.
     */
    public static void callJS(WebView wbeView, String CODE, JSONObject json, JSCallback jsCallback) {
        if (null != wbeView) {
            L.i("WebStateCompat", "callJS");
            jsCallback.applyHandlerNameJSON(CODE, json);
        }
    }

    /**
     * Tells the page it stopped, but leaves the WebView running.
     */
    public static void onPause(WebView wbeView) {
        if (null != wbeView) {
            L.i("WebStateCompat", "onPause");
            X5SCallProxy proxy = new X5SCallProxy(wbeView);
            JSCallback jsCallback = new JSCallback("2000", proxy);
            jsCallback.applyHandlerName("onPageStop", null);
        }
    }

    public static void onPause(JSCallback jsCallback) {
        if (null != jsCallback) {
            L.i("WebStateCompat", "onPause");
            jsCallback.applyHandlerName("onPageStop", null);
        }
    }

    /**
     * The page is notified first. The WebView is then paused only when isInactive is true.
     */
    public static void onPause(WebView wbeView, boolean isInactive) {
        if (null != wbeView) {
            L.i("WebStateCompat", "onPause");
            X5SCallProxy proxy = new X5SCallProxy(wbeView);
            JSCallback jsCallback = new JSCallback("2000", proxy);
            jsCallback.applyHandlerName("onPageStop", null);
            if (isInactive) {
                wbeView.onPause();
            }
        }
    }

    /**
     * onPageStop is sent at once, while the pause is posted to run deys milliseconds later. The
     * page's handler therefore gets that long before the view pauses.
     */
    public static void onPause(final WebView wbeView, boolean isInactive, int deys) {
        if (null != wbeView) {
            L.i("WebStateCompat", "onPause");
            X5SCallProxy proxy = new X5SCallProxy(wbeView);
            JSCallback jsCallback = new JSCallback("2000", proxy);
            jsCallback.applyHandlerName("onPageStop", null);
            if (isInactive) {
                wbeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The task runs later on the view's message queue. An exception from
                        // onPause is printed rather than thrown.
                        try {
                            if (null != wbeView) {
                                wbeView.onPause();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, deys);
            }
        }
    }

    /**
     * Same as above, but reuses the caller's jsCallback, which must not be null.
     */
    public static void onPause(final WebView wbeView, boolean isInactive, int deys, JSCallback jsCallback) {
        if (null != wbeView) {
            L.i("WebStateCompat", "onPause");
            jsCallback.applyHandlerName("onPageStop", null);
            if (isInactive) {
                wbeView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (null != wbeView) {
                                wbeView.onPause();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, deys);
            }
        }
    }

    /**
     * Sends onPageResume without resuming the WebView.
     */
    public static void onResume(WebView wbeView) {
        if (null != wbeView) {
            L.i("WebStateCompat", "onResume");
            X5SCallProxy proxy = new X5SCallProxy(wbeView);
            JSCallback jsCallback = new JSCallback("2000", proxy);
            jsCallback.applyHandlerName("onPageResume", null);
        }
    }

    public static void onResume(JSCallback jsCallback) {
        if (null != jsCallback) {
            L.i("WebStateCompat", "onResume");
            jsCallback.applyHandlerName("onPageResume", null);
        }
    }


    /**
     * A null json sends nothing. Otherwise the object is serialised to a string and passed to
     * refResh.
     */
    public static void onRefreshHome(WebView wbeView, JSONObject json) {
        if (null != wbeView) {
            L.i("WebStateCompat", "onRefreshHome");
            X5SCallProxy proxy = new X5SCallProxy(wbeView);
            JSCallback jsCallback = new JSCallback("2000", proxy);
            if (null != json) {
                jsCallback.applyHandlerName("refResh", json.toJSONString());
            }
        }
    }

    public static void onPageBack(WebView wbeView) {
        if (null != wbeView) {
            L.i("WebStateCompat", "onPageBack");
            X5SCallProxy proxy = new X5SCallProxy(wbeView);
            JSCallback jsCallback = new JSCallback("2000", proxy);
            jsCallback.applyHandlerName("onPageBack", null);
        }
    }

    /**
     * Callback form; a null callback does nothing.
     */
    public static void onPageBack(JSCallback jsCallback) {
        if (null != jsCallback) {
            L.i("WebStateCompat", "onPageBack");
            jsCallback.applyHandlerName("onPageBack", null);
        }
    }

    /**
     * When isActive is true, the view is resumed before onPageResume is sent, so the page is
     * notified on a running view.
     */
    public static void onResume(WebView wbeView, boolean isActive) {
        if (null != wbeView) {
            L.i("WebStateCompat", "onResume");
            if (isActive) {
                wbeView.onResume();
            }
            if (null != wbeView) {
                X5SCallProxy proxy = new X5SCallProxy(wbeView);
                JSCallback jsCallback = new JSCallback("2000", proxy);
                jsCallback.applyHandlerName("onPageResume", null);
            }
        }
    }

    /**
     * Same order as above, using the caller's callback, which must not be null.
     */
    public static void onResume(WebView wbeView, boolean isActive, JSCallback jsCallback) {
        if (null != wbeView) {
            L.i("WebStateCompat", "onResume");
            if (isActive) {
                wbeView.onResume();
            }
            if (null != wbeView) {
                jsCallback.applyHandlerName("onPageResume", null);
            }
        }
    }

    /**
     * Wraps event in a JSON object under the key "event" and sends it to onPageEvent.
     */
    public static void onPageEvent(WebView wbeView, String event) {
        if (null != wbeView) {
            L.i("WebStateCompat", "onPageEvent");
            if (null != wbeView) {
                X5SCallProxy proxy = new X5SCallProxy(wbeView);
                JSCallback jsCallback = new JSCallback("2000", proxy);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("event", event);
                jsCallback.applyHandlerNameJSON("onPageEvent", jsonObject);
            }
        }
    }

    public static void onPageEvent(WebView wbeView, String event, JSCallback jsCallback) {
        if (null != wbeView) {
            L.i("WebStateCompat", "onPageEvent");
            if (null != wbeView) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("event", event);
                jsCallback.applyHandlerNameJSON("onPageEvent", jsonObject);
            }
        }
    }

    /**
     * 只恢复WebView，不通知页面
     */
    public static void onTabResume(WebView wbeView) {
        if (null != wbeView) {
            L.i("WebStateCompat", "onTabResume");
            wbeView.onResume();
        }
    }
}
