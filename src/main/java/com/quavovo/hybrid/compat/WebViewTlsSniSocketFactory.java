/*
 * Lets an HTTPS connection addressed by IP still present the right server name during the TLS
 * handshake. Every socket request becomes a fresh TLS socket to the same address, with its SNI
 * taken from the bound connection's Host header. Cipher-suite queries and the real socket creation
 * all go through the platform default factory. The four unlayered createSocket variants open a
 * plain socket and route it through the layered one, so every path sets SNI and completes the
 * handshake before returning.
 */
package com.quavovo.hybrid.compat;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS socket factory for a connection made to an IP (HTTPDNS): the handshake carries the real
 * host name from the connection's Host header as SNI, so the server picks the right certificate.
 */
public class WebViewTlsSniSocketFactory extends SSLSocketFactory {

    /**
     * Read only for its Host request property, so that header must be set on the connection before
     * a socket is requested.
     */
    private final HttpsURLConnection conn;
    private final SSLSocketFactory delegate = HttpsURLConnection.getDefaultSSLSocketFactory();

    public WebViewTlsSniSocketFactory(HttpsURLConnection conn) {
        this.conn = conn;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * The layered socket over the plain one the connection opened to the IP.
     */
    @Override
    public Socket createSocket(Socket plain, String host, int port, boolean autoClose) throws IOException {
        // Falls back to the host the caller passed. For the InetAddress overloads, that is the
        // textual IP.
        String peerHost = conn.getRequestProperty("Host");
        if (peerHost == null) {
            peerHost = host;
        }
        // Only the peer address is taken from the plain socket. The TLS socket below is a new
        // connection to that address, not layered over the plain one, which is why the plain one
        // can be closed first when autoClose is set.
        InetAddress address = plain.getInetAddress();
        if (autoClose) {
            plain.close();
        }
        // Connecting by InetAddress avoids another DNS lookup. The cast relies on the default
        // factory returning an SSLSocket.
        SSLSocket ssl = (SSLSocket) delegate.createSocket(address, port);
        SSLParameters params = ssl.getSSLParameters();
        params.setServerNames(Collections.singletonList(new SNIHostName(peerHost)));
        ssl.setSSLParameters(params);
        // Handshaking here makes a certificate or server-name failure surface as an IOException
        // from createSocket rather than on the first read.
        ssl.startHandshake();
        return ssl;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return createSocket(new Socket(host, port), host, port, true);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return createSocket(new Socket(host, port, localHost, localPort), host, port, true);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return createSocket(new Socket(host, port), host.getHostAddress(), port, true);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return createSocket(new Socket(address, port, localAddress, localPort), address.getHostAddress(), port, true);
    }
}
