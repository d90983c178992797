/*
 * Event of id, int type and body string, set only through the constructor since no setters exist.
 */
package com.selmetix.imlib.bean;

/**
 * 交给应用的一条系统事件(messageType > 100)
 */
public class WindIMEvent {

    private long messageId;
    private int messageType;
    /**
     * Kept as a raw string; how it is read depends on messageType.
     */
    private String body;

    public WindIMEvent(long messageId, int messageType, String body) {
        this.messageId = messageId;
        this.messageType = messageType;
        this.body = body;
    }

    public long getMessageId() {
        return messageId;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getBody() {
        return body;
    }
}
