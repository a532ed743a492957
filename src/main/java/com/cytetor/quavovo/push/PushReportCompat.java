/*
 * Sends a fire-and-forget click report for an opened notification. The extras JSON must hold a
 * non-empty "notify" URL and a "data" field that is itself a JSON object string. Every entry of
 * data becomes a query parameter, and a signed token, the user, the time and the client type are
 * appended after them. The request runs on Lite.task so the push callback is not blocked, and any
 * failure is only printed.
 */
package com.cytetor.quavovo.push;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavovo.framework.Lite;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.retrofit.RetrofitCompat;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.string.MD5;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class PushReportCompat {
    public static void report(String extraMap) {
        L.i("PushReportCompat","report");
        try {
            JSONObject json = JSON.parseObject(extraMap);
            // Payloads without a "notify" key produce no request and no error.
            if (json != null && json.containsKey("notify")) {
                final String notifyUrl=json.getString("notify");
                // "data" is a JSON string nested inside the extras, so it is parsed a second time.
                // If it is malformed, parseObject throws and the outer catch ends the report.
                String data=json.getString("data");
                if (data!=null){
                    final JSONObject dataJson=JSON.parseObject(data);
                    if (!TextUtils.isEmpty(notifyUrl)&&dataJson!=null) {
                        // The blocking network call runs on Lite.task, off the callback thread.
                        // notifyUrl and dataJson are final so the Runnable can capture them.
                        Lite.task.post(new Runnable() {
                            @Override
                            public void run() {
                                String toke_key = ApolloCompat.getTokenKey();
                                String toke_user = ApolloCompat.getTokenUser();
                                // Seconds, not milliseconds. The same value goes into the token
                                // and into the time parameter, so the two always match.
                                long time = System.currentTimeMillis() / 1000;
                                // The token is the MD5 of user, time and key joined through
                                // StringCompat.string in that order. Changing the order changes
                                // every token.
                                String token = MD5.getStringMD5(StringCompat.string(toke_user, String.valueOf(time), toke_key));
                                L.i("PushReportCompat","report-runApi");
                                HttpUrl.Builder builder = buildHttpUrl(notifyUrl,dataJson);
                                // okhttp's addQueryParameter appends rather than replaces. If data
                                // already holds a "token", "user" or "time" key, the URL carries
                                // both values.
                                builder.addQueryParameter("token", token);
                                builder.addQueryParameter("user", toke_user);
                                builder.addQueryParameter("time", String.valueOf(time));
                                builder.addQueryParameter("clientType", "Android");
                                Request.Builder requestBuilder = new Request.Builder().url(builder.build());
                                Call call = RetrofitCompat.buildOKHttpClient().newCall(requestBuilder.build());
                                try {
                                    // The response is ignored; only exceptions such as timeouts or
                                    // connection errors are printed.
                                    call.execute();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static HttpUrl.Builder buildHttpUrl(String url, JSONObject params) {
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            // Values are read with getString, so numbers or nested objects in data are sent as
            // their string form.
            for (String key : params.keySet()) {
                builder.addQueryParameter(key, params.getString(key));
            }
        }
        return builder;
    }
}
