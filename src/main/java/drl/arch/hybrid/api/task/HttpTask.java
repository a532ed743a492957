/*
 * Runs queued HTTP requests one at a time on a dedicated thread: postTask appends a JSON request
 * description with a JSCallback, and run loops while running is true, taking items and executing
 * them synchronously. Each item is parsed into URL, method, headers and form body, sent through an
 * OkHttp client, and its outcome reaches the callback as success text or a JSON failure object.
 * Responses of status 500 or above are kept per URL in errorMap, so requests to that URL within
 * thirty seconds fail at once without a network call. A 401 triggers one token refresh and a
 * single retry with a new Authorization header.
 */
package drl.arch.hybrid.api.task;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.umcrash.UMCrash;
import com.quavovo.analytics.ALSCompat;
import com.quavovo.auth.AccountCompat;
import com.quavovo.auth.AccountManager;
import com.quavovo.framework.Lite;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.retrofit.RetrofitCompat;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.string.MD5;
import com.quavovo.framework.util.sys.NetworkUtil;

import drl.arch.hybrid.api.HttpApi;
import drl.arch.hybrid.cordova.JSCallback;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

//http异步请求队列
public class HttpTask extends Thread {

    private String TAG = "HttpTask";
    /**
     * Unbounded FIFO of pending requests; postTask adds to it without blocking, and runTaskImpl
     * blocks in take() until an item arrives.
     */
    private LinkedBlockingQueue<ItemTask> queue;
    private boolean running;
    /**
     * Latest 5xx error per URL, read and written only from runTaskImpl and cleanTimeOut; entries
     * older than thirty seconds are dropped at the start of each handled item.
     */
    private ArrayMap<String, HttpError> errorMap;

    public HttpTask(String TAG) {
        this.queue = new LinkedBlockingQueue<>();
        this.errorMap = new ArrayMap<>();
        setName("HTTP-API-QUEUE");
        this.TAG = TAG;
    }

    private void cleanTimeOut() {
        if (errorMap.size() > 0) {
            // Walks a copy so entries can be removed from errorMap inside the loop without
            // changing the key set being iterated.
            ArrayMap<String, HttpError> copyErrorMap = new ArrayMap<>(errorMap);
            Set<String> keys = copyErrorMap.keySet();
            for (String url : keys) {
                HttpError error = copyErrorMap.get(url);
                if (error.isTimeOut()) {
                    errorMap.remove(url);
                }
            }
        }
    }

    //提交post任务
    public void postTask(String param, JSCallback callback, String hid) {
        // param must be JSON object text with a url and optional method, header and body; it is
        // parsed later on the queue thread, and a null callback means no outcome is reported.
        int size = queue.size();
        L.i(TAG, StringCompat.string("postTask->queue size=", size));
        ItemTask task = new ItemTask();
        task.param = param;
        if (callback != null) {
            task.callback = callback;
        }
        task.hid = hid;
        queue.add(task);
    }

    //清除所有任务
    public void clear() {
        queue.clear();
    }

    /**
     * Holds this object's monitor for the whole loop, so other synchronized calls on this instance
     * wait; each runTaskImpl call handles at most one queued item.
     */
    @Override
    public synchronized void run() {
        running = true;
        while (running) {
            L.i(TAG, "run.....");
            runTaskImpl();
        }
        L.i(TAG, "run.....exit");
    }

