package com.quavovo.network.api;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.bean.result.Result;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Retrofit interface for fetching upload and RTC tokens. Most calls send the same user, time and
 * key triple as form fields, so the server can check the key against that user and time.
 */
public interface TokenApi {

    /**
     * 获取七牛云生成聊天图片的token
     *
     * @param user , 用户
     * @param time , 时间戳
     * @param key  , 验证key
     * @return
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("/QiniuServer-Api-getPictureUptoken")
    Call<JSONObject> tokenChatPicture(@Field("user") String user,
                                      @Field("time") String time,
                                      @Field("key") String key);

    /**
     * 获取七牛云服务器上存储录音，日志文件的token
     *
     * @param user , 用户
     * @param time , 时间戳
     * @param key  , 验证key
     * @return
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("/QiniuServer-Api-getApplicationLogUptoken")
    Call<JSONObject> tokenAppLoggerFile(@Field("user") String user,
                                        @Field("time") String time,
                                        @Field("key") String key);

    /**
     * 获取声网的token
     *
     * @param user    , 用户
     * @param time    , 时间戳
     * @param key     , 验证key
     * @param account , 教师id/学生id
     * @return
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("/Agoraio-Api-getTokenV3")
    Call<Result<JSONObject>> doToken(@Field("user") String user,
                                     @Field("time") String time,
                                     @Field("key") String key,
                                     @Field("account") String account);

    /**
     * 获取声网的token 加密数据通道
     *
     * @param user    , 用户
     * @param time    , 时间戳
     * @param key     , 验证key
     * @param account , 教师id/学生id
     * @return
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("/Agoraio-Api-getRtmToken")
    Call<Result<JSONObject>> doRtmTokenEncryption(@Field("user") String user,
                                                  @Field("time") String time,
                                                  @Field("key") String key,
                                                  @Field("account") String account);

    /**
     * 获取声网的token
     *
     * @param user         , 用户
     * @param time         , 时间戳
     * @param key          , 验证key
     * @param uid          , 用户id
     * @param channel_name , 频道名称
     * @param account      , 账户
     * @return
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("/Agoraio-Api-getChannelTokenV3")
    Call<Result<JSONObject>> doChannelTokenV2(@Field("user") String user,
                                              @Field("time") String time,
                                              @Field("key") String key,
                                              @Field("uid") String uid,
                                              @Field("channelname") String channel_name,
                                              @Field("account") String account);


    /**
     * Unlike the other methods here, this path has no leading slash, so it resolves relative to
     * the base URL path. It also authenticates with a token field instead of a key, and the bucket
     * field picks the upload target.
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("Common-Upload-getUptoken")
    Call<JSONObject> commonUploadGetUptoken(@Field("token") String auth, @Field("user") String user, @Field("time") String time, @Field("bucket") String bucket);


    /**
     * 获取腾讯的账户登录密钥token
     *
     * @param user    用户
     * @param time    当前时间戳
     * @param key     验证key
     * @param account 用户id 取用户uid
     * @return
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("/Tencent-Api-getToken")
    Call<JSONObject> tokenTencentTimSdk(@Field("user") String user,
                                        @Field("time") String time,
                                        @Field("key") String key,
                                        @Field("account") String account);
}
