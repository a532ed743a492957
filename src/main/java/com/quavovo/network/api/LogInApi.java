package com.quavovo.network.api;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.bean.account.AccountItem;
import com.quavovo.bean.entity.WelcomeEntity;
import com.quavovo.bean.result.Result;
import com.quavovo.bean.result.ResultData;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 接口api
 */
public interface LogInApi {

    //返回服务器时间
    @GET("getTime")
    @Headers("Cache-Control:no-cache")
    Call<String> getServiceTime();


    /**
     * 登录
     *
     * @param mobile
     * @param password
     * @param optDevice
     * @param webRtc
     * @return
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("/app/interface/login/login_v2")
    Call<Result<AccountItem>> login2(@Field("mobile") String mobile,
                                     @Field("code") String password,
                                     @Field("client") String optDevice,
                                     @Field("webrtc") String webRtc);

    /**
     * 登录 --父子系统
     *
     * @param mobile
     * @param password
     * @param optDevice
     * @param webRtc
     * @return
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("/app/interface/login/login_v2")
    Call<Result<AccountItem>> login3(@Field("mobile") String mobile,
                                     @Field("code") String password,
                                     @Field("client") String optDevice,
                                     @Field("sn") String sn,
                                     @Field("webrtc") String webRtc);

    /**
     * 登录 --父子系统--来自学券码入口
     *
     * @param mobile
     * @param password
     * @param optDevice
     * @param webRtc
     * @return
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("/app/interface/login/login_v2")
    Call<Result<AccountItem>> login4(@Field("mobile") String mobile,
                                     @Field("code") String password,
                                     @Field("client") String optDevice,
                                     @Field("sn") String sn,
                                     @Field("webrtc") String webRtc,
                                     @Field("form") String form);


    /**
     * 退出登录接口
     *
     * @return
     */
    @Headers("Cache-Control: no-cache")
    @POST("/app/interface/login/logout")
    Call<JSONObject> logout();

    /**
     * get_images_v2
     *
     * @param user       用户
     * @param theme      主题
     * @param sw         手机宽
     * @param sh         手机高
     * @param uniacid    管理员id
     * @param appstyle   使用样式
     * @return
     */
    @Headers("Cache-Control: no-cache")
    @FormUrlEncoded
    @POST("/app/interface/Welcome/get_images_v2")
    Call<Result<ResultData<WelcomeEntity>>> get_images_v2(@Field("uid") String user,
                                                          @Field("theme")String theme,
                                                          @Field("sw")String sw,
                                                          @Field("sh")String sh,
                                                          @Field("uniacid")String uniacid,
                                                          @Field("appstyle")String appstyle);

}
