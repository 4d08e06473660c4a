package com.mob.mobapm.instrument;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for MobAPM's TracedHttpsUrlConnection (not served; OkHttpInstrumentation wraps HTTPS
 * connections in it): the HTTP calls go through a TracedHttpUrlConnection over the same
 * connection, which records them; the TLS calls go to the wrapped connection.
 */
public class TracedHttpsUrlConnection extends HttpsURLConnection {

    private final HttpsURLConnection delegate;
    private final TracedHttpUrlConnection traced;

    public TracedHttpsUrlConnection(HttpsURLConnection delegate) {
        super(delegate.getURL());
        this.delegate = delegate;
        this.traced = new TracedHttpUrlConnection(delegate);
    }

    @Override
    public String getCipherSuite() {
        return delegate.getCipherSuite();
    }

    @Override
    public Certificate[] getLocalCertificates() {
        return delegate.getLocalCertificates();
    }

    @Override
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        return delegate.getServerCertificates();
    }

    @Override
    public void setHostnameVerifier(HostnameVerifier verifier) {
        delegate.setHostnameVerifier(verifier);
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        return delegate.getHostnameVerifier();
    }

    @Override
    public void setSSLSocketFactory(SSLSocketFactory factory) {
        delegate.setSSLSocketFactory(factory);
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return delegate.getSSLSocketFactory();
    }

    @Override
    public void connect() throws IOException {
        traced.connect();
    }

    @Override
    public void disconnect() {
        traced.disconnect();
    }

    @Override
    public boolean usingProxy() {
        return traced.usingProxy();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return traced.getOutputStream();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return traced.getInputStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        return traced.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        return traced.getResponseMessage();
    }

    @Override
    public InputStream getErrorStream() {
        return traced.getErrorStream();
    }

    @Override
    public void setRequestMethod(String method) throws java.net.ProtocolException {
        traced.setRequestMethod(method);
    }

    @Override
    public String getRequestMethod() {
        return traced.getRequestMethod();
    }

    @Override
    public void setRequestProperty(String key, String value) {
        traced.setRequestProperty(key, value);
    }

    @Override
    public void addRequestProperty(String key, String value) {
        traced.addRequestProperty(key, value);
    }

    @Override
    public String getRequestProperty(String key) {
        return traced.getRequestProperty(key);
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return traced.getRequestProperties();
    }

    @Override
    public String getHeaderField(String name) {
        return traced.getHeaderField(name);
    }

    @Override
    public String getHeaderField(int n) {
        return traced.getHeaderField(n);
    }

    @Override
    public String getHeaderFieldKey(int n) {
        return traced.getHeaderFieldKey(n);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return traced.getHeaderFields();
    }

    @Override
    public String getContentType() {
        return traced.getContentType();
    }

    @Override
    public int getContentLength() {
        return traced.getContentLength();
    }

    @Override
    public String getContentEncoding() {
        return traced.getContentEncoding();
    }

    @Override
    public void setDoInput(boolean doInput) {
        traced.setDoInput(doInput);
    }

    @Override
    public boolean getDoInput() {
        return traced.getDoInput();
    }

    @Override
    public void setDoOutput(boolean doOutput) {
        traced.setDoOutput(doOutput);
    }

    @Override
    public boolean getDoOutput() {
        return traced.getDoOutput();
    }

    @Override
    public void setUseCaches(boolean useCaches) {
        traced.setUseCaches(useCaches);
    }

    @Override
    public boolean getUseCaches() {
        return traced.getUseCaches();
    }

    @Override
    public void setConnectTimeout(int timeout) {
        traced.setConnectTimeout(timeout);
    }

    @Override
    public int getConnectTimeout() {
        return traced.getConnectTimeout();
    }

    @Override
    public void setReadTimeout(int timeout) {
        traced.setReadTimeout(timeout);
    }

    @Override
    public int getReadTimeout() {
        return traced.getReadTimeout();
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        traced.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return traced.getInstanceFollowRedirects();
    }

    @Override
    public void setChunkedStreamingMode(int chunkLength) {
        traced.setChunkedStreamingMode(chunkLength);
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        traced.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
