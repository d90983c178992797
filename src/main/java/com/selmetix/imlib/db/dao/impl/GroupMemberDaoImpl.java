/*
 * Provides blocking wrappers over GroupMemberDao. Every delete and update passes
 * TokenManager.getUserId() first, in step with group_member rows being keyed by loginId, gid and
 * uid. Each call holds the caller's thread for the length of the database work.
 */
package com.selmetix.imlib.db.dao.impl;

import com.selmetix.imlib.WindClient;
import com.selmetix.imlib.connect.TokenManager;
import com.selmetix.imlib.db.dao.GroupMemberDao;
import com.selmetix.imlib.db.entity.GroupMemberEntity;
import com.selmetix.imlib.protocol.value.GroupRole;

import java.util.List;

public class GroupMemberDaoImpl {

    private static GroupMemberDao dao() {
        return WindClient.getInstance().getDatabaseClient().groupMemberDao();
    }

    public static void insertGroupMembers(List<GroupMemberEntity> members) {
        dao().insertGroupMembers(members);
    }

    /**
     * Takes only gid, so it targets every member row of that group for the current login id at
     * once.
     */
    public static void deleteGroupMembers(long gid) {
        dao().deleteGroupMembers(TokenManager.getUserId(), gid);
    }

    public static void deleteGroupMember(long gid, long uid) {
        dao().deleteGroupMember(TokenManager.getUserId(), gid, uid);
    }

    public static void updateGroupMemberRole(long gid, long uid, GroupRole role) {
        dao().updateRole(TokenManager.getUserId(), gid, uid, role);
    }

    public static void forbidGroupMember(long gid, long uid, boolean forbid, long forbidTime) {
        dao().updateForbid(TokenManager.getUserId(), gid, uid, forbid, forbidTime);
    }

    /**
     * Reuses updateGroupMemberRole with the current user id as uid, so the id is read twice in
     * this one call.
     */
    public static void updateGroupMineRole(long gid, GroupRole role) {
        updateGroupMemberRole(gid, TokenManager.getUserId(), role);
    }
}
