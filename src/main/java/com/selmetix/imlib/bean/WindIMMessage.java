/*
 * Message value object whose fields can be set only through the nested builder, since the class
 * has no setters and the builder writes its private fields directly. Callers start with
 * WindIMMessageBuilder.aWindIMMessage, chain with-calls in any order, then call build.
 */
package com.selmetix.imlib.bean;

/**
 * 交给应用的一条消息，roomId单聊为对方id，群聊为群id
 */
public class WindIMMessage {

    private long messageId;
    private String body;
    private long createTime;
    private boolean isGroup;
    private int messageType;
    private long fromUserId;
    private long roomId;
    private long replyMessageId;

    public long getMessageId() {
        return messageId;
    }

    public String getBody() {
        return body;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public int getMessageType() {
        return messageType;
    }

    public long getFromUserId() {
        return fromUserId;
    }

    public long getRoomId() {
        return roomId;
    }

    public long getReplyMessageId() {
        return replyMessageId;
    }

    /**
     * Holds its own copy of every field; each with-method stores one value and returns this for
     * chaining. Fields never set keep Java defaults: 0, false or null.
     */
    public static final class WindIMMessageBuilder {
        private long messageId;
        private String body;
        private long createTime;
        private boolean isGroup;
        private int messageType;
        private long fromUserId;
        private long roomId;
        private long replyMessageId;

        /**
         * Private, so instances come only from aWindIMMessage.
         */
        private WindIMMessageBuilder() {
        }

        public static WindIMMessageBuilder aWindIMMessage() {
            return new WindIMMessageBuilder();
        }

        public WindIMMessageBuilder withMessageId(long messageId) {
            this.messageId = messageId;
            return this;
        }

        public WindIMMessageBuilder withBody(String body) {
            this.body = body;
            return this;
        }

        public WindIMMessageBuilder withCreateTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        /**
         * Nothing checks that isGroup agrees with roomId; the builder accepts any combination.
         */
        public WindIMMessageBuilder withIsGroup(boolean isGroup) {
            this.isGroup = isGroup;
            return this;
        }

        public WindIMMessageBuilder withMessageType(int messageType) {
            this.messageType = messageType;
            return this;
        }

        public WindIMMessageBuilder withFromUserId(long fromUserId) {
            this.fromUserId = fromUserId;
            return this;
        }

        public WindIMMessageBuilder withRoomId(long roomId) {
            this.roomId = roomId;
            return this;
        }

        public WindIMMessageBuilder withReplyMessageId(long replyMessageId) {
            this.replyMessageId = replyMessageId;
            return this;
        }

        /**
         * Copies the current values into a new WindIMMessage, so later with-calls on the same
         * builder do not change messages already built, and one builder can produce several
         * messages.
         */
        public WindIMMessage build() {
            WindIMMessage windIMMessage = new WindIMMessage();
            windIMMessage.messageId = messageId;
            windIMMessage.body = body;
            windIMMessage.createTime = createTime;
            windIMMessage.isGroup = isGroup;
            windIMMessage.messageType = messageType;
            windIMMessage.fromUserId = fromUserId;
            windIMMessage.roomId = roomId;
            windIMMessage.replyMessageId = replyMessageId;
            return windIMMessage;
        }
    }
}
