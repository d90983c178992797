/*
 * Room entity for group_member rows, keyed by loginId, gid and uid, so each login id holds its own
 * member list per group. A row stores the member's role as a GroupRole value, whether speaking is
 * forbidden and until when, and a level. GroupMemberDaoImpl inserts rows in bulk and then updates
 * the role or speaking ban of one member at a time.
 */
package com.selmetix.imlib.db.entity;

import androidx.room.Entity;

import com.selmetix.imlib.protocol.value.GroupRole;

@Entity(tableName = "group_member", primaryKeys = {"loginId", "gid", "uid"})
public class GroupMemberEntity {
    private long loginId;
    private long gid;
    private long uid;
    // Typed as GroupRole rather than int, unlike GroupRelationEntity.role;
    // GroupMemberDaoImpl.updateGroupMemberRole passes the same type.
    private GroupRole groupRole;
    // forbidSpeak and forbidSpeakEnd travel together, since GroupMemberDaoImpl.forbidGroupMember
    // writes both in one call.
    private boolean forbidSpeak;
    private long forbidSpeakEnd;
    // The level is stored as given, with no range checked here.
    private int level;

    public long getLoginId() {
        return loginId;
    }

    public void setLoginId(long loginId) {
        this.loginId = loginId;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public GroupRole getGroupRole() {
        return groupRole;
    }

    public void setGroupRole(GroupRole groupRole) {
        this.groupRole = groupRole;
    }

    public boolean isForbidSpeak() {
        return forbidSpeak;
    }

    public void setForbidSpeak(boolean forbidSpeak) {
        this.forbidSpeak = forbidSpeak;
    }

    public long getForbidSpeakEnd() {
        return forbidSpeakEnd;
    }

    public void setForbidSpeakEnd(long forbidSpeakEnd) {
        this.forbidSpeakEnd = forbidSpeakEnd;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    // build returns the one instance being filled, not a copy; missing key fields stay 0 and
    // groupRole stays null.
    public static final class GroupMemberEntityBuilder {
        private final GroupMemberEntity entity = new GroupMemberEntity();

        private GroupMemberEntityBuilder() {
        }

        /**
         * The constructor is private, so builders come only from here.
         */
        public static GroupMemberEntityBuilder aGroupMemberEntity() {
            return new GroupMemberEntityBuilder();
        }

        public GroupMemberEntityBuilder withGid(long gid) {
            entity.gid = gid;
            return this;
        }

        public GroupMemberEntityBuilder withGroupRole(GroupRole groupRole) {
            entity.groupRole = groupRole;
            return this;
        }

        public GroupMemberEntityBuilder withForbidSpeak(boolean forbidSpeak) {
            entity.forbidSpeak = forbidSpeak;
            return this;
        }

        public GroupMemberEntityBuilder withUid(long uid) {
            entity.uid = uid;
            return this;
        }

        public GroupMemberEntityBuilder withForbidSpeakEnd(long forbidSpeakEnd) {
            entity.forbidSpeakEnd = forbidSpeakEnd;
            return this;
        }

        public GroupMemberEntityBuilder withLevel(int level) {
            entity.level = level;
            return this;
        }

        public GroupMemberEntityBuilder withLoginId(long loginId) {
            entity.loginId = loginId;
            return this;
        }

        public GroupMemberEntity build() {
            return entity;
        }
    }
}
