/*
 * Request naming a group and a user by id; both are longs that stay 0 until set.
 */
package com.selmetix.imlib.api.request;

public class ApiAcceptUserJoinRequest {
    private long groupId;
    private long userId;

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
