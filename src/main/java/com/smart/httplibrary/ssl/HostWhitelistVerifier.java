package com.smart.httplibrary.ssl;

import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Accepts a host only when it matches one of the fixed names below and the session's certificate
 * is valid for that host.
 */
public class HostWhitelistVerifier implements HostnameVerifier {

    private static final String LAN_IP = "192.168.1.130";
    private static final String PUBLIC_IP = "203.0.113.10";
    private static final String SERVER_HOST = "tunnel.example";
    private static final String SERVER_DOMAIN = "service.example";

    @Override
    public boolean verify(String hostname, SSLSession sslSession) {
        // A null hostname is rejected outright.
        if (hostname != null) {
            // The leading dot limits the suffix rule to subdomains. For example, a.service.example
            // matches, but service.example and xservice.example do not. ROOT locale keeps
            // lowercasing independent of the device language.
            return (LAN_IP.equalsIgnoreCase(hostname) || PUBLIC_IP.equalsIgnoreCase(hostname) || SERVER_HOST.equalsIgnoreCase(hostname) || hostname.toLowerCase(Locale.ROOT).endsWith("." + SERVER_DOMAIN))
                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
        } else {
            return false;
        }
    }
}