    private void runTaskImpl() {

        OkHttpClient client = null;
        JSCallback callback = null;
        String hid = null;
        String url = null;
        String token = null;
        try {
            // Connectivity is sampled before take() blocks, so it reflects the state when waiting
            // began, not when the item arrived.
            boolean hasNetWork = NetworkUtil.isNetworkConnected(Lite.getContext());
            client = RetrofitCompat.buildOKHttpClient();
            ItemTask task = queue.take();
            callback = task.callback;
            hid = task.hid;
            int size = queue.size();
            L.i(TAG, StringCompat.string("postTask->take.. queue size=", size));
            // When no client could be built, the taken item is dropped without calling its
            // callback.
            if (client == null) {
                System.gc();
                return;
            }
            //清除超时数据
            cleanTimeOut();
            JSONObject json = JSON.parseObject(task.param);
            JSONObject body = json.getJSONObject("body");
            JSONObject header = json.getJSONObject("header");
            // POST is the default when the JSON has no method key.
            String method = "POST";
            if (json.containsKey("method")) {
                method = json.getString("method");
            }
            url = json.getString("url");
            // MD5 of the raw request text joined with the current account, so identical requests
            // from the same account yield the same value; it is passed along to callApplySuccess.
            token = MD5.getStringMD5(StringCompat.string(task.param, AccountCompat.getAccount()));

            if (!hasNetWork) {

                //无网络
                if (callback != null) {
                    JSONObject outObj = new JSONObject();
                    outObj.put("url", url);
                    outObj.put("event", "NETWORK_DISABLE");
                    callback.applyFail(outObj.toJSONString());
                }
                return;
            }
            //是否5xx错误，30秒内不重复请求相同错误
            if (errorMap.containsKey(url)) {
                // cleanTimeOut has just run, and isTimeOut is checked again here. Example: a 503
                // recorded at t makes requests to the same URL before t+30s fail locally with
                // httpcode 503.
                HttpError error = errorMap.get(url);
                if (error.isTimeOut() == false) {
                    if (callback != null) {
                        JSONObject outObj = new JSONObject();
                        outObj.put("url", url);
                        outObj.put("httpcode", error.code);
                        if (error.message != null) {
                            outObj.put("httpmessage", error.message);
                        }
                        callback.applyFail(outObj.toJSONString());
                    }
                    return;
                }
            }
            final Request.Builder builder = buildRequest(body, header, method, url);
            //在队列线程中同步执行请求
            Response response = client.newCall(builder.build()).execute();
            // The first response is closed in this finally on every branch.
            try {
                if (response.isSuccessful()) {
                    callApplySuccess(callback, response, url, hid, token);
                } else {
                    // Only status 500 and above is recorded for throttling; every non-success
                    // response, 5xx included, then goes on to reCallResponse.
                    if (response.code() >= 500) {
                        HttpError error = HttpError.build(url, response.code(), response.message());
                        errorMap.put(url, error);
                    }
                    //401，token
                    reCallResponse(builder, response, client, callback, url, hid, token);
                }
            } finally {
                response.close();
            }
        } catch (Exception e) {
            // Any failure, including invalid JSON, an IOException from the call or an interruption
            // in take, reports status 0 and sends only the url to the callback; url and callback
            // stay null if the failure came before they were set.
            String error = StringCompat.exceptionString(e);
            L.i(TAG, "FAILURE--->HID=", hid, error);
            ALSCompat.reportHttpStatus("HTTP.CODE", 0, StringCompat.string(url, " ", error));
            e.printStackTrace();
            if (callback != null) {
                JSONObject outObj = new JSONObject();
                outObj.put("url", url);
                callback.applyFail(outObj.toJSONString());
            }
        }

        System.gc();
    }

    /**
     * A form body pairs only with POST, PUT, PATCH or DELETE; without one, POST, PUT and PATCH send
     * an empty body. A GET or HEAD with a body keeps the builder's default method (GET).
     */
    private Request.Builder buildRequest(JSONObject body, JSONObject
            header, String method, String url) {

        // A null body or header result from HttpApi skips the body branch or the header loop
        // respectively.
        FormBody formBody = HttpApi.buildFormBody(body);
        Map<String, String> map = HttpApi.buildMap(header);

        //url
        Request.Builder builder = new Request.Builder().url(url);

        //method
        if (formBody != null) {
            if (TextUtils.equals(method, "POST")) {
                builder = builder.post(formBody);
            } else if (TextUtils.equals(method, "PUT")) {
                builder = builder.put(formBody);
            } else if (TextUtils.equals(method, "PATCH")) {
                builder = builder.patch(formBody);
            } else if (TextUtils.equals(method, "DELETE")) {
                builder = builder.delete(formBody);
            }
        } else {
            if (TextUtils.equals(method, "GET")) {
                builder = builder.get();
            } else if (TextUtils.equals(method, "HEAD")) {
                builder = builder.head();
            } else if (TextUtils.equals(method, "DELETE")) {
                builder = builder.delete();
            } else if (TextUtils.equals(method, "POST") || TextUtils.equals(method, "PUT") || TextUtils.equals(method, "PATCH")) {
                builder = builder.method(method, RequestBody.create(null, new byte[0]));
            }
        }
        //header
        if (map != null) {
            for (String key : map.keySet()) {
                String value = map.get(key);
                builder.addHeader(key, value);
            }
        }
        // The configured HttpUserAgent replaces any User-Agent from the request headers, but only
        // when the app_http_user_agent switch is on and the value is non-empty.
        if (ApolloCompat.enable("app_http_user_agent", true)) {

            String userAgent = Lite.appConf.getRawValueAsString("HttpUserAgent");
            if (!TextUtils.isEmpty(userAgent)) {
                builder.removeHeader("User-Agent");
                builder.addHeader("User-Agent", userAgent);
            }
        }
        return builder;
    }

