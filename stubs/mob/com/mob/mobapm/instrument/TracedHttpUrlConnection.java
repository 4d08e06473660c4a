package com.mob.mobapm.instrument;

import com.mob.mobapm.core.Transaction;
import com.mob.mobapm.log.ApmLogger;
import com.mob.mobapm.report.ErrorReporter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for MobAPM's TracedHttpUrlConnection (not served; OkHttpInstrumentation wraps
 * connections in it): every call goes to the wrapped connection; the request and its response
 * code or error are recorded on a Transaction.
 */
public class TracedHttpUrlConnection extends HttpURLConnection {

    private final HttpURLConnection delegate;
    private final Transaction transaction = new Transaction();

    public TracedHttpUrlConnection(HttpURLConnection delegate) {
        super(delegate.getURL());
        this.delegate = delegate;
    }

    private void traceStart() {
        transaction.start(delegate.getURL().toString(), delegate.getRequestMethod());
    }

    private void traceEnd() throws IOException {
        if (transaction.getState() == Transaction.STATE_SENT) {
            transaction.complete(delegate.getResponseCode());
            ApmLogger.getInstance().log("APM: " + transaction);
        }
    }

    private IOException traceError(IOException e) {
        ErrorReporter.reportError(transaction, e);
        return e;
    }

    @Override
    public void connect() throws IOException {
        traceStart();
        try {
            delegate.connect();
        } catch (IOException e) {
            throw traceError(e);
        }
    }

    @Override
    public void disconnect() {
        delegate.disconnect();
    }

    @Override
    public boolean usingProxy() {
        return delegate.usingProxy();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        traceStart();
        try {
            return delegate.getOutputStream();
        } catch (IOException e) {
            throw traceError(e);
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        traceStart();
        try {
            InputStream in = delegate.getInputStream();
            traceEnd();
            return in;
        } catch (IOException e) {
            throw traceError(e);
        }
    }

    @Override
    public int getResponseCode() throws IOException {
        traceStart();
        try {
            int code = delegate.getResponseCode();
            traceEnd();
            return code;
        } catch (IOException e) {
            throw traceError(e);
        }
    }

    @Override
    public String getResponseMessage() throws IOException {
        return delegate.getResponseMessage();
    }

    @Override
    public InputStream getErrorStream() {
        return delegate.getErrorStream();
    }

    @Override
    public void setRequestMethod(String method) throws java.net.ProtocolException {
        delegate.setRequestMethod(method);
    }

    @Override
    public String getRequestMethod() {
        return delegate.getRequestMethod();
    }

    @Override
    public void setRequestProperty(String key, String value) {
        delegate.setRequestProperty(key, value);
    }

    @Override
    public void addRequestProperty(String key, String value) {
        delegate.addRequestProperty(key, value);
    }

    @Override
    public String getRequestProperty(String key) {
        return delegate.getRequestProperty(key);
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return delegate.getRequestProperties();
    }

    @Override
    public String getHeaderField(String name) {
        return delegate.getHeaderField(name);
    }

    @Override
    public String getHeaderField(int n) {
        return delegate.getHeaderField(n);
    }

    @Override
    public String getHeaderFieldKey(int n) {
        return delegate.getHeaderFieldKey(n);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return delegate.getHeaderFields();
    }

    @Override
    public String getContentType() {
        return delegate.getContentType();
    }

    @Override
    public int getContentLength() {
        return delegate.getContentLength();
    }

    @Override
    public String getContentEncoding() {
        return delegate.getContentEncoding();
    }

    @Override
    public void setDoInput(boolean doInput) {
        delegate.setDoInput(doInput);
    }

    @Override
    public boolean getDoInput() {
        return delegate.getDoInput();
    }

    @Override
    public void setDoOutput(boolean doOutput) {
        delegate.setDoOutput(doOutput);
    }

    @Override
    public boolean getDoOutput() {
        return delegate.getDoOutput();
    }

    @Override
    public void setUseCaches(boolean useCaches) {
        delegate.setUseCaches(useCaches);
    }

    @Override
    public boolean getUseCaches() {
        return delegate.getUseCaches();
    }

    @Override
    public void setConnectTimeout(int timeout) {
        delegate.setConnectTimeout(timeout);
    }

    @Override
    public int getConnectTimeout() {
        return delegate.getConnectTimeout();
    }

    @Override
    public void setReadTimeout(int timeout) {
        delegate.setReadTimeout(timeout);
    }

    @Override
    public int getReadTimeout() {
        return delegate.getReadTimeout();
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        delegate.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return delegate.getInstanceFollowRedirects();
    }

    @Override
    public void setChunkedStreamingMode(int chunkLength) {
        delegate.setChunkedStreamingMode(chunkLength);
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        delegate.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public String toString() {
        return delegate.toString();
    }
}
