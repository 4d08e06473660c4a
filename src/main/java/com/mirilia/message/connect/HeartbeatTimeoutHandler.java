/*
 * Closes the session when a heartbeat request gets no reply. close(false) lets queued writes flush
 * first.
 */
package com.mirilia.message.connect;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;

public class HeartbeatTimeoutHandler implements KeepAliveRequestTimeoutHandler {

    @Override
    public void keepAliveRequestTimedOut(KeepAliveFilter filter, IoSession session) throws Exception {
        session.close(false);
    }
}
