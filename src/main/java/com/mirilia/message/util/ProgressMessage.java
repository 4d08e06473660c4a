package com.mirilia.message.util;

/**
 * How far the upload of a chat message's file has got: bytes sent of the total, for the message
 * with this id (its row in the chat shows the percentage).
 */
public class ProgressMessage {

    private final long total;
    private final long progress;
    private final String messageId;

    public ProgressMessage(long total, long progress, String messageId) {
        this.total = total;
        this.progress = progress;
        this.messageId = messageId;
    }

    public long getTotal() {
        return total;
    }

    public long getProgress() {
        return progress;
    }

    public String getMessageId() {
        return messageId;
    }
}
