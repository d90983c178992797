/*
 * Plain holder of a message's id, room, group flag and content; it carries no Room annotations, so
 * it maps no table by itself.
 */
package com.selmetix.imlib.db.entity;

public class MessageExtra {
    private long messageId;
    private long roomId;
    private boolean group;
    private String content;

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
