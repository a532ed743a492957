/*
 * Simple web screen that shows the "title" extra and loads the "url" extra. A StateLayout switches
 * between its progress and content views as pages load. The back icon and back key walk the web
 * history first, and close the screen when no history is left.
 */
package com.cytetor.quavovo.login.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cytetor.quavovo.R;
import com.lufficc.stateLayout.StateLayout;

public class PadWebActivity extends FragmentActivity implements View.OnClickListener {

    private WebView webView;

    private StateLayout mStateLayout;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pad_web);

        ImageView back = (ImageView) findViewById(R.id.back_iv);
        TextView title = (TextView) findViewById(R.id.title_tv);
        mStateLayout = (StateLayout) findViewById(R.id.stateLayout);


        back.setOnClickListener(this);

        // Without the extra, the layout's own title text stays.
        if (getIntent().hasExtra("title")) {
            title.setText(getIntent().getStringExtra("title"));
        }

        webView = (WebView) findViewById(R.id.adaline_web);
        settingParams(webView);

        // With no "url" extra the view stays empty and the state layout is never switched.
        if (getIntent().hasExtra("url")) {
            webView.loadUrl(getIntent().getStringExtra("url"));
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void settingParams(WebView webView) {
        WebSettings webSettings = webView.getSettings();

        // 设置js语言
        webSettings.setJavaScriptEnabled(true);
        // Wide viewport lets pages use the width from their viewport meta tag instead of the view
        // width.
        webSettings.setUseWideViewPort(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebChromeClient(new WebChromeClient());
        // Page start shows the progress view and page finish shows the content view. The null
        // checks cover callbacks that arrive when the layout was not found.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mStateLayout != null) {
                    mStateLayout.showProgressView();
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mStateLayout != null) {
                    mStateLayout.showContentView();
                }
            }

        });
        // 允许混合的图片和音视频（Https 和HTTP），不允许混合的脚本
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only while there is history. Otherwise default handling closes
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {// 表示按返回键
            webView.goBack(); // 后退
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The back icon acts like the back key but calls finish directly when no history is left.
        if (webView.canGoBack()) { // 表示按返回键
            webView.goBack(); // 后退
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Loads a blank page first so the current page stops, then destroys the view and drops the
        // reference.
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }
}
