package com.selmetix.imlib.api.request;

import java.util.List;

/**
 * Request with a group id and a list of remote ids; the list has a setter but no getter and is
 * stored as passed, not copied.
 */
public class ApiInviteFriendsRequest {
    private long groupId;
    private List<Long> remoteIds;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setRemoteIds(List<Long> remoteIds) {
        this.remoteIds = remoteIds;
    }
}
