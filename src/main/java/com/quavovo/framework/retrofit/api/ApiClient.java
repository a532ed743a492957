/*
 * Contract for the app's server calls. Most methods are synchronous, return a retrofit2 Response
 * and throw IOException on transport failure. checkVersion instead returns a Call for the caller
 * to execute or enqueue. splashResult returns a parsed result directly. Bodies come in several
 * wrappers (Result, ResultV2, ResultList, plain JSONObject or String), so callers unwrap according
 * to the declared type.
 */
package com.quavovo.framework.retrofit.api;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.bean.account.AccountItem;
import com.quavovo.bean.entity.PhraseEntity;
import com.quavovo.bean.entity.WelcomeEntity;
import com.quavovo.bean.result.CalendarData;
import com.quavovo.bean.result.ImageResult;
import com.quavovo.bean.result.Result;
import com.quavovo.bean.result.ResultData;
import com.quavovo.bean.result.ResultList;
import com.quavovo.bean.result2.ResultV2;
import com.quavovo.bean.version.WebAppInfo;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The app's server calls (Lite.api). Blocking calls run on a worker thread.
 */
public interface ApiClient {

    /**
     * Tells callers which implementation is behind the interface. Its values are defined by the
     * implementations.
     */
    int getApiType();

    /**
     * No throws clause, so transport failures do not surface here as IOException.
     */
    Result<ResultData<WelcomeEntity>> splashResult();

    /**
     * The five-argument overload takes phone before account, while the six-argument one takes
     * account before phone. Mixing them up silently swaps the two values.
     */
    Response<Result<AccountItem>> login(String phone, String account, String pass, String tokenBaidu, String deviceToken) throws IOException;

    Response<Result<AccountItem>> login(String phone, String pass, String tokenBaidu, String deviceToken) throws IOException;

    Response<Result<AccountItem>> login(String account, String phone, String email, String pass, String tokenBaidu, String deviceToken) throws IOException;

    String buildAuthorization();

    Response<JSONObject> logout() throws IOException;

    /**
     * This and the next two event uploads take the body object and the full url, so the caller
     * chooses the endpoint.
     */
    Response<JSONObject> putlogfile(Object json, String url) throws IOException;

    Response<JSONObject> lessonEvent(Object json, String url) throws IOException;

    Response<JSONObject> putUserAction(Object json, String url) throws IOException;

    Response<JSONObject> lesionLotCard(String base_url, String lesson, String cid, String sid) throws IOException;

    Response<ResultV2<List<PhraseEntity>>> studentIndex() throws IOException;

    Response<Result<CalendarData>> get_classes() throws IOException;

    Response<JSONObject> tokenQiniuImPictureBucket(String url, long timestamp) throws IOException;

    Response<JSONObject> tokenQiniuLogFileBucket(long timestamp) throws IOException;

    Response<JSONObject> tokenTimSdk(String userSig) throws IOException;

    Response<JSONObject> tokenQiniuBucket(String bucket) throws IOException;

    Response<ResultList<WebAppInfo>> h5AppList() throws IOException;

    /**
     * The only method returning an unexecuted Call. Nothing goes over the network until the caller
     * runs it.
     */
    Call<JSONObject> checkVersion(String source, String phoneBrand, String phoneName);

    Response<JSONObject> callHistory(String serverId, String deviceId, long startTime, int eventType,
                                     String userName, int callType) throws IOException;

    Response<Result<JSONObject>> tokenAgoraChannel(String appId, String channelName, String account) throws IOException;

    Response<Result<JSONObject>> tokenAgora(String appId) throws IOException;

    Response<Result<JSONObject>> tokenAgoraRtmEncryption(String userId) throws IOException;

    Response<JSONObject> reportRecordVideo(String url, String lid, String fileId, String offering_id, long start,
                                           String localPath, String resolution, long size, String name) throws IOException;

    Response<ImageResult> ppts(String courseware_id, String uid) throws IOException;

    Response<ImageResult> studentCoursewaresList(String lid) throws IOException;

    /**
     * Returns the raw body as a String with no wrapper to unpack.
     */
    Response<String> getTime() throws IOException;

    String getApiAgent();
}
