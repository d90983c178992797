package com.selmetix.imlib.api.request;

/**
 * Request describing one outgoing message by its id, target id, type, body text and reply message
 * id, all set through setters.
 */
public class ApiMessageSendRequest {
    private long messageId;
    private long toId;
    private int messageType;
    private String body;
    /**
     * Stays 0 when setReplyMessageId is never called.
     */
    private long replyMessageId;

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setToId(long toId) {
        this.toId = toId;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setReplyMessageId(long replyMessageId) {
        this.replyMessageId = replyMessageId;
    }
}
