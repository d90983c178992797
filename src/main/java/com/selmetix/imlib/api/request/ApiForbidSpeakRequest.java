/*
 * Request with a group id, a remote id, an int forbid value and a long forbidTime, each with a
 * getter and a setter.
 */
package com.selmetix.imlib.api.request;

public class ApiForbidSpeakRequest {
    private long groupId;
    private long remoteId;
    /**
     * An int rather than a boolean, and this class accepts any value for it.
     */
    private int forbid;
    /**
     * Stays 0 when setForbidTime is never called.
     */
    private long forbidTime;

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

    public int getForbid() {
        return forbid;
    }

    public void setForbid(int forbid) {
        this.forbid = forbid;
    }

    public long getForbidTime() {
        return forbidTime;
    }

    public void setForbidTime(long forbidTime) {
        this.forbidTime = forbidTime;
    }
}
