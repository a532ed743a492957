/*
 * Serves selected WebView image requests through its own HTTP connection, resolving the host with
 * AliDns instead of the system resolver. shouldInterceptRequest screens a request by scheme,
 * method and file suffix, then calls recursiveRequest. That method swaps the host for the
 * looked-up IP, restores the real host in the Host header and the certificate check, and follows
 * 3xx redirects by calling itself. getMime and getCharset split the final connection's
 * Content-Type, and isBinaryRes decides whether a missing charset is acceptable. Only then does a
 * WebResourceResponse wrap the connection stream. Any step that cannot finish yields null, leaving
 * the request to the WebView's own loading. askPermission is a separate dialog helper.
 */
package com.quavovo.hybrid.compat;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.quavovo.framework.Lite;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.retrofit.dns.AliDns;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.SystemUtil;
import com.quavovo.framework.util.sys.ActivityUtil;

import drl.arch.hybrid.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class WebResCompat {
    final static String TAG = "WebResCompat";

    /**
     * Matches by suffix only, after lowercasing: a url ending .PNG counts, but one with a query
     * such as a.png?v=2, or a .gif or .webp file, does not; null or empty gives false.
     */
    public static boolean isHttpFile(String url) {
        boolean isHttpFile = false;
        if (!TextUtils.isEmpty(url)) {
            String lowerCaseUrl = url.toLowerCase();
            if (lowerCaseUrl.endsWith(".jpg")
                    || lowerCaseUrl.endsWith(".jpeg")
                    || lowerCaseUrl.endsWith(".svg")
                    || lowerCaseUrl.endsWith(".png")   ) {
                isHttpFile = true;
            }
        }
        return isHttpFile;
    }


    /**
     * Returns a response only for http or https (or urls AliDns accepts), GET, and image suffixes.
     * Even then, a Content-Type with no MIME type, or one with no charset that is not a binary
     * type, gives null.
     */
    public static WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String scheme = request.getUrl().getScheme().trim();
        String method = request.getMethod();
        Map<String, String> headers = request.getRequestHeaders();
        String url = request.getUrl().toString();

        // mark 仅对http&https GET 请求的图片类响应过滤下DNS
        boolean isHttp = scheme.equalsIgnoreCase("http");
        boolean isHttps = scheme.equalsIgnoreCase("https");
        boolean isGET = method.equalsIgnoreCase("get");// mark 目前只处理GET
        boolean agreeDns = isHttp || isHttps;
        // Schemes other than http and https still pass if AliDns accepts the whole url.
        if (!agreeDns) agreeDns = AliDns.getInstance().acceptDns(url);
        boolean isHttpFile = isHttpFile(url);

        L.i(TAG, "shouldInterceptRequest->agree=", agreeDns && isGET && isHttpFile, " url:", url);

        if (!agreeDns || !isGET || !isHttpFile) return null;
        try {
            // The page's request headers are forwarded as they are; if they hold a Cookie header
            // and the server redirects, the result is null.
            URLConnection connection = recursiveRequest(url, headers, null);
            if (connection == null) {
                L.i(TAG, "connection null");
                return null;
            }
            String contentType = connection.getContentType();
            String mime = getMime(contentType);
            String charset = getCharset(contentType);

            // The cast holds because recursiveRequest only returns HttpURLConnection objects, and
            // getResponseCode reuses the response it already read.
            HttpURLConnection urlConnection = (HttpURLConnection) connection;
            int code = urlConnection.getResponseCode();
            String message = urlConnection.getResponseMessage();
            Set<String> headerFields = urlConnection.getHeaderFields().keySet();
            L.i(TAG, "code:" + urlConnection.getResponseCode());
            L.i(TAG, "mime:" + mime + "; charset:" + charset);
            // For image/png with no parameters, mime is image/png and charset null, and
            // isBinaryRes lets it through; text/plain with no charset falls back to the WebView.
            if (TextUtils.isEmpty(mime)) {
                L.i(TAG, "no MIME");
                return null;
            } else if (TextUtils.isEmpty(charset) && !isBinaryRes(mime)) {
                L.i(TAG, "non binary resource for " + mime);
                return null;
            } else {
                // The body is streamed from the open connection rather than buffered; an empty
                // reason phrase on a 200 is replaced by OK.
                WebResourceResponse resResponse = new WebResourceResponse(mime, charset, urlConnection.getInputStream());
                resResponse.setStatusCodeAndReasonPhrase(code, TextUtils.isEmpty(message) && code == 200 ? "OK" : message);
                Map<String, String> responseHeaders = new HashMap<>();
                // getHeaderField gives only the last value of a repeated header, so multi-valued
                // headers keep a single value.
                for (String headerField : headerFields) {
                    responseHeaders.put(headerField, urlConnection.getHeaderField(headerField));
                }
                resResponse.setResponseHeaders(responseHeaders);
                return resResponse;
            }
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
            L.e(TAG, StringCompat.string("url=", url, "\n"), ex);
        } catch (IOException ex) {
            ex.printStackTrace();
            L.e(TAG, StringCompat.string("url=", url, "\n"), ex);
        } catch (Exception ex) {
            L.e(TAG, StringCompat.string("url=", url, "\n"), ex);
        }
        return null;
    }

    /**
     * Returns everything before the first semicolon without trimming: text/html; charset=utf-8
     * gives text/html, a type with no parameters is returned whole, and null gives null.
     */
    protected static String getMime(String contentType) {
        if (contentType == null) {
            return null;
        }
        return contentType.split(";")[0];
    }


    /**
     * Reads only the second semicolon-separated part and returns what follows its first equals
     * sign: text/html; charset=utf-8 gives utf-8. No parameters, or no equals sign in that part,
     * gives null.
     */
    protected static String getCharset(String contentType) {
        if (contentType == null) {
            return null;
        }
        String[] values = contentType.split(";");
        if (values.length <= 1) {
            return null;
        }
        String charsetString = values[1];
        if (!charsetString.contains("=")) {
            return null;
        }
        return charsetString.substring(charsetString.indexOf("=") + 1);
    }

    /**
     * A prefix test on the MIME type for types that may be served without a charset: image/svg+xml
     * passes through the image prefix, while text/javascript or application/json do not.
     */
    protected static boolean isBinaryRes(String mime) {
        return mime.startsWith("image") || mime.startsWith("audio") || mime.startsWith("video")
                || mime.startsWith("application/javascript")
                || mime.startsWith("text/css")
                || mime.startsWith("application/font-woff");
    }

    /**
     * A case-sensitive substring test on header names: Cookie matches, but a lowercase cookie key
     * does not.
     */
    private static boolean containCookie(Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey().contains("Cookie")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the url with its host replaced by the AliDns answer and follows redirects by
     * recursion, returning the first non-3xx connection with its response code already read. Null
     * comes back when AliDns has no answer, when a request with a Cookie header is redirected,
     * when a redirect has no Location, or on any exception.
     */
    public static URLConnection recursiveRequest(String path, Map<String, String> headers, String reffer) {
        URL url;
        HttpURLConnection conn;
        try {
            url = new URL(path);
            String oldHost = url.getHost();
            String ip = AliDns.getInstance().query(oldHost);
            // Without an answer from AliDns, the request is left to the WebView's own resolver.
            if (ip == null) {
                return null;
            }

            L.i(TAG, "recursiveRequest->IPS:", ip);
            L.i(TAG, "Get IP: ", ip, " for host: ", oldHost,
                    " from DNS successfully!");
            // Only the first occurrence of the host text is swapped, which is the authority since
            // it comes before the path.
            String newUrl = path.replaceFirst(oldHost, ip);
            conn = (HttpURLConnection) new URL(newUrl)
                    .openConnection();
            // 有存储权限时开启缓存
            conn.setUseCaches(SystemUtil.checkPermission(Lite.getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE));
            // 设置真实请求头属性
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    String headerName = entry.getKey();
                    String headerValue = entry.getValue();
                    conn.setRequestProperty(headerName, headerValue);
                }
            }
            // 设置真实域名
            conn.setRequestProperty("Host", oldHost);
            // Connect and read each time out after 30 seconds.
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            // When the ApolloCompat switch is on (the default is true) and HttpUserAgent is
            // configured, it replaces any User-Agent copied from the page; an empty value leaves
            // the copied one.
            if (ApolloCompat.enable("app_http_user_agent", true)) {
                String agent = Lite.appConf.getRawValueAsString("HttpUserAgent");
                if (!TextUtils.isEmpty(agent)) {
                    conn.setRequestProperty("User-Agent", agent);
                }
            }

            // Redirects are followed by hand below, so each hop goes through the same AliDns swap
            // and Host header.
            conn.setInstanceFollowRedirects(false);
            if (conn instanceof HttpsURLConnection) {
                final HttpsURLConnection httpsURLConnection = (HttpsURLConnection) conn;
                // Setup TLS SNI support.
                SSLSocketFactory sf =
                        new WebViewTlsSniSocketFactory((HttpsURLConnection) conn);
                ((HttpsURLConnection) conn).setSSLSocketFactory(sf);
                // Certificates are checked against the Host header, or the url host when that is
                // unset, with the default verifier, because the url itself now holds the IP.
                HostnameVerifier verifier = new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        String host = httpsURLConnection.getRequestProperty("Host");
                        if (host == null) {
                            host = httpsURLConnection.getURL().getHost();
                        }
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                    }
                };
                httpsURLConnection.setHostnameVerifier(verifier);
            }
            // Reading the code sends the request; a 3xx then leads to a new connection for the
            // Location target.
            int code = conn.getResponseCode();
            if (needRedirect(code)) {
                // 带Cookie的请求不跟随重定向
                if (containCookie(headers)) {
                    return null;
                }
                // Location is looked up in both spellings; with neither present the redirect
                // cannot be followed, so null is returned.
                String location = conn.getHeaderField("Location");
                if (location == null) {
                    location = conn.getHeaderField("location");
                }
                if (location == null) return null;
                if (!(location.startsWith("http://") || location.startsWith("https://"))) {
                    //Some redirection urls do not have scheme
                    URL originalUrl = new URL(path);
                    location = originalUrl.getProtocol() + "://" + originalUrl.getHost() + location;
                }
                L.i(TAG, "code:" + code + "; location:" + location + "; path" + path);

                // The same headers go to the next hop, so the Cookie and Host rules apply again on
                // every redirect.
                return recursiveRequest(location, headers, path);
            }
            L.i(TAG, "redirect finish");
            return conn;
        } catch (MalformedURLException e) {
            L.i(TAG, "recursiveRequest MalformedURLException");
        } catch (IOException e) {
            L.i(TAG, "recursiveRequest IOException");
        } catch (Exception e) {
            L.i(TAG, "unknow exception");
        }
        return null;
    }

    /**
     * Codes 300 through 399 inclusive count as redirects.
     */
    private static boolean needRedirect(int code) {
        return code >= 300 && code < 400;
    }

    public static final int FILE_CHOOSER_RESULT_CODE = 222;

    /**
     * Asks the user whether the page's origin may use the device media it asks for, then grants
     * or denies; with no live activity to ask in, denies.
     */
    public static void askPermission(Activity activity, Uri origin, final Runnable grant, final Runnable deny) {
        if (ActivityUtil.isDestroyed(activity)) {
            deny.run();
            return;
        }
        // The origin appears in the message, and back or an outside touch cancels the dialog,
        // which also runs deny.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.web_permission_title)
                .setMessage(activity.getString(R.string.web_permission_body, String.valueOf(origin)))
                .setPositiveButton(R.string.web_permission_allow, (dialog, which) -> grant.run())
                .setNegativeButton(R.string.web_permission_deny, (dialog, which) -> deny.run())
                .setOnCancelListener(dialog -> deny.run())
                .show();
    }
}
