package com.quavovo.network.api;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.bean.entity.PhraseEntity;
import com.quavovo.bean.result.CalendarData;
import com.quavovo.bean.result.ImageResult;
import com.quavovo.bean.result.Result;
import com.quavovo.bean.result2.ResultV2;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit interface for lesson endpoints. Paths starting with "/" resolve against the host root,
 * while "interface/log/putStudentVideo" has no leading slash and resolves relative to the base URL
 * path.
 */
public interface LessionApi {

    /**
     * Status strings the server is expected to return. Only "200" means success; the two error
     * codes mark an expired or mismatched token and a login from another location.
     */
    static final String ERROR_OK = "200";
    /**
     * Compare with equals: these are strings, not numeric codes.
     */
    static final String ERROR_110 = "err110";//用户异地登录通知

    /**
     * A caller seeing this code should treat the current token as unusable.
     */
    static final String ERROR_100 = "err100";//token过期或不一致


    /**
     * 学生即时通知教师消息
     *
     * @param user
     * @param time
     * @param key
     * @param student_id
     * @param lession_id
     * @param ctime
     * @param indentity
     * @param nickname
     * @param act
     * @param system_type
     * @param app_veresion
     * @param app_name
     * @return
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("/Monz-App-callHistory")
    public Call<JSONObject> callHistory(@Field("user") String user, @Field("time") String time, @Field("key") String key,
                                        @Field("student_id") String student_id, @Field("lession_id") String lession_id, @Field("ctime") long ctime,
                                        @Field("identity") int indentity, @Field("nickname") String nickname, @Field("act") int act,
                                        @Field("system_type") String system_type, @Field("app_version") String app_veresion, @Field("app_name") String app_name);

    /**
     * 记录学生观看直播视频记录
     *
     * @param auth
     * @param user
     * @param time
     * @param lession_id   课程id
     * @param teacher_id   教师id
     * @param student_id   学生id
     * @param times        课程时长
     * @param file_name    视频名称
     * @param talk_time    聊天内容
     * @param channel      文件时间
     * @param channelToken 文件编码
     * @return
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("interface/log/putStudentVideo")
    Call<JSONObject> putStudentVideo(@Field("token") String auth,
                                     @Field("user") String user,
                                     @Field("time") String time,
                                     @Field("lesson_id") String lession_id,
                                     @Field("teacher_id") String teacher_id,
                                     @Field("student_id") String student_id,
                                     @Field("time_length") long times,
                                     @Field("filename") String file_name,
                                     @Field("talktime") String talk_time,
                                     @Field("file_time") long channel,
                                     @Field("file_code") String channelToken);

    /**
     * 教师课件
     *
     * @param fileNamePath
     * @param token
     * @param user
     * @param timeStempStr
     * @return
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("/api/Coursewares/studentCoursewaresList")
    Call<ImageResult> studentCoursewaresList(@Field("FileNamePath") String fileNamePath, @Field("token") String token, @Field("user") String user, @Field("time") String timeStempStr);

    /**
     * 教师课件
     *
     * @param cmd
     * @param FileNamePath
     * @return
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("/handler.ashx")
    Call<ImageResult> ppts(@Field("cmd") String cmd, @Field("FileNamePath") String FileNamePath);

    /**
     * 抽卡
     *
     * @param lesson
     * @param stuid
     * @param uni
     * @param type
     * @param from
     * @param version
     * @return
     */
    @FormUrlEncoded
    @Headers("Cache-Control: no-cache")
    @POST("/activity/activity/lotCard")
    Call<JSONObject> lotCard(@Field("lesson_id") String lesson, @Field("student_id") String stuid, @Field("uniacid") String uni, @Field("type") String type, @Field("from") String from, @Field("version") String version);


    /**
     * 快捷短语
     *
     * @param user
     * @param token
     * @param time
     * @return
     */
    @GET("/interface/maintenance/quickPhrases/student-index")
    Call<ResultV2<List<PhraseEntity>>> studentIndex(@Query("user") String user, @Query("token") String token, @Query("time") int time);


    /**
     * 获取今日明日课程数
     * @return
     */
    @Headers("Cache-Control: no-cache")
    @POST("/app/interface/homepage/get_classes_v2")
    Call<Result<CalendarData>> get_classesV2();

}
