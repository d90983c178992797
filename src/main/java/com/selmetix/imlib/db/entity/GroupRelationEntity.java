/*
 * Room entity for group_relation rows, one per loginId and gid pair, holding the login's role in
 * the group as an int plus its own mute and top settings with topTime. GroupRelationDaoImpl
 * inserts these rows, changes mute and top per gid, and deletes rows by gid.
 */
package com.selmetix.imlib.db.entity;

import androidx.room.Entity;

@Entity(tableName = "group_relation", primaryKeys = {"loginId", "gid"})
public class GroupRelationEntity {
    private long loginId;
    private long gid;
    // Stored as an int here while group_member stores GroupRole; nothing in this class keeps the
    // two in step.
    private int role;
    // Changed alone by GroupRelationDaoImpl.updateGroupProfileMute, a deferred Completable.
    private boolean mute;
    // Changed by updateGroupProfileTop, which runs synchronously and passes no time value for
    // topTime.
    private boolean top;
    private long topTime;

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

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    // Fills one instance in place, and build returns it unchecked, so an unset loginId or gid
    // stays 0.
    public static final class GroupRelationEntityBuilder {
        private final GroupRelationEntity entity = new GroupRelationEntity();

        private GroupRelationEntityBuilder() {
        }

        public static GroupRelationEntityBuilder aGroupRelationEntity() {
            return new GroupRelationEntityBuilder();
        }

        public GroupRelationEntityBuilder withRole(int role) {
            entity.role = role;
            return this;
        }

        public GroupRelationEntityBuilder withLoginId(long loginId) {
            entity.loginId = loginId;
            return this;
        }

        public GroupRelationEntityBuilder withMute(boolean mute) {
            entity.mute = mute;
            return this;
        }

        public GroupRelationEntityBuilder withTop(boolean top) {
            entity.top = top;
            return this;
        }

        public GroupRelationEntityBuilder withGid(long gid) {
            entity.gid = gid;
            return this;
        }

        public GroupRelationEntityBuilder withTopTime(long topTime) {
            entity.topTime = topTime;
            return this;
        }

        public GroupRelationEntity build() {
            return entity;
        }
    }
}
