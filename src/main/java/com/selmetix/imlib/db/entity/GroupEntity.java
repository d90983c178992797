/*
 * Room entity for group_profile, one row per gid, holding the group's avatar, name, announcement,
 * creation time, version and a set of ints used as switches. Unlike the relation and member
 * tables, it has no loginId column, so a group's profile is one shared row rather than one per
 * login. GroupDaoImpl writes whole rows through insertGroupRx and insertGroupsRx, and flips most
 * switches one at a time with boolean arguments, leaving the int encoding to GroupDao.
 */
package com.selmetix.imlib.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "group_profile")
public class GroupEntity {
    @PrimaryKey
    private long gid;
    private String avatar;
    private String name;
    /**
     * Stored as an int even though GroupDaoImpl.updateGroupAllowInviteFriend takes a boolean;
     * GroupDao decides which int is written for true or false.
     */
    private int allowInviteFromNormalMember;
    /**
     * forbidSpeak and announcementTop have no single-field update in GroupDaoImpl; there they are
     * written only by whole-row inserts.
     */
    private int forbidSpeak;
    private int announcementTop;
    /**
     * The announcement text may be null, and nothing here validates it.
     */
    private String announcement;
    private long createTime;
    /**
     * version is a plain long carried with the row; this class neither compares nor increments it.
     */
    private long version;
    /**
     * Changed alone by GroupDaoImpl.updateForbidAddingFriends, which runs synchronously.
     */
    private int forbidAddingFriends;
    /**
     * hideGroupMemberList and hideGroupMemberListAll are separate columns with separate updates in
     * GroupDaoImpl (updateGroupHideMembers and updateGroupHideMembersAll); changing one leaves the
     * other as it was.
     */
    private int hideGroupMemberList;
    private int hideGroupMemberListAll;
    /**
     * Updated by GroupDaoImpl.updateGroupHideGroupMemberNumber.
     */
    private int hideMemberNameWithNumber;
    /**
     * Updated by GroupDaoImpl.updateGroupShowQRCode, which runs synchronously.
     */
    private int allowShowQRCode;
    /**
     * Written by GroupDaoImpl.updateGroupJoinRule, one of the deferred Completable updates.
     */
    private int verifyJoinRequest;
    /**
     * Written by GroupDaoImpl.updateGroupRejectMemberJoin, also a deferred Completable.
     */
    private int rejectMemberQuit;

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAllowInviteFromNormalMember() {
        return allowInviteFromNormalMember;
    }

    public void setAllowInviteFromNormalMember(int allowInviteFromNormalMember) {
        this.allowInviteFromNormalMember = allowInviteFromNormalMember;
    }

    public int getForbidSpeak() {
        return forbidSpeak;
    }

    public void setForbidSpeak(int forbidSpeak) {
        this.forbidSpeak = forbidSpeak;
    }

    public int getAnnouncementTop() {
        return announcementTop;
    }

    public void setAnnouncementTop(int announcementTop) {
        this.announcementTop = announcementTop;
    }

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public int getForbidAddingFriends() {
        return forbidAddingFriends;
    }

    public void setForbidAddingFriends(int forbidAddingFriends) {
        this.forbidAddingFriends = forbidAddingFriends;
    }

    public int getHideGroupMemberList() {
        return hideGroupMemberList;
    }

    public void setHideGroupMemberList(int hideGroupMemberList) {
        this.hideGroupMemberList = hideGroupMemberList;
    }

    public int getHideGroupMemberListAll() {
        return hideGroupMemberListAll;
    }

    public void setHideGroupMemberListAll(int hideGroupMemberListAll) {
        this.hideGroupMemberListAll = hideGroupMemberListAll;
    }

    public int getHideMemberNameWithNumber() {
        return hideMemberNameWithNumber;
    }

    public void setHideMemberNameWithNumber(int hideMemberNameWithNumber) {
        this.hideMemberNameWithNumber = hideMemberNameWithNumber;
    }

    public int getAllowShowQRCode() {
        return allowShowQRCode;
    }

    public void setAllowShowQRCode(int allowShowQRCode) {
        this.allowShowQRCode = allowShowQRCode;
    }

    public int getVerifyJoinRequest() {
        return verifyJoinRequest;
    }

    public void setVerifyJoinRequest(int verifyJoinRequest) {
        this.verifyJoinRequest = verifyJoinRequest;
    }

    public int getRejectMemberQuit() {
        return rejectMemberQuit;
    }

    public void setRejectMemberQuit(int rejectMemberQuit) {
        this.rejectMemberQuit = rejectMemberQuit;
    }

    /**
     * Sets fields directly on one shared instance, and build returns it without checks or copying,
     * so any field not set keeps its Java default of 0 or null.
     */
    public static final class GroupEntityBuilder {
        private final GroupEntity entity = new GroupEntity();

        private GroupEntityBuilder() {
        }

        /**
         * The constructor is private, so this factory is the only entry point.
         */
        public static GroupEntityBuilder aGroupEntity() {
            return new GroupEntityBuilder();
        }

        public GroupEntityBuilder withGid(long gid) {
            entity.gid = gid;
            return this;
        }

        public GroupEntityBuilder withAvatar(String avatar) {
            entity.avatar = avatar;
            return this;
        }

        public GroupEntityBuilder withName(String name) {
            entity.name = name;
            return this;
        }

        /**
         * Takes the raw int as stored; the builder does no boolean conversion for this or the
         * other switch fields.
         */
        public GroupEntityBuilder withAllowInviteFromNormalMember(int allowInviteFromNormalMember) {
            entity.allowInviteFromNormalMember = allowInviteFromNormalMember;
            return this;
        }

        public GroupEntityBuilder withForbidSpeak(int forbidSpeak) {
            entity.forbidSpeak = forbidSpeak;
            return this;
        }

        public GroupEntityBuilder withAnnouncementTop(int announcementTop) {
            entity.announcementTop = announcementTop;
            return this;
        }

        public GroupEntityBuilder withAnnouncement(String announcement) {
            entity.announcement = announcement;
            return this;
        }

        public GroupEntityBuilder withCreateTime(long createTime) {
            entity.createTime = createTime;
            return this;
        }

        public GroupEntityBuilder withVersion(long version) {
            entity.version = version;
            return this;
        }

        public GroupEntityBuilder withForbidAddingFriends(int forbidAddingFriends) {
            entity.forbidAddingFriends = forbidAddingFriends;
            return this;
        }

        public GroupEntityBuilder withHideGroupMemberList(int hideGroupMemberList) {
            entity.hideGroupMemberList = hideGroupMemberList;
            return this;
        }

        public GroupEntityBuilder withHideGroupMemberListAll(int hideGroupMemberListAll) {
            entity.hideGroupMemberListAll = hideGroupMemberListAll;
            return this;
        }

        public GroupEntityBuilder withHideMemberNameWithNumber(int hideMemberNameWithNumber) {
            entity.hideMemberNameWithNumber = hideMemberNameWithNumber;
            return this;
        }

        public GroupEntityBuilder withAllowShowQRCode(int allowShowQRCode) {
            entity.allowShowQRCode = allowShowQRCode;
            return this;
        }

        public GroupEntityBuilder withVerifyJoinRequest(int verifyJoinRequest) {
            entity.verifyJoinRequest = verifyJoinRequest;
            return this;
        }

        public GroupEntityBuilder withRejectMemberQuit(int rejectMemberQuit) {
            entity.rejectMemberQuit = rejectMemberQuit;
            return this;
        }

        public GroupEntity build() {
            return entity;
        }
    }
}
