/*
 * One incoming friend request: the requesting user's id, account, name and avatar, the attached
 * message and a creation time. Fields have getters only and keep 0 or null when never set.
 */
package com.selmetix.imlib.api.response;

public class ApiGetAddFriendsResponse {

    private long userId;
    private String account;
    private String name;
    private String avatar;
    private String message;
    private long createTime;

    public long getUserId() {
        return userId;
    }

    public String getAccount() {
        return account;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMessage() {
        return message;
    }

    public long getCreateTime() {
        return createTime;
    }
}
