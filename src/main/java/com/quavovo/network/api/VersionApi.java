/*
 * Retrofit endpoints for client version checks. A GET sends the token, user, time, client and
 * build details as query parameters and returns raw JSON. A form POST returns a list of H5 app
 * entries for an OS type, an app type and an H5 version, with the token, user and time as form
 * fields.
 */
package com.quavovo.network.api;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.bean.result.ResultList;
import com.quavovo.bean.version.WebAppInfo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface VersionApi {

    /**
     * Unlike h5AppList, this GET sends no no-cache header, so any caching depends on the response
     * headers and the HTTP client setup. All twelve arguments become URL query parameters, and
     * Retrofit leaves out a query parameter whose String value is null.
     */
    @GET("/interface/clientVersion/show")
    Call<JSONObject> checkVersion(@Query("token") String token,
                                  @Query("user") String user,
                                  @Query("time") String time,
                                  @Query("clientType") int clientType,
                                  @Query("versionName") String versionName,
                                  @Query("versionCode") String versionCode,
                                  @Query("pkgId") String pkgId,
                                  @Query("buildType") String buildType,
                                  @Query("apiLevel") int apiLevel,
                                  @Query("uid") String uid,
                                  @Query("account") String account,
                                  @Query("isStudyDevices")String isStudyDevices);

    /**
     * 获取h5appList
     *
     * @param token
     * @param user
     * @param time
     * @param osType
     * @param appType
     * @param hyVersion h5 版本
     * @return
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("/interface/clientVersion/h5AppShow")
    Call<ResultList<WebAppInfo>> h5AppList(@Field("token") String token,
                                           @Field("user") String user,
                                           @Field("time") String time,
                                           @Field("osType") String osType,
                                           @Field("appType") String appType,
                                           @Field("hyVersion") int hyVersion
    );

}
