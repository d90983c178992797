package com.selmetix.imlib.api.request;

import java.util.List;

/**
 * Request with a group id and a list of remote ids, each with a getter and a setter; getRemoteIds
 * returns the stored list itself, so changes made through it reach the request.
 */
public class ApiKickMemberRequest {
    private long groupId;
    private List<Long> remoteIds;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public List<Long> getRemoteIds() {
        return remoteIds;
    }

    public void setRemoteIds(List<Long> remoteIds) {
        this.remoteIds = remoteIds;
    }
}
