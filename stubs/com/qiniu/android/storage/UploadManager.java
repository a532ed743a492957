// Stand-in for the Qiniu Android SDK (served 7.5.2 lacks members the code calls): uploads go over
// HTTP (okhttp) as one multipart form (token, key, file) to the upload host the zone names.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * Uploads a file as one multipart POST to the first upload host of the zone (the next host on a
 * connection failure): form fields token, key (when given), the options' params, and file.
 * put answers on the main looper, syncPut on the calling thread.
 */
public final class UploadManager {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private final Configuration config;
    private final OkHttpClient client;
    private final Handler main = new Handler(Looper.getMainLooper());

    public UploadManager(Configuration config) {
        this.config = config != null ? config : new Configuration.Builder().build();
        OkHttpClient.Builder b = new OkHttpClient.Builder()
                .connectTimeout(this.config.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(this.config.responseTimeout, TimeUnit.SECONDS)
                .writeTimeout(this.config.responseTimeout, TimeUnit.SECONDS);
        if (this.config.proxy != null) {
            b.proxy(this.config.proxy.proxy());
        }
        client = b.build();
    }

    public UploadManager() {
        this(null);
    }

    public void put(final File file, final String key, final String token,
                    final UpCompletionHandler completion, final UploadOptions options) {
        POOL.execute(() -> {
            final Object[] answer = upload(file, key, token, options, true);
            main.post(() -> {
                if (completion != null) {
                    completion.complete(key, (ResponseInfo) answer[0], (JSONObject) answer[1]);
                }
            });
        });
    }

    public void put(String filePath, String key, String token, UpCompletionHandler completion, UploadOptions options) {
        put(new File(filePath), key, token, completion, options);
    }

    public ResponseInfo syncPut(String filePath, String key, String token, UploadOptions options) {
        return (ResponseInfo) upload(new File(filePath), key, token, options, false)[0];
    }

    public ResponseInfo syncPut(File file, String key, String token, UploadOptions options) {
        return (ResponseInfo) upload(file, key, token, options, false)[0];
    }

    /** Returns {ResponseInfo, JSONObject reply or null}. */
    private Object[] upload(File file, final String key, String token, UploadOptions opts, final boolean onMain) {
        final UploadOptions options = opts != null ? opts : UploadOptions.defaultOptions();
        if (token == null || token.isEmpty()) {
            return new Object[]{ResponseInfo.client(ResponseInfo.InvalidArgument, "no token"), null};
        }
        if (file == null || !file.isFile()) {
            return new Object[]{ResponseInfo.client(ResponseInfo.InvalidFile, "file not found: " + file), null};
        }
        if (cancelled(options)) {
            return new Object[]{ResponseInfo.client(ResponseInfo.Cancelled, "cancelled by user"), null};
        }
        String[] hosts = config.zone.getUpDomains();
        Object[] last = null;
        for (String host : hosts) {
            last = send(host, file, key, token, options, onMain);
            int code = ((ResponseInfo) last[0]).statusCode;
            if (code != ResponseInfo.UnknownHost && code != ResponseInfo.CannotConnectToHost) {
                break;
            }
        }
        final UpProgressHandler handler = options.progressHandler;
        if (handler != null && ((ResponseInfo) last[0]).isOK()) {
            if (onMain) {
                main.post(() -> handler.progress(key, 1.0));
            } else {
                handler.progress(key, 1.0);
            }
        }
        return last;
    }

    private static boolean cancelled(UploadOptions options) {
        return options.cancellationSignal != null && options.cancellationSignal.isCancelled();
    }

    private Object[] send(String host, final File file, final String key, String token,
                          final UploadOptions options, final boolean onMain) {
        String url = (config.useHttps ? "https://" : "http://") + host + "/";
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token);
        if (key != null) {
            form.addFormDataPart("key", key);
        }
        for (Map.Entry<String, String> e : options.params.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                form.addFormDataPart(e.getKey(), e.getValue());
            }
        }
        form.addFormDataPart("file", file.getName(), new FileBody(file, key, options, onMain));
        Request request = new Request.Builder().url(url).post(form.build()).build();
        long start = System.currentTimeMillis();
        try (Response response = client.newCall(request).execute()) {
            String body = response.body() != null ? response.body().string() : "";
            JSONObject json = null;
            try {
                json = body.isEmpty() ? null : new JSONObject(body);
            } catch (JSONException ignore) {
            }
            String error = null;
            if (response.code() != 200) {
                error = json != null && json.has("error") ? json.optString("error") : "HTTP " + response.code();
            }
            String reqId = response.header("X-Reqid", "");
            ResponseInfo info = new ResponseInfo(response.code(), reqId, host, error,
                    System.currentTimeMillis() - start, json);
            return new Object[]{info, json};
        } catch (IOException e) {
            int code;
            if (cancelled(options)) {
                code = ResponseInfo.Cancelled;
            } else if (e instanceof SocketTimeoutException) {
                code = ResponseInfo.TimedOut;
            } else if (e instanceof UnknownHostException) {
                code = ResponseInfo.UnknownHost;
            } else if (e instanceof ConnectException) {
                code = ResponseInfo.CannotConnectToHost;
            } else if (e instanceof SSLException) {
                code = ResponseInfo.NetworkSSLError;
            } else {
                code = ResponseInfo.NetworkConnectionLost;
            }
            return new Object[]{new ResponseInfo(code, "", host, e.toString(), System.currentTimeMillis() - start, null), null};
        }
    }

    /** The file part: written in 64 KiB pieces, reporting progress and stopping when cancelled. */
    private final class FileBody extends RequestBody {
        private final File file;
        private final String key;
        private final UploadOptions options;
        private final boolean onMain;

        FileBody(File file, String key, UploadOptions options, boolean onMain) {
            this.file = file;
            this.key = key;
            this.options = options;
            this.onMain = onMain;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse(options.mimeType);
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = Math.max(1, file.length());
            long sent = 0;
            byte[] buf = new byte[64 * 1024];
            try (InputStream in = new FileInputStream(file)) {
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (cancelled(options)) {
                        throw new InterruptedIOException("cancelled by user");
                    }
                    sink.write(buf, 0, n);
                    sent += n;
                    progress(sent / (double) total);
                }
            }
        }

        private void progress(final double percent) {
            final UpProgressHandler handler = options.progressHandler;
            if (handler == null) {
                return;
            }
            // the last step is reported once the server has answered
            final double p = Math.min(percent, 0.95);
            if (onMain) {
                // a cancelled upload reports no more progress
                main.post(() -> {
                    if (!cancelled(options)) {
                        handler.progress(key, p);
                    }
                });
            } else {
                handler.progress(key, p);
            }
        }
    }
}
