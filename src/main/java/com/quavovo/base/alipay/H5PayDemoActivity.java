/*
 * Shows an H5 payment in a WebView. The static start helpers put the pay type and the data into
 * the intent extras, and onCreate loads the data by kind. Links with a non-http scheme are handed
 * to the system, and the screen then closes.
 */
package com.quavovo.base.alipay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavovo.framework.logger.L;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens an H5 payment in a WebView: a WeChat H5 pay URL (startWx) or an Alipay order, given as a
 * URL or as the HTML form the server returned (startAli). When the page switches to the pay app
 * (weixin:// or alipays:// links) that app is opened and this screen closes.
 */
public class H5PayDemoActivity extends Activity {

    private static final String TAG = "H5PayDemoActivity";
    private static final String KEY_TYPE = "pay_type";
    private static final String KEY_DATA = "pay_data";
    private static final String TYPE_WX = "wx";
    private static final String TYPE_ALI = "ali";

    private WebView mWebView;

    public static void startWx(Activity activity, String url) {
        start(activity, TYPE_WX, url);
    }

    public static void startAli(Activity activity, String zfb) {
        start(activity, TYPE_ALI, zfb);
    }

    private static void start(Activity activity, String type, String data) {
        // A null activity or empty data starts nothing.
        if (activity == null || TextUtils.isEmpty(data)) return;
        Intent intent = new Intent(activity, H5PayDemoActivity.class);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_DATA, data);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra(KEY_TYPE);
        String data = getIntent().getStringExtra(KEY_DATA);
        // Without data there is nothing to load, so the screen closes at once.
        if (TextUtils.isEmpty(data)) {
            finish();
            return;
        }
        // The WebView is created in code and is the whole content view; no layout file is used.
        mWebView = new WebView(this);
        setContentView(mWebView);
        WebSettings settings = mWebView.getSettings();
        // JavaScript is on because the pay pages and the self-submitting order form need it.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.i(TAG, "shouldOverrideUrlLoading->", url);
                // The "http" prefix matches both http and https, and such links keep loading
                // inside the WebView.
                if (url.startsWith("http")) {
                    return false;
                }
                // weixin://, alipays:// and other app schemes go to the pay app.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    L.e(TAG, "open pay app", e);
                }
                // The screen closes even when no app could open the link, because the exception is
                // caught and only logged.
                finish();
                return true;
            }
        });
        if (TextUtils.equals(type, TYPE_WX)) {
            // WeChat H5 pay checks the Referer against the merchant's domain.
            Map<String, String> headers = new HashMap<>();
            Uri uri = Uri.parse(data);
            if (uri.getScheme() != null && uri.getHost() != null) {
                // Only the scheme and host of the pay URL go into the header; the path and query
                // are dropped.
                headers.put("Referer", uri.getScheme() + "://" + uri.getHost());
            }
            mWebView.loadUrl(data, headers);
        } else if (data.startsWith("http")) {
            mWebView.loadUrl(data);
        } else if (data.startsWith("alipays:") || data.startsWith("alipay:")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data)));
            } catch (Exception e) {
                L.e(TAG, "open alipay", e);
            }
            finish();
        } else {
            // The order is an HTML form that submits itself.
            mWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Destroys the WebView and drops the reference, so a later onDestroy does nothing.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
