/*
 * Room entity for the "message" table, holding one chat message per signed-in account, with the
 * send-state values used by the send flow. The key combines loginId, messageId, roomId and group.
 * A private room and a group room with the same id therefore stay apart, and so do the same
 * message ids seen by two accounts.
 */
package com.selmetix.imlib.db.entity;

import androidx.room.Entity;

@Entity(tableName = "message", primaryKeys = {"loginId", "messageId", "roomId", "group"})
public class MessageEntity {
    // The send flow stores STATE_SENDING before any network work, then STATE_SENT or STATE_FAILED
    // when it ends. A newly constructed entity has state 0, which equals STATE_SENDING.
    public static final int STATE_SENDING = 0;
    public static final int STATE_SENT = 1;
    public static final int STATE_FAILED = 2;

    private long messageId;
    private long roomId;
    private boolean group;
    private long fromUserId;
    private int messageType;
    private String content;
    // When this names an existing file, the send flow uploads it first and replaces content with
    // the path the server returns.
    private String localPath;
    private int state;
    private long createTime;
    // The send flow fills this from the current user id before the first insert, since it is part
    // of the key.
    private long loginId;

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

    public long getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(long fromUserId) {
        this.fromUserId = fromUserId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLoginId() {
        return loginId;
    }

    public void setLoginId(long loginId) {
        this.loginId = loginId;
    }
}
