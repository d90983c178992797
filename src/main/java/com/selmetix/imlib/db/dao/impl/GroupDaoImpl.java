/*
 * Routes group-profile reads and per-flag updates to GroupDao. Most methods run at once on the
 * caller's thread. insertGroupRx, insertGroupsRx, updateGroupJoinRule and
 * updateGroupRejectMemberJoin instead return Completables that write on subscription. No method
 * passes a login id, matching group_profile being keyed by gid alone.
 */
package com.selmetix.imlib.db.dao.impl;

import com.selmetix.imlib.WindClient;
import com.selmetix.imlib.db.dao.GroupDao;
import com.selmetix.imlib.db.entity.GroupEntity;
import com.selmetix.imlib.db.inner.GroupExtra;

import io.reactivex.Completable;

import java.util.List;

public class GroupDaoImpl {

    private static GroupDao dao() {
        return WindClient.getInstance().getDatabaseClient().groupDao();
    }

    public static void deleteGroupProfile(long gid) {
        dao().deleteGroup(gid);
    }

    /**
     * Returns the GroupExtra from getGroupExtra, not a GroupEntity.
     */
    public static GroupExtra getGroupEntity(long gid) {
        return dao().getGroupExtra(gid);
    }

    public static Completable insertGroupRx(GroupEntity group) {
        return Completable.fromAction(() -> dao().insertGroup(group));
    }

    public static Completable insertGroupsRx(List<GroupEntity> groups) {
        return Completable.fromAction(() -> dao().insertGroups(groups));
    }

    /**
     * Each boolean flag update here takes a boolean, while GroupEntity stores the matching field
     * as an int; the int written is decided by GroupDao.
     */
    public static void updateForbidAddingFriends(long gid, boolean forbid) {
        dao().updateForbidAddingFriends(gid, forbid);
    }

    public static void updateGroupHideMembers(long gid, boolean hide) {
        dao().updateHideGroupMemberList(gid, hide);
    }

    public static void updateGroupHideMembersAll(long gid, boolean hide) {
        dao().updateHideGroupMemberListAll(gid, hide);
    }

    public static void updateGroupAllowInviteFriend(long gid, boolean allow) {
        dao().updateAllowInviteFromNormalMember(gid, allow);
    }

    /**
     * Writes through updateHideMemberNameWithNumber.
     */
    public static void updateGroupHideGroupMemberNumber(long gid, boolean hide) {
        dao().updateHideMemberNameWithNumber(gid, hide);
    }

    public static void updateGroupShowQRCode(long gid, boolean show) {
        dao().updateAllowShowQRCode(gid, show);
    }

    /**
     * Passes verify to updateVerifyJoinRequest; nothing touches the database until subscription.
     */
    public static Completable updateGroupJoinRule(long gid, boolean verify) {
        return Completable.fromAction(() -> dao().updateVerifyJoinRequest(gid, verify));
    }

    /**
     * Passes reject to updateRejectMemberQuit on subscription.
     */
    public static Completable updateGroupRejectMemberJoin(long gid, boolean reject) {
        return Completable.fromAction(() -> dao().updateRejectMemberQuit(gid, reject));
    }
}
