package com.selmetix.imlib.api.request;

/**
 * Request naming a message by user id and message id, both longs defaulting to 0.
 */
public class ApiUserMessageWithdrawRequest {
    private long userId;
    private long messageId;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }
}
