/*
 * Decides whether a WebView load error should switch the page to the error view. One overload
 * takes the code, description and URL, and the other takes the request and error objects. Both
 * ignore failures whose URL is neither the view's current nor its original URL, though the request
 * form has exceptions. Neither ever flags favicon.ico.
 */
package drl.arch.hybrid.cordova.smtt;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;

public class X5ErrorCompat {
    /**
     * 返回true表明要进行异常页面的处理
     */
    public static boolean isWebError(WebView view, int errorCode, String description, String failingUrl) {
        L.i("WebErrorCompat", StringCompat.string("INFO errorCode=", errorCode, "\ndescription=", description, "\nfailingUrl=", failingUrl));
        // A failure for any other URL is treated as a sub-resource failure and returns false
        // without further checks.
        if (!TextUtils.equals(failingUrl, view.getUrl()) &&
                !TextUtils.equals(failingUrl, view.getOriginalUrl())) {
            return false;
        }

        // The text joins code, description and URL so the file-not-found marker can be searched in
        // one string. A missing file counts as an error, except for bundled webapp assets and URLs
        // ending in /undefined.
        String text = StringCompat.string("errorCode=", errorCode, "\ndescription=", description, "\nfailingUrl=", failingUrl);

        //本地文件找不到
        boolean fileError = !TextUtils.isEmpty(text) &&
                (text.indexOf("net::ERR_FILE_NOT_FOUND") > -1) &&
                !failingUrl.endsWith("/undefined") &&
                !failingUrl.startsWith("file:///android_asset/webapp/");

        // Without a file error, a code of -1 returns false here. Every other code goes on to the
        // favicon check.
        if (!fileError && errorCode != -12 && errorCode == -1 && errorCode != -2) {
            return false;
        }

        return !failingUrl.endsWith("favicon.ico");
    }

    public static boolean isWebError(WebView view, WebResourceRequest request, WebResourceError error) {
        int errorCode = error.getErrorCode();
        CharSequence description = error.getDescription();

        Uri requestUrl = request.getUrl();
        String url = requestUrl.toString();

        //本地文件找不到
        boolean fileError = false;

        // A null or empty description skips both special cases, leaving fileError false.
        if (!TextUtils.isEmpty(description)) {
            if (description.toString().indexOf("net::ERR_FILE_NOT_FOUND") > -1) {
                fileError = !url.endsWith("/undefined") &&
                        !url.startsWith("file:///android_asset/webapp") && !url.startsWith("file:///");
            } else if (description.equals("net::net::<unknown>") && errorCode == -1 && !url.endsWith("/undefined")) {
                String lowerUrl = url.toLowerCase();
                if (!lowerUrl.endsWith(".mp3") && !lowerUrl.endsWith(".mp4") && !lowerUrl.endsWith(".jpg") && !lowerUrl.endsWith(".jpeg") &&
                        !lowerUrl.endsWith(".png")) {
                    return true;
                }
            }
        }

        String webUrl = view.getUrl();
        String originUrl = view.getOriginalUrl();

        // Unlike the other overload, a non-matching URL is still considered when the code is -5 or
        // -2 or a file error was found.
        if (!TextUtils.equals(url, webUrl) && (!TextUtils.equals(url, originUrl))
                && errorCode != -5 && errorCode != -2 && !fileError) {
            return false;
        }

        // Same rule as the other overload: with no file error, code -1 returns false.
        if (errorCode != -12 && errorCode == -1 && errorCode != -2 && !fileError) {
            return false;
        }

        return !requestUrl.toString().endsWith("favicon.ico");
    }

}
