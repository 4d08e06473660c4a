/*
 * Holds one server message's fields, namely timestamp, sender uid, message id, type byte, flag and
 * content text, and formats the message id as a time in seconds.
 */
package com.mirilia.message.connect;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ReceivedMessage {
    private long timestamp;
    private int uid;
    private int msgId;
    private byte type;
    private byte flag;
    private String content;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    /**
     * Formats msgId, not timestamp, as seconds since the epoch. msgId * 1000L is computed as a
     * long, so large ids do not overflow int. location is a TimeZone id; TimeZone.getTimeZone
     * falls back to GMT for an id it does not recognise.
     */
    public String formatTime(String format, String location) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        TimeZone timeZone = TimeZone.getTimeZone(location);
        sdf.setTimeZone(timeZone);
        String dateString = sdf.format(new Date(msgId * 1000L));
        return dateString;
    }

    public String formatTime(String format) {
        return formatTime(format, "UTC");
    }

    /**
     * Fixed year-to-seconds pattern in the PRC zone, unlike formatTime(format), which uses UTC.
     */
    public String formatDefaultTime() {
        return formatTime("yyyy-MM-dd HH:mm:ss", "PRC");
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public byte getFlag() {
        return flag;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }
}
