/*
 * Declares the Retrofit endpoints that upload logs, lesson events, user actions and error pushes.
 * Each one sends its argument as the request body with a no-cache header and parses the reply as a
 * fastjson JSONObject.
 */
package com.quavovo.analytics.api;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.bean.logger.LogEventRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface AnalyticsApi {
    @POST("interface/log/putlog_v2")
    @Headers("Cache-Control: no-cache")
    public Call<JSONObject> putlogfileV2(@Body Object obj);

    @POST("interface/log/putLessonEvent_v2")
    @Headers("Cache-Control: no-cache")
    public Call<JSONObject> lessonEvent(@Body Object obj);

    /**
     * Uses PUT and a typed LogEventRequest body, unlike the POST endpoints, which accept any
     * Object.
     */
    @PUT("push")
    @Headers("Cache-Control: no-cache")
    public Call<JSONObject> pushError(@Body LogEventRequest obj);
    
    @POST("interface/log/putUserAction_v2")
    @Headers("Cache-Control: no-cache")
    public Call<JSONObject> putUserAction(@Body Object obj);

}
