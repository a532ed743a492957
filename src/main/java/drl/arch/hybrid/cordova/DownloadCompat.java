/*
 * Turns a WebView download request into a confirmation dialog and, on confirm, a system
 * DownloadManager job. buildDownloadListener wires onDownloadStart to downloadImpl, which calls
 * download; download picks a file name and shows the dialog only if the activity is not destroyed.
 * The positive button checks the activity again and enqueues the file into the app's external
 * Downloads directory over Wi-Fi only.
 */
package drl.arch.hybrid.cordova;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import androidx.appcompat.app.AlertDialog;

import com.cytetor.core.R;
import com.quavovo.framework.Lite;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.sys.ActivityUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadCompat {

    public static AppDownloadListener buildDownloadListener(Activity activity) {
        AppDownloadListener listener = new AppDownloadListener(activity) {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {

                // The activity is resolved at download time, so one that has been collected turns
                // the download into a no-op.
                Activity activity = weakActivity.get();
                if (activity != null) {

                    downloadImpl(activity, url, contentDisposition, mimeType);
                }
            }
        };
        return listener;
    }

    static void downloadImpl(Activity activity, String url, String contentDisposition, String mimeType) {

        L.i("DownloadCompat", "downloadImpl");
        download(activity, url, contentDisposition, mimeType);
    }

    public static void download(Activity activity, String url, String contentDisposition, String mimeType) {

        L.i("DownloadCompat", "download");
        String extName = getUrlExtName(url);
        // A matched image or apk name wins over guessFileName. Example: last segment app-v2.apk
        // yields v2.apk, because '-' is not a word character; report.pdf matches nothing and falls
        // back to guessFileName.
        String downloadFileName = TextUtils.isEmpty(extName) ? URLUtil.guessFileName(url, contentDisposition, mimeType) : extName;
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.download_title);
        builder.setMessage(activity.getString(R.string.download_body, downloadFileName));
        builder.setPositiveButton(R.string.download_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The activity may be destroyed while the dialog is open, so the check repeats on
                // click; an IllegalArgumentException, such as DownloadManager.Request rejecting a
                // non-http(s) URI, is only logged.
                boolean disable = ActivityUtil.isDestroyed(activity);
                if (disable == false) {
                    try {
                        downloadFileImpl(activity, url, contentDisposition, downloadFileName, mimeType);
                    } catch (IllegalArgumentException e) {
                        Log.w("DownloadCompat", "download not supported for url", e);
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.download_btn_cananl, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // The dialog is built either way but only shown while the activity is alive.
        boolean disable = ActivityUtil.isDestroyed(activity);
        if (disable == false) {
            dialog.show();
        }
    }

    /**
     * failName serves as file name, notification title and description; the return value is the
     * DownloadManager id of the enqueued job.
     */
    public static long downloadFileImpl(Activity activity, String url, String contentDisposition, String
            failName, String mimeType) {

        L.i("DownloadCompat", "downloadFileImpl");
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // 设置允许使用的网络类型，这里只允许wifi
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        // 显示下载通知，完成后保留
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, failName);
        request.setTitle(failName);
        request.setDescription(failName);
        // The system service comes from the application context in Lite, not from the activity.
        DownloadManager downloadManager = (DownloadManager) Lite.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        return downloadManager.enqueue(request);
    }

    /**
     * Returns the first word-characters, dot, extension match in the text after the last '/', for
     * the listed extensions in all lower or all upper case, else null. With no '/', lastIndexOf
     * gives -1 and the whole string is searched; a.png?x=1 yields a.png.
     */
    public static String getUrlExtName(String url) {

        android.util.Log.i("DownloadCompat:", "getUrlExtName+");
        String result = null;
        if (TextUtils.isEmpty(url)) {
            return result;
        }
        int startIndex = url.lastIndexOf('/');
        String name = url.substring(startIndex + 1);
        Pattern p = Pattern.compile("[\\w]+[\\.](jpeg|gif|jpg|png|apk|JPEG|GIF|JPG|PNG|APK)");
        Matcher m = p.matcher(name);
        if (m.find()) {
            result = m.group();
            android.util.Log.i("DownloadCompat:", result);
            return result;
        }
        android.util.Log.i("DownloadCompat:", "getUrlExtName-");
        return null;
    }
}
