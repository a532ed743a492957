/*
 * Implements the ApiClient contract by building Retrofit service interfaces through RetrofitCompat
 * and running each request synchronously on the calling thread. Most methods sign a request with
 * an MD5 digest of a user name, a timestamp and a key from ApolloCompat, then send all three as
 * parameters. The timestamp is in seconds for some endpoints and in milliseconds for others, so
 * each call must keep the unit its server checks. Base URLs come from RetrofitCompat defaults,
 * from a caller-supplied URL, or from EnvMode choosing between a test and a production address.
 */
package com.quavovo.base.client;

import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.quavovo.analytics.api.AnalyticsApi;
import com.quavovo.auth.AccountCompat;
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
import com.quavovo.framework.Lite;
import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.cache.KVCache;
import com.quavovo.framework.compat.DarkThemeCompat;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.env.EnvApi;
import com.quavovo.framework.env.EnvMode;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.retrofit.RetrofitCompat;
import com.quavovo.framework.retrofit.api.ApiClient;
import com.quavovo.framework.util.HomeCompat;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.string.MD5;
import com.quavovo.framework.util.sys.ScreenUtil;
import com.quavovo.network.api.LessionApi;
import com.quavovo.network.api.LogInApi;
import com.quavovo.network.api.TokenApi;
import com.quavovo.network.api.VersionApi;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SimpleApiClient implements ApiClient {

    /**
     * Returned by getApiType; it is protected and non-final, so a subclass can assign a different
     * value.
     */
    protected int apiType = 1;
    /**
     * Log tag passed to every L call here; a subclass can reassign it.
     */
    protected String TAG = "SimpleApiClient";

    @Override
    public int getApiType() {
        return apiType;
    }

    /**
     * Unlike the other calls, this one catches IOException itself and returns null on any failure,
     * so callers must null-check the result.
     */
    @Override
    public Result<ResultData<WelcomeEntity>> splashResult() {
        L.i(TAG, "splashResult+");
        KVCache kvCache = Lite.kvCache;
        LogInApi logInApi = RetrofitCompat.buildApi(LogInApi.class);
        String uniacid;
        AccountItem accountItem = AccountCompat.getAccountItem();
        String _uid = AccountCompat.getAccountUid();
        // A logged-in account supplies the uniacid. Otherwise both uniacid and uid are read from
        // the key-value cache, replacing the uid taken from AccountCompat, and either may be null
        // if nothing was stored.
        if (accountItem != null) {
            uniacid = accountItem.getUniacid();
        } else {
            uniacid = kvCache.read("_KEY_UNIACID", null);
            _uid = kvCache.read("_KEY_UID", null);
        }
        String appStyle = DarkThemeCompat.makeTheme();
        L.i(TAG, "splashResult->_uid=", _uid, ",uniacid=", uniacid, ",appStyle=", appStyle);
        // Screen width and height are sent as decimal strings, for example 1080 becomes "1080",
        // alongside the splash theme and the dark-theme style.
        Call<Result<ResultData<WelcomeEntity>>> c = logInApi.get_images_v2(_uid, Lite.appConf.getSplashTheme(), String.valueOf(ScreenUtil.screenWidth), String.valueOf(ScreenUtil.screenHeight), uniacid, appStyle);
        Response<Result<ResultData<WelcomeEntity>>> response;
        // Stays null when the response is not 2xx or the request throws.
        Result<ResultData<WelcomeEntity>> result = null;
        try {
            // execute() blocks until the response arrives; Android forbids this on the main
            // thread.
            response = c.execute();
            if (response.isSuccessful()) {
                result = response.body();
            }
        } catch (IOException e) {
            L.e(TAG, e);
        }
        return result;
    }

    @Override
    public Response<Result<AccountItem>> login(String phone, String account, String pass, String tokenBaidu, String deviceToken) throws IOException {
        // Each login overload maps to a different LogInApi method (login3, login2, login4) and
        // lets IOException propagate instead of catching it.
        return RetrofitCompat.buildApi(LogInApi.class).login3(phone, account, pass, tokenBaidu, deviceToken).execute();
    }

    @Override
    public Response<Result<AccountItem>> login(String phone, String pass, String tokenBaidu, String deviceToken) throws IOException {
        L.i(TAG, "login+");
        return RetrofitCompat.buildApi(LogInApi.class).login2(phone, pass, tokenBaidu, deviceToken).execute();
    }

    @Override
    public Response<Result<AccountItem>> login(String account, String phone, String email, String pass, String tokenBaidu, String deviceToken) throws IOException {
        return RetrofitCompat.buildApi(LogInApi.class).login4(account, phone, email, pass, tokenBaidu, deviceToken).execute();
    }

    private String buildAccess(String access) {
        // For example, an access value "abc" becomes "Bearer abc".
        return StringCompat.string("Bearer ", access);
    }

    private String buildBearerAuth() {
        // Returns an empty string, not null, when no account is logged in, so callers can always
        // attach the value.
        String authorization = "";
        AccountItem accountItem = AccountCompat.getAccountItem();
        if (accountItem != null) {
            authorization = buildAccess(accountItem.getAccess());
        }
        return authorization;
    }

    @Override
    public String buildAuthorization() {
        return buildBearerAuth();
    }

    /**
     * 登出接口
     */
    @Override
    public Response<JSONObject> logout() throws IOException {
        L.i(TAG, "logout+");
        return RetrofitCompat.buildApi(LogInApi.class).logout().execute();
    }

    @Override
    public Response<JSONObject> putlogfile(Object json, String url) throws IOException {
        // The three analytics uploads build AnalyticsApi against the URL the caller passes, not
        // the default base URL.
        return RetrofitCompat.buildUrlApi(AnalyticsApi.class, url).putlogfileV2(json).execute();
    }

    @Override
    public Response<JSONObject> lessonEvent(Object json, String url) throws IOException {
        return RetrofitCompat.buildUrlApi(AnalyticsApi.class, url).lessonEvent(json).execute();
    }

    @Override
    public Response<JSONObject> putUserAction(Object json, String url) throws IOException {
        return RetrofitCompat.buildUrlApi(AnalyticsApi.class, url).putUserAction(json).execute();
    }

    @Override
    public Response<JSONObject> lesionLotCard(String base_url, String lesson, String cid, String sid) throws IOException {
        // Besides the lesson ids, sends the literal platform "android", the splash theme and the
        // app version name.
        return RetrofitCompat.buildUrlApi(LessionApi.class, base_url).lotCard(lesson, cid, sid, "android", Lite.appConf
                .getSplashTheme(), AppConf.vName
        ).execute();
    }

    @Override
    public Response<ResultV2<List<PhraseEntity>>> studentIndex() throws IOException {
        LessionApi api = RetrofitCompat.buildRtsApi(LessionApi.class);
        String token = ApolloCompat.getTokenKey();
        String uid = ApolloCompat.getTokenUser();
        // Timestamp in seconds. It is cast to int for the request parameter but kept as a decimal
        // string inside the digest.
        long time = System.currentTimeMillis() / 1000;
        // Digest input is uid, then time, then key concatenated; for uid "u1", time 1000 and key
        // "k" it is the MD5 of "u11000k".
        String tk = MD5.getStringMD5(StringCompat.string(uid, String.valueOf(time), token));
        return api.studentIndex(uid, tk, (int) time).execute();
    }

    @Override
    public Response<Result<CalendarData>> get_classes() throws IOException {
        return RetrofitCompat.buildApi(LessionApi.class).get_classesV2().execute();
    }

    @Override
    public Response<JSONObject> tokenQiniuImPictureBucket(String url, final long timestamp) throws IOException {
        // Name and secret are fixed strings here, not values from ApolloCompat. The caller's
        // timestamp is used unchanged, so the caller decides its unit.
        String secret = "YOUR_TOKEN_SECRET";
        String n = "android_users_im_upload_image";
        String t = String.valueOf(timestamp);
        final String tk = MD5.getStringMD5(StringCompat.string(n, t, secret));
        TokenApi tokenApi = RetrofitCompat.buildUrlApi(TokenApi.class, url);
        return tokenApi.tokenChatPicture(n, t, tk).execute();
    }

    @Override
    public Response<JSONObject> tokenQiniuLogFileBucket(final long timestamp) throws IOException {
        // Signs with the current time in milliseconds and sends to the media URL for the current
        // environment.
        long now = System.currentTimeMillis();
        String secret = "YOUR_TOKEN_SECRET";
        String n = "android_users_im_upload_image";
        String t = String.valueOf(now);
        final String tk = MD5.getStringMD5(StringCompat.string(n, t, secret));
        String url = EnvMode.envUri(EnvApi.URL_MEDIA_TEST, EnvApi.URL_MEDIA);
        TokenApi tokenApi = RetrofitCompat.buildUrlApi(TokenApi.class, url);
        return tokenApi.tokenAppLoggerFile(n, t, tk).execute();
    }

    @Override
    public Response<JSONObject> tokenTimSdk(String userSig) throws IOException {
        // Signs with the ApolloCompat user and key and a millisecond timestamp, and sends the
        // current account from AccountCompat as the last argument.
        String secret = ApolloCompat.getTokenKey();
        String n = ApolloCompat.getTokenUser();
        long now = System.currentTimeMillis();
        String t = String.valueOf(now);
        String tk = MD5.getStringMD5(StringCompat.string(n, t, secret));
        String url = EnvMode.envUri(EnvApi.URL_MEDIA_TEST, EnvApi.URL_MEDIA);
        TokenApi tokenApi = RetrofitCompat.buildUrlApi(TokenApi.class, url);
        return tokenApi.tokenTencentTimSdk(n, t, tk, AccountCompat.getAccount()).execute();
    }

    @Override
    public Response<JSONObject> tokenQiniuBucket(String bucket) throws IOException {
        String url = EnvMode.envUri(EnvApi.URL_MEDIA_TEST, EnvApi.URL_MEDIA);
        TokenApi tokenApi = RetrofitCompat.buildUrlApi(TokenApi.class, url);
        String secret = ApolloCompat.getTokenKey();
        String n = ApolloCompat.getTokenUser();
        // Signature timestamp is in seconds here, unlike the millisecond timestamps of the
        // neighbouring token calls; the fourth argument is a fixed string.
        long now = System.currentTimeMillis() / 1000;
        String t = String.valueOf(now);
        String tk = MD5.getStringMD5(StringCompat.string(n, t, secret));
        return tokenApi.commonUploadGetUptoken(tk, n, t, "record-screen").execute();
    }

    @Override
    public Response<ResultList<WebAppInfo>> h5AppList() throws IOException {
        // Uses the signing scheme of studentIndex but sends the time as a string, plus the literal
        // platform "android", the splash theme and the hybrid version as an int.
        VersionApi api = RetrofitCompat.buildRtsApi(VersionApi.class);
        String token = ApolloCompat.getTokenKey();
        String uid = ApolloCompat.getTokenUser();
        long time = System.currentTimeMillis() / 1000;
        String tk = MD5.getStringMD5(StringCompat.string(uid, String.valueOf(time), token));
        L.i(TAG, "HybridVersion->", Lite.appConf.getHybridVersion());
        return api.h5AppList(tk, uid, String.valueOf(time), "android", Lite.appConf.getSplashTheme(),
                Lite.appConf.getHybridVersionInt()).execute();
    }

    /**
     * Returns the Call without executing it; the caller must execute or enqueue it.
     */
    @Override
    public Call<JSONObject> checkVersion(String source, String phoneBrand, String phoneName) {
        VersionApi api = RetrofitCompat.buildRtsApi(VersionApi.class);
        String token = ApolloCompat.getTokenKey();
        String uid = ApolloCompat.getTokenUser();
        long time = System.currentTimeMillis() / 1000;
        String tk = MD5.getStringMD5(StringCompat.string(uid, String.valueOf(time), token));
        String appName = AppConf.vName;
        String appCode = String.valueOf(AppConf.vCode);
        // Fixed platform code sent with every version check.
        int platform = 5;
        String appPkg = AppConf.pkg;

        return api.checkVersion(tk, uid, String.valueOf(time), platform, appName, appCode, appPkg, source,
                Build.VERSION.SDK_INT, phoneBrand, phoneName, String.valueOf(HomeCompat.isIsStudyDevices()));
    }

    @Override
    public Response<JSONObject> callHistory(String serverId, String deviceId, long startTime, final int eventType,
                                            String userName, int callType) throws IOException {
        L.i(TAG, "callHistory->sid=", serverId, ",lid=", deviceId, ",time=", startTime, ",identity=", eventType,
                ",nickname=", userName, ",act=", callType);
        String url = EnvMode.envUri(EnvApi.URL_MEDIA_TEST, EnvApi.URL_MEDIA);
        LessionApi api = RetrofitCompat.buildUrlApi(LessionApi.class, url);
        String appName = Lite.appConf.getAppName();
        String uid = ApolloCompat.getTokenUser();
        String token = ApolloCompat.getTokenKey();
        // Signs with a millisecond timestamp, while startTime is sent in seconds: 1500 ms becomes
        // 1 because integer division truncates.
        long time = System.currentTimeMillis();
        String tk = MD5.getStringMD5(StringCompat.string(uid, String.valueOf(time), token));
        return api.callHistory(uid, String.valueOf(time), tk, serverId, deviceId, startTime / 1000, eventType, userName,
                callType, "Android", AppConf.vName, appName).execute();
    }

    @Override
    public Response<Result<JSONObject>> tokenAgoraChannel(String appId, String channelName, String account)
            throws IOException {
        // The three call-token methods below share one pattern: a media URL chosen by environment,
        // then a signature built from the ApolloCompat user, a millisecond timestamp and the key.
        String url = EnvMode.envUri(EnvApi.URL_MEDIA_TEST, EnvApi.URL_MEDIA);
        TokenApi tokenApi = RetrofitCompat.buildUrlApi(TokenApi.class, url);
        //for token
        String secret = ApolloCompat.getTokenKey();
        String n = ApolloCompat.getTokenUser();
        long now = System.currentTimeMillis();
        String t = String.valueOf(now);
        String tk = MD5.getStringMD5(StringCompat.string(n, t, secret));
        return tokenApi.doChannelTokenV2(n, t, tk, appId, channelName, account).execute();
    }

    @Override
    public Response<Result<JSONObject>> tokenAgora(String appId) throws IOException {
        String url = EnvMode.envUri(EnvApi.URL_MEDIA_TEST, EnvApi.URL_MEDIA);
        TokenApi tokenApi = RetrofitCompat.buildUrlApi(TokenApi.class, url);
        //for token
        String secret = ApolloCompat.getTokenKey();
        String n = ApolloCompat.getTokenUser();
        long now = System.currentTimeMillis();
        String t = String.valueOf(now);
        String tk = MD5.getStringMD5(StringCompat.string(n, t, secret));
        return tokenApi.doToken(n, t, tk, appId).execute();
    }

    @Override
    public Response<Result<JSONObject>> tokenAgoraRtmEncryption(String userId) throws IOException {
        String url = EnvMode.envUri(EnvApi.URL_MEDIA_TEST, EnvApi.URL_MEDIA);
        TokenApi tokenApi = RetrofitCompat.buildUrlApi(TokenApi.class, url);
        //for token
        String secret = ApolloCompat.getTokenKey();
        String n = ApolloCompat.getTokenUser();
        long now = System.currentTimeMillis();
        String t = String.valueOf(now);
        String tk = MD5.getStringMD5(StringCompat.string(n, t, secret));
        return tokenApi.doRtmTokenEncryption(n, t, tk, userId).execute();
    }

    @Override
    public Response<JSONObject> reportRecordVideo(String url, String lid, String fileId, String offering_id, long
            start, String localPath, String resolution, long size, String name) throws IOException {

        LessionApi api = RetrofitCompat.buildUrlApi(LessionApi.class, url);
        String token = ApolloCompat.getTokenKey();
        String uid = ApolloCompat.getTokenUser();
        // Seconds-based signature; resolution is already a String, so String.valueOf passes it
        // through, turning null into "null".
        long time = System.currentTimeMillis() / 1000;
        String tk = MD5.getStringMD5(StringCompat.string(uid, String.valueOf(time), token));
        return api.putStudentVideo(tk, uid, String.valueOf(time), lid, fileId, offering_id, start, localPath,
                String.valueOf(resolution), size, name).execute();
    }


    @Override
    public Response<ImageResult> ppts(String courseware_id, String uid) throws IOException {
        // Courseware images come from the IM URL for the current environment and are requested
        // without a signature.
        String url = EnvMode.envUri(EnvApi.URL_IM_TEST, EnvApi.URL_IM);
        LessionApi api = RetrofitCompat.buildUrlApi(LessionApi.class, url);
        return api.ppts(courseware_id, uid).execute();
    }

    @Override
    public Response<ImageResult> studentCoursewaresList(String lid) throws IOException {
        // Same IM base URL as ppts, but this list request adds the seconds-based signature.
        String url = EnvMode.envUri(EnvApi.URL_IM_TEST, EnvApi.URL_IM);
        LessionApi api = RetrofitCompat.buildUrlApi(LessionApi.class, url);
        String token = ApolloCompat.getTokenKey();
        String uid = ApolloCompat.getTokenUser();
        long time = System.currentTimeMillis() / 1000;
        String tk = MD5.getStringMD5(StringCompat.string(uid, String.valueOf(time), token));
        return api.studentCoursewaresList(lid, tk, uid, String.valueOf(time)
        ).execute();
    }

    @Override
    public Response<String> getTime() throws IOException {
        // Server time always comes from a fixed URL, whatever the environment mode.
        String url = EnvApi.SERVER_TIME_URL;
        LogInApi api = RetrofitCompat.buildUrlApi(LogInApi.class, url);
        return api.getServiceTime().execute();
    }

    @Override
    public String getApiAgent() {
        // Fixed label naming which backend this client implementation targets.
        return "Env:PHP服务";
    }
}
