/*
 * Builds Retrofit instances and service proxies that share one lazily created OkHttpClient held in
 * a static field. newRetrofit picks an API base URL through EnvMode, and newRtsRetrofit picks an
 * IM base URL the same way. Both lead into build, which makes sure the client exists and attaches
 * a FastJson converter. The DNS resolver and the interceptor stored by buildCountInterceptor are
 * read only when the client is built, so setDns and buildCountInterceptor must run before the
 * first request, or after destroy, to take effect. Two helpers issue blocking HEAD and GET calls
 * on the same client.
 */
package com.quavovo.framework.retrofit;

import com.quavovo.framework.app.AppConf;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.env.EnvApi;
import com.quavovo.framework.env.EnvMode;
import com.quavovo.framework.logger.L;
import com.quavovo.framework.retrofit.cookiejar.WebViewCookieHandler;
import com.quavovo.framework.retrofit.dns.AliDns;
import com.quavovo.framework.util.HostNameVerifierImpl;
import com.quavovo.framework.util.StringCompat;
import com.quavovo.framework.util.storage.StorageType;
import com.quavovo.framework.util.storage.StorageUtil;
import com.quavovo.network.converter.FastJsonConverterFactory;

import java.io.File;
import java.net.Proxy;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class RetrofitCompat {
    /**
     * Extra interceptor added after any logging interceptor when the client is built; null means
     * nothing extra is added.
     */
    private static Interceptor mCountInterceptor;
    /**
     * Shared client, null until buildOKHttpClient first runs and again after destroy.
     */
    private static OkHttpClient okHttpClient;
    /**
     * Resolver passed to the client builder; buildDns fills it only when nothing was stored
     * through setDns.
     */
    private static Dns mDns;

    public static Retrofit newRetrofit() {
        String url = EnvMode.envUri(EnvApi.URL_API_TEST, EnvApi.URL_API);
        return build(url);
    }

    public static Retrofit newRetrofit(String baseUrl) {
        return build(baseUrl);
    }

    public static Retrofit newRtsRetrofit() {
        String url = EnvMode.envUri(EnvApi.URL_IM_TEST, EnvApi.URL_IM);
        return build(url);
    }

    /**
     * Each call creates a new Retrofit and proxy, though the OkHttpClient underneath is reused.
     */
    public static <T> T buildApi(Class<T> api) {
        Retrofit retrofit = newRetrofit();
        return retrofit.create(api);
    }

    public static <T> T buildUrlApi(Class<T> api, String url) {
        Retrofit retrofit = newRetrofit(url);
        return retrofit.create(api);
    }

    public static <T> T buildRtsApi(Class<T> api) {
        Retrofit retrofit = newRtsRetrofit();
        return retrofit.create(api);
    }

    /**
     * Only drops the reference, so the next build creates a fresh client with the current DNS,
     * interceptor and config values; Retrofit instances already built keep referencing the old
     * client.
     */
    public static void destroy() {
        if (okHttpClient != null) {
            okHttpClient = null;
        }
    }

    public static void buildDns() {
        // Keeps a resolver stored earlier via setDns instead of overwriting it.
        if (mDns == null)
            mDns = AliDns.getInstance();
    }

    public static void setDns(Dns dns) {
        mDns = dns;
    }

    public static void buildCountInterceptor(Interceptor interceptor) {
        mCountInterceptor = interceptor;
    }

    /***
     * 对okHttp设置
     */
    public synchronized static final OkHttpClient buildOKHttpClient() {
        // Being synchronized, concurrent first calls produce a single client, and later calls
        // return the cached one. Timeouts, cache and DNS are fixed at build time, so config
        // changes made afterwards apply only after destroy.
        if(okHttpClient==null) {
            // Runs first so mDns is filled before it reaches the .dns(mDns) call below.
            buildDns();
            File httpCacheDir = new File(StorageUtil.getDirectoryByDirType(StorageType.TYPE_HCACHE));
            // The cache is capped at 300 * 1024 * 1024 = 314572800 bytes, but it is attached only
            // when canWrite is true.
            Cache cache = new Cache(httpCacheDir, 300 * 1024 * 1024);
            boolean canWrite = StorageUtil.isHasPermission();

            // Timeouts are in seconds and come from remote config, with defaults of 35 s for
            // connect and 60 s for read and write.
            int cTimeOut = ApolloCompat.readConfInt("http_c_time", 35);
            int rTimeOut = ApolloCompat.readConfInt("http_r_time", 60);
            int wTimeOut = ApolloCompat.readConfInt("http_w_time", 60);

            // The debug and release branches build the same client, except that debug adds an
            // HttpLoggingInterceptor ahead of mCountInterceptor.
            if (AppConf.debug) {
                //增HttpLog日志
                int level = ApolloCompat.readConfInt("okhttp.loglevel", 3);
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                L.i("HTTP-CONFIG", StringCompat.string("Logging Level=", level, " ,NONE=1 ,BASIC=2, HEADERS=3, BODY=4"));
                // A level outside 1 to 4 leaves the interceptor at its default level, NONE.
                if(level == 1)
                    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                else if(level == 2)
                    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                else if(level == 3)
                    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
                else if(level == 4)
                    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

                //初始化线程池
                ThreadPoolExecutor threadPool = new ThreadPoolExecutor(3, 20, 120, TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>(),
                        Util.threadFactory("OkHttp Dispatcher", false));
                // The dispatcher's pool keeps 3 core threads, grows to 20 and lets extra threads
                // go after 120 s idle; the SynchronousQueue hands each task straight to a thread
                // rather than buffering it.
                OkHttpClient.Builder builder;
                // Storage permission decides whether the disk cache is attached; without it, no
                // responses are cached on disk.
                if (canWrite) {
                    builder = new OkHttpClient.Builder().connectTimeout(cTimeOut, TimeUnit.SECONDS)
                            .readTimeout(rTimeOut, TimeUnit.SECONDS)
                            .writeTimeout(wTimeOut, TimeUnit.SECONDS)
                            .cookieJar(new WebViewCookieHandler())
                            .addInterceptor(loggingInterceptor) //添加日志拦截器
                            .cache(cache)
                            .dns(mDns)
                            .dispatcher(new Dispatcher(threadPool))
                            .hostnameVerifier(new HostNameVerifierImpl())
                            .connectionPool(new ConnectionPool(15, 3, TimeUnit.MINUTES));
                    if (!AppConf.debug) {
                        builder.proxy(Proxy.NO_PROXY);
                    }
                } else {
                    builder = new OkHttpClient.Builder().connectTimeout(cTimeOut, TimeUnit.SECONDS)
                            .readTimeout(rTimeOut, TimeUnit.SECONDS)
                            .writeTimeout(wTimeOut, TimeUnit.SECONDS)
                            .cookieJar(new WebViewCookieHandler())
                            .addInterceptor(loggingInterceptor) //添加日志拦截器
                            .dns(mDns)
                            .dispatcher(new Dispatcher(threadPool))
                            .hostnameVerifier(new HostNameVerifierImpl())
                            .connectionPool(new ConnectionPool(15, 3, TimeUnit.MINUTES));
                    if (!AppConf.debug) {
                        builder.proxy(Proxy.NO_PROXY);
                    }
                }
                // Added after the logging interceptor, so it runs inside it in the chain.
                if (mCountInterceptor != null) {
                    builder.addInterceptor(mCountInterceptor);
                }
                // retryOnConnectionFailure(true) lets OkHttp retry a request after certain
                // connection problems instead of failing at once.
                okHttpClient = builder.retryOnConnectionFailure(true).build();
            } else {
                // Release path, with the same pool and builder settings as the debug path but no
                // logging interceptor.
                ThreadPoolExecutor threadPool = new ThreadPoolExecutor(3, 20, 120, TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>(),
                        Util.threadFactory("OkHttp Dispatcher", false));
                OkHttpClient.Builder builder;
                if (canWrite) {
                    builder = new OkHttpClient.Builder().connectTimeout(cTimeOut, TimeUnit.SECONDS)//设置连接超时时间
                            .readTimeout(rTimeOut, TimeUnit.SECONDS)//设置读取超时时间
                            .writeTimeout(wTimeOut, TimeUnit.SECONDS)//设置写入超时时间
                            .cookieJar(new WebViewCookieHandler())
                            .dispatcher(new Dispatcher(threadPool))
                            .cache(cache)//设置缓存
                            .dns(mDns)
                            .hostnameVerifier(new HostNameVerifierImpl())
                            .connectionPool(new ConnectionPool(15, 3, TimeUnit.MINUTES));
                    if (!AppConf.debug) {
                        builder.proxy(Proxy.NO_PROXY);
                    }
                } else {
                    builder = new OkHttpClient.Builder().connectTimeout(cTimeOut, TimeUnit.SECONDS)
                            .readTimeout(rTimeOut, TimeUnit.SECONDS)
                            .writeTimeout(wTimeOut, TimeUnit.SECONDS)
                            .cookieJar(new WebViewCookieHandler())
                            .dispatcher(new Dispatcher(threadPool))
                            .dns(mDns)
                            .hostnameVerifier(new HostNameVerifierImpl())
                            .connectionPool(new ConnectionPool(15, 3, TimeUnit.MINUTES));
                    if (!AppConf.debug) {
                        builder.proxy(Proxy.NO_PROXY);
                    }
                }
                if (mCountInterceptor != null) {
                    builder.addInterceptor(mCountInterceptor);
                }
                okHttpClient = builder.retryOnConnectionFailure(true).build();
            }
        }
        return okHttpClient;
    }

    /**
     * Makes sure the shared client exists before the static field is read and handed to Retrofit;
     * Retrofit rejects a malformed base URL with IllegalArgumentException.
     */
    private static Retrofit build(String baseUrl) {
        buildOKHttpClient();
        return new Retrofit.Builder().baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(FastJsonConverterFactory.create())
                .build();
    }

    /**
     * Sends a blocking HEAD request, so it must not run on the Android main thread; any exception
     * while executing the call returns 0, which no real status code uses.
     */
    public static int readUrlHttpStatus(String url) {
        OkHttpClient client = buildOKHttpClient();
        Request request = new Request.Builder()
                .head()
                .url(url)
                .build();
        try {
            int code = client.newCall(request).execute().code();
            return code;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Blocking GET that returns the body text whatever the status code, so an error page comes
     * back as an ordinary string; it returns null when the call or body reading throws.
     */
    public static final String readHttpResult(String url) {
        OkHttpClient client = buildOKHttpClient();
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        String body = null;
        try {
            Response response = client.newCall(request).execute();
            body = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }
}
