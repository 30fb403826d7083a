/*
 * Delegates every socket creation to the platform's default HTTPS factory, then limits the new
 * socket's enabled protocols to whichever of TLSv1.2 and TLSv1.3 it supports. All five
 * createSocket overloads pass through enableTlsProtocols, and cipher suite queries go straight to
 * the wrapped factory.
 */
package com.zaltatec.sdk;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps the default HTTPS socket factory and turns on TLS 1.2 and 1.3 wherever a socket supports
 * them, including when they are not enabled by default; older protocols (SSLv3, TLS 1.0 and 1.1)
 * stay off. Cipher suites are passed through unchanged.
 */
public class TlsEnabledSocketFactory extends SSLSocketFactory {
    /**
     * Captured once in the constructor, so a later change to the default factory does not affect
     * this instance.
     */
    final SSLSocketFactory defaultFactory;

    public TlsEnabledSocketFactory() {
        this.defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    /**
     * Builds the list from getSupportedProtocols rather than from the enabled ones, so a supported
     * but disabled TLSv1.2 is switched on. For example, supported {TLSv1, TLSv1.1, TLSv1.2} yields
     * enabled {TLSv1.2}. Non-SSL sockets are returned untouched.
     */
    private Socket enableTlsProtocols(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> protocols = new ArrayList<>();
            for (String protocol : sslSocket.getSupportedProtocols()) {
                if (protocol.equals("TLSv1.2") || protocol.equals("TLSv1.3")) {
                    protocols.add(protocol);
                }
            }
            // If the socket supports neither version, the list is empty and an empty array is
            // passed as is.
            sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTlsProtocols(defaultFactory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTlsProtocols(defaultFactory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTlsProtocols(defaultFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return enableTlsProtocols(defaultFactory.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTlsProtocols(defaultFactory.createSocket(host, port));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return defaultFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return defaultFactory.getSupportedCipherSuites();
    }
}
