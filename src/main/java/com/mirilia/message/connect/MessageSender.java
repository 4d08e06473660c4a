/*
 * Builds outgoing chat packets and turns inbound record sections into ReceivedMessage objects.
 * sendMessage encodes a timestamp, a type byte, a destination and the content, then hands them to
 * PacketUtil as a request packet. handleRecords is called by PacketUtil.handleMessages for section
 * type 0x03 and passes each parsed record to the service's listener, which forwards it to the
 * MessageReceiver.
 */
package com.mirilia.message.connect;

import static com.mirilia.message.protocol.ProtocolConstants.CMD_SEND;

import android.text.TextUtils;

import com.mirilia.message.util.ByteReader;
import com.mirilia.message.util.ByteWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MessageSender {
    private ConnectService connectService;
    public interface MessageListener{
        void onMessage(ReceivedMessage message);
    }
    public MessageSender(ConnectService connectService) {
        this.connectService = connectService;
    }

    public boolean sendMessage(long timestamp, byte type, String content, int destination, int packId) {
        boolean result = false;
        // Nothing is written, and false is returned, for null or empty content, a destination of
        // zero or less, or a missing or closing session.
        if (!TextUtils.isEmpty(content) && destination > 0 && connectService.getSession() != null && !connectService.getSession().isClosing()) {
            ByteArrayOutputStream box = new ByteArrayOutputStream();

            try {
                box.write(ByteWriter.encodeLong(timestamp));
                box.write(ByteWriter.encodeByte(type));
                box.write(ByteWriter.encodeInt(destination));
                box.write(ByteWriter.encodeString(content));
                // The boolean from sendWithType is not checked, so true here only means the body
                // encoded without an IOException.
                PacketUtil.sendWithType(CMD_SEND, box.toByteArray(), connectService, packId);
                result = true;
            } catch (IOException ex) {
            }
        }
        return result;
    }

    public void handleRecords(ByteReader reader){
        // Each record is a long timestamp, a type byte, the sender code int, a message id int, a
        // mode byte and a string. The count is a short, so a negative count yields no records.
        short count = reader.readShort();
        for(int i = 0;i<count;i++){
            long timestamp =reader.readLong();
            byte type = reader.readByte();
            int code = reader.readInt();
            int msgId = reader.readInt();
            byte cMode = reader.readByte();
            String content =reader.readString();
            ReceivedMessage message = new ReceivedMessage();
            message.setTimestamp(timestamp);
            message.setType(type);
            message.setUid(code);
            message.setContent(content);
            message.setFlag(cMode);
            message.setMsgId(msgId);
            if(connectService.getMessageListener() !=null){
                connectService.getMessageListener().onMessage(message);
            }
        }
    }
}
