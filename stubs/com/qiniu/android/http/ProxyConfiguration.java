// Stand-in for the Qiniu Android SDK (served 7.5.2 lacks members the code calls): uploads go over
// HTTP (okhttp) to the upload host the zone names, as one multipart form (token, key, file), or, with
// a recorder and a file over one block, resumably in blocks (init, parts, complete) with a record.
package com.qiniu.android.http;

import java.net.InetSocketAddress;
import java.net.Proxy;

/** An HTTP proxy for uploads. */
public class ProxyConfiguration {
    public final String hostAddress;
    public final int port;
    public final String user;
    public final String password;
    public final Proxy.Type type;

    public ProxyConfiguration(String hostAddress, int port, String user, String password, Proxy.Type type) {
        this.hostAddress = hostAddress;
        this.port = port;
        this.user = user;
        this.password = password;
        this.type = type;
    }

    public ProxyConfiguration(String hostAddress, int port) {
        this(hostAddress, port, null, null, Proxy.Type.HTTP);
    }

    public Proxy proxy() {
        return new Proxy(type, new InetSocketAddress(hostAddress, port));
    }
}
