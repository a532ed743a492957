/*
 * Plugs OkHttp's host name check into the plain javax HostnameVerifier interface, so any TLS
 * client that takes that interface checks the certificate names the same way.
 */
package com.quavovo.framework.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * Checks that the server certificate matches the host name (OkHttp's standard check).
 */
public class HostNameVerifierImpl implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        return OkHostnameVerifier.INSTANCE.verify(hostname, session);
    }
}
