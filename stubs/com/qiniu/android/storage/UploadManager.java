// Stand-in for the Qiniu Android SDK (served 7.5.2 lacks members the code calls): uploads go over
// HTTP (okhttp) to the upload host the zone names, as one multipart form (token, key, file), or, with
// a recorder and a file over one block, resumably in blocks (init, parts, complete) with a record.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.HttpUrl;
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
 * With a recorder and a key, a file over BLOCK bytes goes in parts instead (see resume).
 * put answers on the main looper, syncPut on the calling thread.
 */
public final class UploadManager {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    /** Size of a part of a resumable upload. */
    static final int BLOCK = 4 * 1024 * 1024;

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
                // A null completion is skipped without a word here, while the Qiniu SDK's put
                // throws IllegalArgumentException when no UpCompletionHandler is given.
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
        // Only a missing or empty token is refused here; the Qiniu SDK also parses the token and
        // answers with an invalid-token ResponseInfo when it cannot.
        if (token == null || token.isEmpty()) {
            return new Object[]{ResponseInfo.client(ResponseInfo.InvalidArgument, "no token"), null};
        }
        // An empty file passes this check and is uploaded, while the Qiniu SDK refuses a
        // zero-length file with a zero-size ResponseInfo before any request.
        if (file == null || !file.isFile()) {
            return new Object[]{ResponseInfo.client(ResponseInfo.InvalidFile, "file not found: " + file), null};
        }
        if (cancelled(options)) {
            return new Object[]{ResponseInfo.client(ResponseInfo.Cancelled, "cancelled by user"), null};
        }
        String[] hosts = config.zone.getUpDomains();
        Object[] last = null;
        // Blocks are used here only with both a recorder and a key. The Qiniu SDK sends any file
        // over the configuration's put threshold in blocks, with or without a recorder or key.
        boolean resumable = config.recorder != null && key != null && file.length() > BLOCK;
        for (String host : hosts) {
            last = resumable ? resume(host, file, key, token, options, onMain)
                    : send(host, file, key, token, options, onMain);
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
        // No crc32 field is ever added, even when options.checkCrc is set, whereas the Qiniu SDK
        // puts the file's CRC32 in the form when it is set.
        form.addFormDataPart("file", file.getName(), new FileBody(file, key, options, onMain));
        Request request = new Request.Builder().url(url).post(form.build()).build();
        return execute(host, request, options);
    }

    /**
     * Resumable upload: POST /uploads?token&key gives an uploadId; each part n (BLOCK bytes, from 1)
     * goes as PUT /uploads/<id>/<n>?token, up to concurrentTaskCount at once when concurrent;
     * POST /uploads/<id>?token&parts joins them into the key. The record (uploadId, parts done,
     * file size and time) is kept under keyGen's name after each part, read back by a later put of
     * the same unchanged file to skip its done parts, and deleted on completion. A cancel stops
     * between parts.
     */
    private Object[] resume(String host, final File file, final String key, final String token,
                            final UploadOptions options, final boolean onMain) {
        final String recordKey = config.keyGen != null ? config.keyGen.gen(key, file) : key;
        // These /uploads paths, with the token as a query parameter, are this stub's own protocol.
        // The Qiniu SDK's resumable upload calls mkblk/bput/mkfile or the
        // /buckets/<bucket>/objects/<key>/uploads API, and carries the token in an UpToken
        // Authorization header.
        final HttpUrl base = HttpUrl.get((config.useHttps ? "https://" : "http://") + host + "/uploads");
        final Set<Integer> done = new HashSet<>();
        String uploadId = null;
        try {
            byte[] saved = config.recorder.get(recordKey);
            JSONObject record = saved == null ? null : new JSONObject(new String(saved, "UTF-8"));
            if (record != null && record.optLong("size") == file.length()
                    && record.optLong("modified") == file.lastModified()) {
                uploadId = record.getString("uploadId");
                JSONArray parts = record.getJSONArray("parts");
                for (int i = 0; i < parts.length(); i++) {
                    done.add(parts.getInt(i));
                }
            }
        } catch (JSONException | IOException ignore) {
        }
        if (uploadId == null) {
            Object[] init = execute(host, new Request.Builder().url(base.newBuilder()
                    .addQueryParameter("token", token).addQueryParameter("key", key).build())
                    .post(RequestBody.create(null, new byte[0])).build(), options);
            if (!((ResponseInfo) init[0]).isOK()) {
                return init;
            }
            uploadId = ((JSONObject) init[1]).optString("uploadId");
        }
        final String id = uploadId;
        final int count = (int) ((file.length() + BLOCK - 1) / BLOCK);
        final ConcurrentLinkedQueue<Integer> todo = new ConcurrentLinkedQueue<>();
        for (int n = 1; n <= count; n++) {
            if (!done.contains(n)) {
                todo.add(n);
            }
        }
        final Object[][] failure = new Object[1][];
        int workers = config.useConcurrentResumeUpload ? Math.max(1, config.concurrentTaskCount) : 1;
        List<Future<?>> running = new ArrayList<>();
        for (int w = 0; w < workers; w++) {
            running.add(POOL.submit(() -> {
                Integer n;
                while (failure[0] == null && !cancelled(options) && (n = todo.poll()) != null) {
                    long offset = (long) (n - 1) * BLOCK;
                    byte[] data = new byte[(int) Math.min(BLOCK, file.length() - offset)];
                    try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                        in.seek(offset);
                        in.readFully(data);
                    } catch (IOException e) {
                        failure[0] = new Object[]{ResponseInfo.client(ResponseInfo.InvalidFile, e.toString()), null};
                        return;
                    }
                    Object[] part = execute(host, new Request.Builder().url(base.newBuilder()
                            .addPathSegment(id).addPathSegment(String.valueOf(n))
                            .addQueryParameter("token", token).build())
                            .put(RequestBody.create(MediaType.parse(options.mimeType), data)).build(), options);
                    if (!((ResponseInfo) part[0]).isOK()) {
                        failure[0] = part;
                        return;
                    }
                    synchronized (done) {
                        done.add(n);
                        try {
                            JSONObject record = new JSONObject().put("uploadId", id)
                                    .put("parts", new JSONArray(done)).put("size", file.length())
                                    .put("modified", file.lastModified());
                            config.recorder.set(recordKey, record.toString().getBytes("UTF-8"));
                        } catch (JSONException | IOException ignore) {
                        }
                        progress(options, key, onMain, done.size() / (double) count);
                    }
                }
            }));
        }
        for (Future<?> f : running) {
            try {
                f.get();
            } catch (Exception ignore) {
            }
        }
        if (failure[0] != null) {
            return failure[0];
        }
        if (done.size() < count || cancelled(options)) {
            return new Object[]{ResponseInfo.client(ResponseInfo.Cancelled, "cancelled by user"), null};
        }
        Object[] answer = execute(host, new Request.Builder().url(base.newBuilder().addPathSegment(id)
                .addQueryParameter("token", token).addQueryParameter("parts", String.valueOf(count)).build())
                .post(RequestBody.create(null, new byte[0])).build(), options);
        if (((ResponseInfo) answer[0]).isOK()) {
            config.recorder.del(recordKey);
        }
        return answer;
    }

    /** Runs a call to the upload host: {ResponseInfo, JSONObject reply or null}. */
    private Object[] execute(String host, Request request, UploadOptions options) {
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
            UploadManager.this.progress(options, key, onMain, percent);
        }
    }

    private void progress(final UploadOptions options, final String key, boolean onMain, double percent) {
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
