/*
 * Encodes outbound frames and parses the sections of inbound ones. Every frame written here starts
 * with a flag byte and a packet id. Full packets add the user's level and code, a body length, a
 * fixed short, the command type, and the content with its length. Inbound request and notify
 * bodies are read as two ints, a version check, a section count and typed sections, and sections
 * of an unhandled type are skipped by their declared length. handleAuthResult writes the
 * ClientInfo status that ConnectService.sendAndWait polls from another thread.
 */
package com.mirilia.message.connect;

import static com.mirilia.message.protocol.ProtocolConstants.FLAG_REQUEST;
import static com.mirilia.message.protocol.ProtocolConstants.FLAG_RESPONSE;
import static com.mirilia.message.protocol.ProtocolConstants.RESULT_FAILED;
import static com.mirilia.message.protocol.ProtocolConstants.RESULT_OK;

import com.mirilia.message.util.ByteReader;
import com.mirilia.message.util.ByteWriter;
import com.mirilia.utils.log.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.mina.core.session.IoSession;

public class PacketUtil {

    /**
     * The caller supplies the packet id; no counter is consulted.
     */
    public static boolean sendWithType(short type, byte[] content, ConnectService connectService, int packId) {
        return sendPacket(FLAG_REQUEST, type, content, connectService, packId);
    }

    /**
     * The ack frame holds the given flag, the echoed packet id, the level, the code and a zero
     * length, so it has no body. It returns false only when encoding throws IOException.
     */
    public static boolean sendAck(byte flag, int packId, ConnectService connectService) throws Exception {
        boolean flags = false;
        ByteArrayOutputStream box = new ByteArrayOutputStream();
        try {
            box.write(ByteWriter.encodeByte(flag));
            box.write(ByteWriter.encodeInt(packId));
            box.write(ByteWriter.encodeInt(connectService.getUserInfo().getLevel()));
            box.write(ByteWriter.encodeInt(connectService.getUserInfo().getCode()));
            box.write(ByteWriter.encodeInt(0));
            connectService.getSession().write(box.toByteArray());
            flags = true;
        } catch (IOException ex) {

        }
        return flags;
    }

    public static boolean sendPacket(byte flags, short type, byte[] content, ConnectService connectService, int packId) {
        boolean returnFlag = true;
        ByteArrayOutputStream box = new ByteArrayOutputStream();
        try {
            box.write(ByteWriter.encodeByte(flags));
            box.write(ByteWriter.encodeInt(packId));
            box.write(ByteWriter.encodeInt(connectService.getUserInfo().getLevel()));
            box.write(ByteWriter.encodeInt(connectService.getUserInfo().getCode()));
            // The body length counts the two shorts (2+2), the content length int (4) and the
            // content itself. For example, 10 content bytes give 18.
            box.write(ByteWriter.encodeInt(content.length+2+2+4));
            box.write(ByteWriter.encodeShort((short)0x01));
            box.write(ByteWriter.encodeShort(type));
            box.write(ByteWriter.encodeInt(content.length));
            box.write(content);
            // The service must hold a session here. A null session throws NullPointerException,
            // which the IOException handler does not catch.
            connectService.getSession().write(box.toByteArray());
        } catch (IOException ex) {
            LogHelper.logDebug("free", "packDefaultPackage :" + ex.getMessage());
            returnFlag = false;
        }
        return returnFlag;
    }

    /**
     * Keeps a per-session counter in the "PackId" attribute, returning 1 on the first call and
     * then 2, 3 and so on.
     */
    private static int nextPackId(IoSession session) {
        int packId = 1;
        if (session.containsAttribute("PackId")) {
            packId = Integer.parseInt(session.getAttribute("PackId").toString());
            packId++;
        }
        session.setAttribute("PackId", packId);
        return packId;
    }

    public static void onPacketReceived(IoSession session, byte[] data) {

    }

    /**
     * Two ints are skipped, and resolveStatus consumes the version int. Then each section's type
     * and length are read. Type 0x03 is parsed by the service's MessageSender, which must already
     * exist; other types are skipped by length.
     */
    public static void handleMessages(ConnectService connectService, IoSession session, ByteReader reader) {
        reader.readInt();
        reader.readInt();
        resolveStatus(session, reader);
        short count = reader.readShort();
        for (int i = 0; i < count; i++) {
            short type = reader.readShort();
            int length = reader.readInt();
            switch (type) {
                case 0x03:
                    // handleRecords reads by the record layout and ignores length, so a section
                    // whose content does not match that layout leaves later sections misread.
                    connectService.getSender().handleRecords(reader);
                    break;
                default:
                    reader.skip(length);
                    break;
            }
        }
    }

    /**
     * Same body layout as handleMessages, but here section 0x02 carries the login result.
     */
    public static void handleBody(ConnectService connectService, ByteReader reader) {
        reader.readInt();
        reader.readInt();
        resolveStatus(connectService.getSession(), reader);
        short count = reader.readShort();
        for (int i = 0; i < count; i++) {
            short type = reader.readShort();
            int length = reader.readInt();
            switch (type) {
                case 0x02:
                    handleAuthResult(connectService, reader);
                    break;
                default:
                    reader.skip(length);
                    break;
            }
        }
    }

    /**
     * The response frame puts the packet id first, then the response flag, a status int and the
     * result short.
     */
    private static void sendResult(ConnectService connectService, int packId, short result, int responseStatus) throws Exception {
        ByteArrayOutputStream box = new ByteArrayOutputStream();
        box.write(ByteWriter.encodeInt(packId));
        box.write(ByteWriter.encodeByte(FLAG_RESPONSE));
        box.write(ByteWriter.encodeInt(responseStatus));
        box.write(ByteWriter.encodeShort(result));
        connectService.getSession().write(box.toByteArray());
    }


    /**
     * Reads one int and compares it with the bytes left after it. The result is RESULT_OK when the
     * int is at least 2 and equals that count, else RESULT_FAILED. For example, 10 with 10 bytes
     * remaining gives OK, and 1 gives FAILED.
     */
    private static short resolveStatus(IoSession session, ByteReader reader) {
        int protocolVersion = reader.readInt();
        if (protocolVersion < 2 || protocolVersion != reader.remaining()) {
            return RESULT_FAILED;
        }
        return RESULT_OK;
    }

    /**
     * A server status other than 1 is stored unchanged, and a stored 0 leaves sendAndWait still
     * waiting. Status 1 becomes 2 if the code differs from the user's, or 4 if the level is zero
     * or less. Otherwise the level is saved and the status stays 1. For example, status 1 with a
     * matching code and level 3 stores level 3 and status 1.
     */
    public static void handleAuthResult(ConnectService connectService, ByteReader reader) {
        int code = reader.readInt();
        int level = reader.readInt();
        short status = reader.readShort();
        if (status != 1) {
            connectService.getUserInfo().setStatus(status);
        } else if (connectService.getUserInfo().getCode() != code) {
            connectService.getUserInfo().setStatus((short) 2);
        } else if (level <= 0) {
            connectService.getUserInfo().setStatus((short) 4);
        } else {
            connectService.getUserInfo().setLevel(level);
            connectService.getUserInfo().setStatus((short) 1);
        }
    }

}
