/*
 * Room query result embedding a group row's columns; getName reads through to it and throws
 * NullPointerException if group was never set.
 */
package com.selmetix.imlib.db.inner;

import androidx.room.Embedded;

import com.selmetix.imlib.db.entity.GroupEntity;

public class GroupExtra {
    @Embedded
    private GroupEntity group;

    public GroupEntity getGroup() {
        return group;
    }

    public void setGroup(GroupEntity group) {
        this.group = group;
    }

    public String getName() {
        return group.getName();
    }
}
