/*
 * Performs the same AliDns-resolved image fetch as its parent, but for requests from the Tbs
 * WebView SDK, whose request and response types differ from the platform ones. It screens a
 * request by scheme, method and image suffix. The inherited recursiveRequest then fetches it
 * through the AliDns answer. The result becomes an SDK WebResourceResponse carrying the
 * connection's MIME type, charset, status and headers. A null return at any step leaves the
 * request to the WebView.
 */
package com.quavovo.hybrid.compat;

import android.text.TextUtils;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.retrofit.dns.AliDns;
import com.quavovo.framework.util.StringCompat;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TbsWebResCompat extends WebResCompat {
    final static String TAG = "TbsWebResCompat";

    /**
     * Uses the same screening as WebResCompat.shouldInterceptRequest: http or https (or a url
     * AliDns accepts), GET only, and a url ending in .jpg, .jpeg, .svg or .png.
     */
    public static WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String scheme = request.getUrl().getScheme().trim();
        String method = request.getMethod();
        Map<String, String> headers = request.getRequestHeaders();
        String url = request.getUrl().toString();

        // mark 仅对Tbs http&https GET 请求的图片类响应过滤下DNS
        boolean isHttp = scheme.equalsIgnoreCase("http");
        boolean isHttps = scheme.equalsIgnoreCase("https");
        boolean isGET = method.equalsIgnoreCase("get");// mark 目前只处理GET
        boolean agreeDns = isHttp || isHttps;
        // Any other scheme passes only if AliDns accepts the whole url.
        if (!agreeDns) agreeDns = AliDns.getInstance().acceptDns(url);
        boolean isHttpFile = isHttpFile(url);

        boolean agree = agreeDns && isGET && isHttpFile;
        L.i(TAG, "shouldInterceptRequest->agree=", agree, " url:", url);

        // Returning null tells the WebView to load the request itself.
        if (!agree) return null;
        try {
            URLConnection connection = TbsWebResCompat.recursiveRequest(url, headers, null);
            if (connection == null) {
                L.i(TAG, "connection null");
                return null;
            }
            String contentType = connection.getContentType();
            String mime = TbsWebResCompat.getMime(contentType);
            String charset = TbsWebResCompat.getCharset(contentType);

            // The cast holds because recursiveRequest only returns HttpURLConnection instances,
            // and the response code it reads there is reused without a second request.
            HttpURLConnection urlConnection = (HttpURLConnection) connection;
            int code = urlConnection.getResponseCode();
            String message = urlConnection.getResponseMessage();
            Set<String> headerFields = urlConnection.getHeaderFields().keySet();
            L.i(TAG, "code:", urlConnection.getResponseCode());
            L.i(TAG, "mime:", mime, "; charset:", charset);
            if (TextUtils.isEmpty(mime)) {
                L.i(TAG, "no MIME");
                return null;
            } else if (TextUtils.isEmpty(charset) && !TbsWebResCompat.isBinaryRes(mime)) {
                L.i(TAG, "non binary resource for ", mime);
                return null;
            } else {
                WebResourceResponse resResponse = new WebResourceResponse(mime, charset, urlConnection.getInputStream());
                // An empty reason phrase on a 200 becomes OK; other codes keep the server's
                // message, even an empty one.
                resResponse.setStatusCodeAndReasonPhrase(code, TextUtils.isEmpty(message) && code == 200 ? "OK" : message);
                Map<String, String> responseHeaders = new HashMap<>();
                // Each header name maps only to the last value getHeaderField returns for it.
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
}
