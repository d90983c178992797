package com.selmetix.imlib.api.request;

/**
 * Request with a group id and a fromUserId, both longs left at 0 until set.
 */
public class ApiGroupJoinByScanQRCodeRequest {
    private long groupId;
    private long fromUserId;

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setFromUserId(long fromUserId) {
        this.fromUserId = fromUserId;
    }
}
