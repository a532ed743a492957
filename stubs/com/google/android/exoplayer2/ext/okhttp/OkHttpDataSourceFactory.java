// Stand-in for ExoPlayer's OkHttp extension (not served): the factory hands on to ExoPlayer's own
// HTTP source (DefaultHttpDataSource), with the user agent, the request properties, and the
// timeouts of the OkHttp client it is given.
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {
    private final Call.Factory callFactory;
    private final String userAgent;

    public OkHttpDataSourceFactory(Call.Factory callFactory, String userAgent) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        // Requests go through DefaultHttpDataSource and so bypass the OkHttp client's interceptors
        // and cache, taking only its timeouts; ExoPlayer's factory sends them through the given
        // Call.Factory.
        DefaultHttpDataSource.Factory factory = new DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent)
                .setAllowCrossProtocolRedirects(true)
                .setDefaultRequestProperties(defaultRequestProperties.getSnapshot());
        if (callFactory instanceof OkHttpClient) {
            OkHttpClient client = (OkHttpClient) callFactory;
            if (client.connectTimeoutMillis() > 0) {
                factory.setConnectTimeoutMs(client.connectTimeoutMillis());
            }
            if (client.readTimeoutMillis() > 0) {
                factory.setReadTimeoutMs(client.readTimeoutMillis());
            }
        }
        return factory.createDataSource();
    }
}
