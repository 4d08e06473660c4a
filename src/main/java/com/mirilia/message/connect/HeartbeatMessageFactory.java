/*
 * Supplies the one-byte heartbeat frames for MINA's keep-alive filter and recognises them among
 * decoded inbound byte arrays. A message counts as a heartbeat only when its whole content equals
 * the single flag byte, so longer frames that merely start with that byte pass through.
 */
package com.mirilia.message.connect;

import static com.mirilia.message.protocol.ProtocolConstants.FLAG_HEARTBEAT_REQUEST;
import static com.mirilia.message.protocol.ProtocolConstants.FLAG_HEARTBEAT_RESPONSE;

import java.util.Arrays;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;

public class HeartbeatMessageFactory implements KeepAliveMessageFactory {
    private final static byte[] REQUEST_BYTES = { FLAG_HEARTBEAT_REQUEST };
    private final static byte[] RESPONSE_BYTES = { FLAG_HEARTBEAT_RESPONSE };

    @Override
    public Object getRequest(IoSession session) {
        return REQUEST_BYTES;
    }

    @Override
    public Object getResponse(IoSession session, Object request) {
        // Every heartbeat request gets the same response byte.
        return RESPONSE_BYTES;
    }

    @Override
    public boolean isRequest(IoSession session, Object message) {
        byte[] bytes = (byte[])message;
        return Arrays.equals(bytes, REQUEST_BYTES);
    }

    @Override
    public boolean isResponse(IoSession session, Object message) {
        return Arrays.equals((byte[])message, RESPONSE_BYTES);
    }
}
