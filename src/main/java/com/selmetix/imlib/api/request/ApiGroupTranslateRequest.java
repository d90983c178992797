package com.selmetix.imlib.api.request;

/**
 * Request with a group id and a remote id, both longs with a getter and a setter each.
 */
public class ApiGroupTranslateRequest {
    private long groupId;
    private long remoteId;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }
}
