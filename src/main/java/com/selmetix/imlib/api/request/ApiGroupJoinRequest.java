package com.selmetix.imlib.api.request;

/**
 * Request carrying one group id, which is 0 until setGroupId is called.
 */
public class ApiGroupJoinRequest {
    private long groupId;

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }
}
