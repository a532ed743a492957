/*
 * Static helpers for the shared WebView setup. settings applies fixed display, storage, cookie and
 * cache options, then appends an app marker to the default user agent via setUserAgent.
 * isWebViewRefresh reads a refresh flag from an activity result, and clearUserCookie wipes
 * cookies. settings reads Lite.getContext(), so the framework context must be ready first.
 */
package drl.arch.hybrid.cordova;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.logger.L;

public class WebSettingsCompat {
    public static final String USER_AGENT = " QuickHybridJs/";

    public static final String setUserAgent(String defaultUA, String appid) {
        // The result is defaultUA, the marker, an appid segment only below Android Q, then
        // AppConf.vName and a slash; for example UA "X", appid "a" and vName "1.0" on an older
        // device give "X  QuickHybridJs/ a/1.0/".
        StringBuffer sb = new StringBuffer();
        sb.append(defaultUA);
        sb.append("  QuickHybridJs/");
        if(!TextUtils.isEmpty(appid)&&Build.VERSION.SDK_INT<Build.VERSION_CODES.Q){
            sb.append(" ");
            sb.append(appid);
            sb.append("/");
        }
        sb.append(AppConf.vName);
        sb.append("/");
        L.i("WebSettingsCompat", "setUserAgent-->", sb.toString());
        return sb.toString();
    }

    public static boolean isWebViewRefresh(Intent data){
        boolean refresh = false;
        if(data!=null){
            // A missing intent or extra yields false.
            refresh = data.getBooleanExtra("canGoBackRefresh", refresh);
        }
        return refresh;
    }

    public static void settings(WebView webView, String appid){
        Context context = Lite.getContext();
        WebSettings webSettings = webView.getSettings();
        webView.setFadingEdgeLength(0);
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.setVerticalFadingEdgeEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        //开启 database storage API 功能
        webSettings.setDatabaseEnabled(true);
        context.getDir("cache", Context.MODE_PRIVATE).getPath();
        // Web databases are stored in the app-private database directory.
        String databasePath = context.getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(databasePath);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //保留真实屏幕的比例，否则图片会被压得比较小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadsImagesAutomatically(true);
        // Compatibility mode lets HTTPS pages load some HTTP content; third-party cookies are
        // accepted for this view.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webSettings.setAllowFileAccess(true);
        // LOAD_NO_CACHE makes every load go to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Remote debugging of page contents is turned on only in debug builds.
        if (AppConf.debug) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // The default UA is read before it is replaced, so the marker is appended to it rather
        // than substituted.
        String defaultUA = webSettings.getUserAgentString();
        webSettings.setUserAgentString(setUserAgent(defaultUA, appid));
    }

    public static void synUserCookies() {
    }

    /**
     * 去掉用户数据
     */
    public static void clearUserCookie() {
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // Session cookies and then all cookies are removed and flushed to storage; a runtime
            // lacking these methods throws NoSuchMethodError, which is caught and printed.
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } catch (NoSuchMethodError ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
