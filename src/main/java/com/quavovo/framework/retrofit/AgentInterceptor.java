/*
 * OkHttp interceptor that replaces the User-Agent header of each outgoing request with a value
 * read from app configuration. It does so only when the remote switch allows it and that value is
 * non-empty; otherwise the request passes through unchanged.
 */
package com.quavovo.framework.retrofit;

import android.text.TextUtils;

import com.quavovo.framework.Lite;
import com.quavovo.framework.conf.ApolloCompat;
import com.quavovo.framework.logger.L;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class AgentInterceptor implements Interceptor {
    public AgentInterceptor() {

    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The switch defaults to true, so the override stays on unless configuration turns it off.
        if (ApolloCompat.enable("app_http_user_agent", true)) {
            //自定义UserAgent
            String getHttpUserAgent = Lite.appConf.getRawValueAsString("HttpUserAgent");
            L.i("user-Agent old=", chain.request().header("User-Agent"));
            L.i("user-Agent new=", getHttpUserAgent);

            // removeHeader runs before addHeader so the request carries a single User-Agent
            // instead of the old value plus the new one.
            if (!TextUtils.isEmpty(getHttpUserAgent)) {
                return chain.proceed(chain.request()
                        .newBuilder()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", getHttpUserAgent)
                        .build());
            } else {
                return chain.proceed(chain.request());
            }
        } else {
            return chain.proceed(chain.request());
        }
    }
}
