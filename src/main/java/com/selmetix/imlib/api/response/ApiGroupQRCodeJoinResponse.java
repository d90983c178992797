/*
 * What joining through a scanned QR code returns: the group's id, name and avatar, and its
 * verifyJoinRequest setting as an int.
 */
package com.selmetix.imlib.api.response;

public class ApiGroupQRCodeJoinResponse {

    private long groupId;
    private String name;
    private String avatar;
    private int verifyJoinRequest;

    public long getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getVerifyJoinRequest() {
        return verifyJoinRequest;
    }
}
