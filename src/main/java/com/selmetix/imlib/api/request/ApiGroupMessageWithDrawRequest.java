package com.selmetix.imlib.api.request;

/**
 * Request naming a message by group id and message id, both longs defaulting to 0.
 */
public class ApiGroupMessageWithDrawRequest {
    private long groupId;
    private long messageId;

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }
}
