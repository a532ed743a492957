/*
 * A WebView that remembers whether it was destroyed and whether it was last resumed or paused.
 * After destroy, loads, cache and history clearing, and a second destroy skip the superclass but
 * are still logged, and canGoBack reports false. Late calls therefore never reach the destroyed
 * view. reset clears only the destroyed flag. isResume and isPause read the state that onResume
 * and onPause record.
 */
package com.quavovo.hybrid;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.quavovo.framework.logger.L;

import java.util.Map;

public class CoreWebView extends WebView {
    private String TAG = "CoreWebView";
    /**
     * Starts as resumed and not paused, before any lifecycle call arrives.
     */
    private boolean resume = true;
    private boolean pause = false;
    private boolean mDestroy = false;

    public CoreWebView(Context context) {
        super(context);
    }

    public CoreWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoreWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onResume() {
        super.onResume();
        resume = true;
        pause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        resume = false;
        pause = true;
    }

    @Override
    public void loadData(String data, String mimeType, String encoding) {
        // A load after destroy is dropped with no error, and only the log line shows it was asked
        // for.
        if (!mDestroy) {
            super.loadData(data, mimeType, encoding);
        }
        L.i(TAG, "loadData");
    }

    @Override
    public void loadUrl(String url) {
        if (!mDestroy) {
            super.loadUrl(url);
        }
        L.i(TAG, "loadUrl");
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        if (!mDestroy) {
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
        L.i(TAG, "loadDataWithBaseURL");
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (!mDestroy) {
            super.loadUrl(url, additionalHttpHeaders);
        }
        L.i(TAG, "loadUrl-map");
    }

    /**
     * A repeated call skips super.destroy. The flag is set after the superclass call, so the first
     * call still reaches it.
     */
    @Override
    public void destroy() {
        if (!mDestroy) {
            super.destroy();
        }
        mDestroy = true;
        L.i(TAG, "destroy");
    }

    @Override
    public void clearCache(boolean includeDiskFiles) {
        if (!mDestroy) {
            super.clearCache(includeDiskFiles);
        }
        L.i(TAG, "clearCache");
    }

    /**
     * After destroy this returns false without asking the superclass and without logging.
     */
    @Override
    public boolean canGoBack() {
        if (mDestroy) return false;
        L.i(TAG, "canGoBack");
        return super.canGoBack();
    }

    @Override
    public void clearHistory() {
        if (!mDestroy) {
            super.clearHistory();
        }
        L.i(TAG, "clearHistory");
    }

    /**
     * Only clears the flag, so later load, cache and history calls reach the superclass again;
     * nothing else is rebuilt here.
     */
    public void reset() {
        if (mDestroy) {
            mDestroy = false;
        }
        L.i(TAG, "reset");
    }

    public boolean isDestroy() {
        return mDestroy;
    }

    public boolean isResume() {
        return resume;
    }

    public boolean isPause() {
        return pause;
    }
}
