/*
 * Room entity for friend_group rows, keyed by loginId and nid together, so the same nid can exist
 * once per login id. UserDaoImpl treats nid as the friend group's id and passes it to
 * deleteFriendGroup and clearFriendTagId.
 */
package com.selmetix.imlib.db.entity;

import androidx.room.Entity;

@Entity(tableName = "friend_group", primaryKeys = {"loginId", "nid"})
public class FriendGroupEntity {
    private long loginId;
    private long nid;
    private String name;

    public long getLoginId() {
        return loginId;
    }

    public void setLoginId(long loginId) {
        this.loginId = loginId;
    }

    public long getNid() {
        return nid;
    }

    public void setNid(long nid) {
        this.nid = nid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // build hands back the single instance being filled, so further with calls after build mutate
    // the returned entity.
    public static final class FriendGroupEntityBuilder {
        private final FriendGroupEntity entity = new FriendGroupEntity();

        private FriendGroupEntityBuilder() {
        }

        public static FriendGroupEntityBuilder aFriendGroupEntity() {
            return new FriendGroupEntityBuilder();
        }

        /**
         * loginId is not filled in automatically; rows built without it stay at 0 and fall under
         * login id 0.
         */
        public FriendGroupEntityBuilder withLoginId(long loginId) {
            entity.loginId = loginId;
            return this;
        }

        public FriendGroupEntityBuilder withName(String name) {
            entity.name = name;
            return this;
        }

        public FriendGroupEntityBuilder withNid(long nid) {
            entity.nid = nid;
            return this;
        }

        public FriendGroupEntity build() {
            return entity;
        }
    }
}