    /**
     * Only a 401 gets a retry, and only if buildAuthorization then yields a non-empty value; any
     * other code, or a retry that fails again, ends in callApplyFail with the latest response.
     * Retry results never enter errorMap.
     */
    private void reCallResponse(Request.Builder builder, Response response, OkHttpClient client, JSCallback callback, String url, String hid, String token) throws
            IOException {


        if (response.code() == 401) {
            L.i(TAG, "401 unauthorized");
            // Runs before buildAuthorization reads the authorization value used for the retry.
            AccountManager.getInstance().refreshToken();
            //再次请求
            String accesss = Lite.api.buildAuthorization();
            if (!TextUtils.isEmpty(accesss)) {
                builder.header("Authorization", accesss);
                // The first response is closed before the local variable is reassigned;
                // runTaskImpl's finally still refers to and closes that original response.
                response.close();
                response = client.newCall(builder.build()).execute();
                try {
                    if (response.isSuccessful()) {
                        callApplySuccess(callback, response, url, hid, token);
                    } else {
                        //最后一次处理
                        callApplyFail(callback, response, url);
                    }
                } finally {
                    response.close();
                }
            } else {
                //最后一次处理
                callApplyFail(callback, response, url);
            }
        } else {
            //最后一次处理
            callApplyFail(callback, response, url);
        }
    }

    /**
     * Reads the body only when a callback exists and drops any text before the first '{', e.g.
     * abc{"a":1} becomes {"a":1}. Exceptions go to UMCrash and the callback is not called, so an
     * error in updateAccountToken prevents applySuccess.
     */
    private void callApplySuccess(JSCallback callback, Response response, String url, String hid, String token) {

        try {
            if (callback != null) {
                String body = response.body().string();
                if (!TextUtils.isEmpty(body) && body.indexOf("{") >= 0) {
                    body = body.substring(body.indexOf("{"));
                }
                updateAccountToken(url, body);
                L.i(TAG, StringCompat.string("ASYN POST RRESPONSE--->" + body, " , HID=", hid));
                callback.applySuccess(body, false);
            }
        } catch (Exception e) {
            UMCrash.generateCustomLog(e, "UmengException");
            e.printStackTrace();
        }
    }

    /**
     * Same shape as the throttled 5xx reply in runTaskImpl: url, httpcode, and httpmessage when
     * the message is non-null.
     */
    private void callApplyFail(JSCallback callback, Response response, String url) {
        if (callback != null) {
            JSONObject outObj = new JSONObject();
            outObj.put("url", url);
            outObj.put("httpcode", response.code());
            if (response.message() != null) {
                outObj.put("httpmessage", response.message());
            }
            callback.applyFail(outObj.toJSONString());
        }
    }

    /**
     * Only responses from URLs ending in api/v1/login/refresh whose JSON has an access key update
     * the stored account access; this runs only on the success path with a callback present.
     */
    private void updateAccountToken(String url, String jsonString) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(jsonString)) {
            if (url.endsWith("api/v1/login/refresh") == true) {
                JSONObject json = JSON.parseObject(jsonString);
                if (json.containsKey("access")) {
                    String access = json.getString("access");
                    AccountManager.getInstance().updateAccountAccess(access);
                }
            }
        }
    }
}
