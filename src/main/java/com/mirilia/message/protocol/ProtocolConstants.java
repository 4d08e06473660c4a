/*
 * Shared numeric codes for the wire protocol: result values from PacketUtil.resolveStatus, command
 * types written into a packet's type field, the leading flag byte of each frame, and boxed byte
 * values used as message record types.
 */
package com.mirilia.message.protocol;

public class ProtocolConstants {
    public static final short RESULT_OK = 100;
    public static final short RESULT_FAILED = 101;
    public static final short RESULT_PENDING = 102;

    /*
        Commands
     */

    public static final short CMD_NONE = 0;
    public static final short CMD_LOGIN = 1;
    public static final short CMD_LOGOUT = 2;
    public static final short CMD_SEND = 3;
    public static final short CMD_RECEIVE = 4;
    public static final short CMD_SYNC = 5;
    public static final short CMD_PING = 6;
    public static final short CMD_ACK = 7;
    public static final short CMD_ERROR = 8;

    /**
     * ConnectHandler switches on the request, response and notify flags, and the two heartbeat
     * values are matched by HeartbeatMessageFactory.
     */
    public static final byte FLAG_REQUEST = 0x01;
    public static final byte FLAG_RESPONSE = 0x02;
    public static final byte FLAG_HEARTBEAT_REQUEST = (byte)0XFF;
    public static final byte FLAG_HEARTBEAT_RESPONSE= (byte)0xFE;
    public static final byte FLAG_PUSH = 0x03;
    public static final byte FLAG_NOTIFY = 0x04;

    public static int PROTOCOL_VERSION = 100240;

    public static final Byte BOXED_ZERO = (byte)0;
    public static final Byte BOXED_ONE = (byte)1;

    /*
        Message record types (the type byte of a record in section 0x03)
     */
    public static final Byte MSG_TYPE_DEFAULT = BOXED_ZERO;
    public static final Byte MSG_TYPE_NOTICE_READED = BOXED_ONE;
}
