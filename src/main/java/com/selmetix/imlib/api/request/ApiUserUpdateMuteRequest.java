package com.selmetix.imlib.api.request;

/**
 * Same shape as ApiUserUpdateFriendTopRequest: a long user id and an int change, both readable and
 * writable.
 */
public class ApiUserUpdateMuteRequest {
    private long userId;
    private int change;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getChange() {
        return change;
    }

    public void setChange(int change) {
        this.change = change;
    }
}
