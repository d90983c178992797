/*
 * Room entity for friend_relation rows, one per pair of loginId and uid, so each login id keeps
 * its own view of a friend. Besides the keys, it carries creation time, version, a friend group id
 * in friendTagId, an int relation code, and per-friend settings: top with topTime, mute, alias and
 * aliasDesc. UserDaoImpl inserts whole rows and then changes single columns through dedicated
 * updates.
 */
package com.selmetix.imlib.db.entity;

import androidx.room.Entity;

/**
 * With this composite key, a relation inserted with an existing loginId and uid collides with that
 * row; the outcome depends on the DAO's insert strategy.
 */
@Entity(tableName = "friend_relation", primaryKeys = {"loginId", "uid"})
public class FriendRelationEntity {
    private long loginId;
    private long uid;
    private long createTime;
    private long version;
    // Holds a friend group's nid. UserDaoImpl changes it through updateFriendTagId and
    // clearFriendTagId, and it defaults to 0 when never set.
    private long friendTagId;
    // An int code whose meaning this class does not fix; it is stored and returned unchanged.
    private int relation;
    // top and topTime are separate columns; UserDaoImpl.updateUserTop passes only the boolean,
    // with no time.
    private boolean top;
    private long topTime;
    private boolean mute;
    // alias and aliasDesc are null until set, and UserDaoImpl updates each with its own call.
    private String alias;
    private String aliasDesc;

    public long getLoginId() {
        return loginId;
    }

    public void setLoginId(long loginId) {
        this.loginId = loginId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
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

    public long getFriendTagId() {
        return friendTagId;
    }

    public void setFriendTagId(long friendTagId) {
        this.friendTagId = friendTagId;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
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

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAliasDesc() {
        return aliasDesc;
    }

    public void setAliasDesc(String aliasDesc) {
        this.aliasDesc = aliasDesc;
    }

    // Each with method writes one field of the same instance, so call order does not matter. build
    // returns that instance without checks, so missing keys stay 0.
    public static final class FriendRelationEntityBuilder {
        private final FriendRelationEntity entity = new FriendRelationEntity();

        private FriendRelationEntityBuilder() {
        }

        /**
         * The constructor is private; builders come only from this factory.
         */
        public static FriendRelationEntityBuilder aFriendRelationEntity() {
            return new FriendRelationEntityBuilder();
        }

        public FriendRelationEntityBuilder withCreateTime(long createTime) {
            entity.createTime = createTime;
            return this;
        }

        public FriendRelationEntityBuilder withVersion(long version) {
            entity.version = version;
            return this;
        }

        public FriendRelationEntityBuilder withFriendTagId(long friendTagId) {
            entity.friendTagId = friendTagId;
            return this;
        }

        public FriendRelationEntityBuilder withRelation(int relation) {
            entity.relation = relation;
            return this;
        }

        public FriendRelationEntityBuilder withTop(boolean top) {
            entity.top = top;
            return this;
        }

        public FriendRelationEntityBuilder withTopTime(long topTime) {
            entity.topTime = topTime;
            return this;
        }

        public FriendRelationEntityBuilder withLoginId(long loginId) {
            entity.loginId = loginId;
            return this;
        }

        public FriendRelationEntityBuilder withMute(boolean mute) {
            entity.mute = mute;
            return this;
        }

        public FriendRelationEntityBuilder withAlias(String alias) {
            entity.alias = alias;
            return this;
        }

        public FriendRelationEntityBuilder withAliasDesc(String aliasDesc) {
            entity.aliasDesc = aliasDesc;
            return this;
        }

        public FriendRelationEntityBuilder withUid(long uid) {
            entity.uid = uid;
            return this;
        }

        public FriendRelationEntity build() {
            return entity;
        }
    }
}
