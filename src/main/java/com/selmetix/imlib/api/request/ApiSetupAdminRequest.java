package com.selmetix.imlib.api.request;

/**
 * Request with a group id, a remote id and a boolean flag read through getSet; the flag stays
 * false until setSet(true) is called.
 */
public class ApiSetupAdminRequest {
    private long groupId;
    private long remoteId;
    private boolean set;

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

    public boolean getSet() {
        return set;
    }

    public void setSet(boolean set) {
        this.set = set;
    }
}
