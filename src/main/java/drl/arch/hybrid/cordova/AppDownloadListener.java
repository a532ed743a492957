/*
 * Implements both the platform and the com.tencent.smtt.sdk DownloadListener interfaces with one
 * empty onDownloadStart, holding the activity weakly so subclasses can reach it without keeping it
 * alive.
 */
package drl.arch.hybrid.cordova;

import android.app.Activity;
import android.webkit.DownloadListener;

import com.quavovo.framework.disposable.Disposable;

import java.lang.ref.WeakReference;

public class AppDownloadListener implements DownloadListener, com.tencent.smtt.sdk.DownloadListener, Disposable {

    protected WeakReference<Activity> weakActivity;

    public AppDownloadListener(Activity activity) {
        this.weakActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void dispose() {
        // After dispose, weakActivity is null, so later reads must expect null.
        if (weakActivity != null) {
            weakActivity.clear();
            weakActivity = null;
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {

    }
}
