/*
 * Defers GroupMemberDaoImpl.insertGroupMembers into a Completable that performs the insert again
 * on each subscription.
 */
package com.selmetix.imlib.db.dao.impl;

import com.selmetix.imlib.db.entity.GroupMemberEntity;

import io.reactivex.Completable;

import java.util.List;

public class GroupMemberDaoRxImpl {

    public static Completable insertGroupMembersRx(List<GroupMemberEntity> members) {
        return Completable.fromAction(() -> GroupMemberDaoImpl.insertGroupMembers(members));
    }
}
