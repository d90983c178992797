/*
 * Request carrying one user id, which stays 0 until setUserId is called.
 */
package com.selmetix.imlib.api.request;

public class ApiAddFriendRequest {
    private long userId;

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
