/*
 * Sends one log event to the analytics endpoint and reports whether the server answered with a
 * successful HTTP status. reportEvent logs the request and blanks the device fields when the
 * current user has turned off the log setting stored in Lite.kvCache. It then calls pushError,
 * which builds a Retrofit AnalyticsApi and runs the call synchronously, so the caller's thread
 * blocks until the response arrives. Every exception or throwable ends in false and is never
 * passed to the caller.
 */
package com.quavovo.analytics.report.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quavovo.analytics.api.AnalyticsApi;
import com.quavovo.analytics.report.ReportTask;
import com.quavovo.auth.AccountCompat;
import com.quavovo.bean.logger.LogEventRequest;
import com.quavovo.framework.Lite;
import com.quavovo.framework.env.EnvMode;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.retrofit.RetrofitCompat;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 日志上报
 */
public class SimpleReportImpl implements ReportTask {

    private String TAG = "ReportTask";

    @Override
    public boolean reportEvent(LogEventRequest request){
        boolean result=false;
        try {
            try {
                L.i("COUNT", "reportEvent->Request=", JSON.toJSONString(request));
                // The setting key is this mobile number followed by "__SETINGS_LOGS". With no
                // account, getMobile returns null and string concatenation makes the key
                // "null__SETINGS_LOGS".
                String user = AccountCompat.getMobile();
                // 关闭日志设置时清除设备信息
                if(Lite.kvCache.readToInt(user+"__SETINGS_LOGS",1)!=1){
                    // Reached whenever the stored value differs from the default 1; the four
                    // device fields are overwritten with "-" in place on the caller's request
                    // object. If getInfo() returns null, the resulting NullPointerException is
                    // caught below and the method returns false.
                    request.getInfo().setType("-");
                    request.getInfo().setOs("-");
                    request.getInfo().setModel("-");
                    request.getInfo().setNetwork("-");
                }
                L.i("COUNT", "reportEvent->处理后的Request=", JSON.toJSONString(request));
                Response<JSONObject> objectResponse = this.pushError(request);
                // These defaults make a null response count as a failure, logged with code 0.
                int code = 0;
                boolean successful = false;
                if (objectResponse != null) {
                    code = objectResponse.code();
                    successful = objectResponse.isSuccessful();
                }
                result = successful;
                L.i("COUNT", "reportEvent->Response=", code, " ", successful);
            } catch (SocketTimeoutException e) {
                L.e("COUNT", e.getMessage());
            } catch (Exception e) {
                L.e("COUNT", e.getMessage());
            }
        } catch (Throwable e){
            return false;
        }
        return result;
    }

    /**
     * Builds a new AnalyticsApi on every call, with the base address chosen by EnvMode.envUri from
     * the two candidates.
     */
    private Response<JSONObject> pushError(LogEventRequest request) throws IOException {
        L.i(TAG, "pushError");
        Call<JSONObject> jsonObjectCall =
                RetrofitCompat.buildUrlApi(
                        AnalyticsApi.class,
                        EnvMode.envUri(
                                "http://dev-logs.example",
                                "http://logs.example"
                        )
                ).pushError(request);
        Response<JSONObject> execute = null;
        try {
            // Retrofit's execute blocks until the response arrives; a non-2xx status still returns
            // a Response, which reportEvent then reads as unsuccessful.
            execute= jsonObjectCall.execute();
        } catch (IOException e) {
            throw e;
        }
        return execute;
    }

}
