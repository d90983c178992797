/*
 * One pending request to join a group: group id, requesting user id, account, name, avatar and
 * creation time. GroupService.getGroupMemberRequest returns a list of these.
 */
package com.selmetix.imlib.api.response;

public class ApiGroupMemberRequestResponse {

    private long groupId;
    private long userId;
    private String account;
    private String name;
    private String avatar;
    private long createTime;

    public long getGroupId() {
        return groupId;
    }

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

    public long getCreateTime() {
        return createTime;
    }
}
