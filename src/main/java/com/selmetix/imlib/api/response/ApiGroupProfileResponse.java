/*
 * Full profile of one group: identity (id, name, avatar), the caller's relation to it (role, mute,
 * top and topTime), the announcement with its top flag, creation time, version and a set of
 * int-valued settings. GroupService returns it nested in ApiGroupResponse and directly from
 * several manager setting endpoints, so those callers receive a whole profile rather than a single
 * value.
 */
package com.selmetix.imlib.api.response;

public class ApiGroupProfileResponse {

    private long groupId;
    /**
     * These four fields repeat the ones in ApiGroupResponse.GroupRelationShipResponse, so the same
     * data can arrive by either path.
     */
    private int role;
    private int mute;
    private int top;
    private long topTime;
    private String avatar;
    private String name;
    /**
     * The settings from here on are plain ints, not booleans; this class does no range check, so
     * any number the server sends is passed straight through to callers.
     */
    private int allowInviteFromNormalMember;
    private int forbidSpeak;
    private int announcementTop;
    private String announcement;
    private long createTime;
    private long version;
    private int forbidAddingFriends;
    private int hideGroupMemberList;
    private int hideGroupMemberListAll;
    private int hideMemberNameWithNumber;
    private int allowShowQRCode;
    private int verifyJoinRequest;
    private int rejectQuitGroup;

    public long getGroupId() {
        return groupId;
    }

    public int getRole() {
        return role;
    }

    public int getMute() {
        return mute;
    }

    public int getTop() {
        return top;
    }

    public long getTopTime() {
        return topTime;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public int getAllowInviteFromNormalMember() {
        return allowInviteFromNormalMember;
    }

    public int getForbidSpeak() {
        return forbidSpeak;
    }

    public int getAnnouncementTop() {
        return announcementTop;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getVersion() {
        return version;
    }

    public int getForbidAddingFriends() {
        return forbidAddingFriends;
    }

    public int getHideGroupMemberList() {
        return hideGroupMemberList;
    }

    public int getHideGroupMemberListAll() {
        return hideGroupMemberListAll;
    }

    public int getHideMemberNameWithNumber() {
        return hideMemberNameWithNumber;
    }

    public int getAllowShowQRCode() {
        return allowShowQRCode;
    }

    public int getVerifyJoinRequest() {
        return verifyJoinRequest;
    }

    public int getRejectQuitGroup() {
        return rejectQuitGroup;
    }
}
