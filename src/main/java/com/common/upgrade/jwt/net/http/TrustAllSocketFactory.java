/*
 * Supplies TLS sockets to the Apache client from its own SSLContext, initialised with the
 * platform's default key managers, trust managers and random source. Plain creation returns an
 * unconnected socket from that context. Layering over an existing socket also runs the factory's
 * hostname verifier against the given host before returning the socket.
 */
package com.common.upgrade.jwt.net.http;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSocketFactory extends SSLSocketFactory {
    private SSLContext context;

    public TrustAllSocketFactory(KeyStore keyStore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super(keyStore);
        context = SSLContext.getInstance("TLS");
        context.init(null, null, null);
    }

    @Override
    public Socket createSocket() throws IOException {
        return context.getSocketFactory().createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) context.getSocketFactory().createSocket(socket, host, port, autoClose);
        // A failed check throws, so no socket is returned for that host.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
}
