/*
 * Dispatches each decoded inbound frame by its leading flag byte. Request frames are acknowledged
 * and then have their sections parsed, notify frames go to the login-result parser, and response
 * frames are reduced to values passed to MessageReceiver. Every frame starts with a flag byte and
 * a four-byte packet id, both read before the switch. A closed session is reported through the
 * service's close listener, and any exception closes the session at once.
 */
package com.mirilia.message.connect;

import static com.mirilia.message.protocol.ProtocolConstants.FLAG_NOTIFY;
import static com.mirilia.message.protocol.ProtocolConstants.FLAG_REQUEST;
import static com.mirilia.message.protocol.ProtocolConstants.FLAG_RESPONSE;

import com.mirilia.message.util.ByteReader;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

public class ConnectHandler extends IoHandlerAdapter {
    public interface CloseListener {
        void onClose();
    }

    private ConnectService connectService;

    public ConnectHandler(ConnectService connectService) {
        this.connectService = connectService;
    }

    @Override
    public void sessionOpened(IoSession session) throws Exception {
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception {
        // The listener is the one ConnectService builds, which clears its logged-in flag.
        if (connectService.getCloseListener() != null) {
            connectService.getCloseListener().onClose();
        }
    }

    @Override
    public void messageReceived(IoSession session, Object message) throws Exception {
        ByteReader reader = new ByteReader((byte[])message);
        byte flag = reader.readByte();
        int packId = reader.readInt();
        // A flag that matches none of the three cases is ignored after its first five bytes are
        // read.
        switch (flag) {
            case FLAG_REQUEST: {
                // The ack is written before the body is parsed, so it goes out even if parsing
                // later throws.
                PacketUtil.sendAck(FLAG_RESPONSE, packId, connectService);
                PacketUtil.handleMessages(connectService, session, reader);
                break;
            }
            case FLAG_NOTIFY: {
                PacketUtil.handleBody(connectService, reader);
                break;
            }
            case FLAG_RESPONSE: {
                // An int is skipped, then the request value and a length int are read. With any
                // length other than 4 the status is 0 and no further bytes are read.
                reader.readInt();
                int request = reader.readInt();
                // a length of 4 is followed by one more int
                long status = reader.readInt() == 4L ? reader.readInt() : 0L;
                MessageReceiver.sendResponse(packId, request, status);
                break;
            }
        }
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        session.close(true);
    }
}
