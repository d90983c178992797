/*
 * Room query result that flattens a friend relation row's columns into this object and attaches
 * the user row whose uid equals the relation's uid column, which Room loads through @Relation.
 */
package com.selmetix.imlib.db.inner;

import androidx.room.Embedded;
import androidx.room.Relation;

import com.selmetix.imlib.db.entity.FriendRelationEntity;
import com.selmetix.imlib.db.entity.UserEntity;

public class FriendExtra {
    @Embedded
    private FriendRelationEntity relation;
    @Relation(parentColumn = "uid", entityColumn = "uid")
    private UserEntity user;

    public FriendRelationEntity getRelation() {
        return relation;
    }

    public void setRelation(FriendRelationEntity relation) {
        this.relation = relation;
    }

    public UserEntity getUser() {
        return user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }
}
