/*
 * Retrofit endpoints that fetch, for a given app id, the default application config and the
 * API-list config as JSON objects.
 */
package com.quavovo.network.api;

import com.alibaba.fastjson.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface ApolloApi {

    /**
     * The no-cache header makes caches revalidate, so config changes show on the next fetch.
     */
    @Headers("Cache-Control: no-cache")
    @GET("/configfiles/json/{appid}/default/application")
    Call<JSONObject> configfiles(@Path("appid") String appid);

    /**
     * api 接口列表
     *
     * @param appid
     * @return
     */
    @Headers("Cache-Control: no-cache")
    @GET("/configfiles/json/{appid}/default/devclient.api_list")
    Call<JSONObject> configApiList(@Path("appid") String appid);


}
