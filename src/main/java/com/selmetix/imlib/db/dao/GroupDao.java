/*
 * Caches group profiles in group_profile keyed only by gid, with no loginId, so one row serves
 * every account. Besides whole-row insert and delete, it offers one UPDATE per boolean setting,
 * each changing a single column of a single group.
 */
package com.selmetix.imlib.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.selmetix.imlib.db.entity.GroupEntity;
import com.selmetix.imlib.db.inner.GroupExtra;

import java.util.List;

@Dao
public interface GroupDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertGroup(GroupEntity group);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertGroups(List<GroupEntity> groups);

    /**
     * Returns null when no row has this gid. getGroupExtra runs the same query but maps the row
     * into GroupExtra.
     */
    @Query("SELECT * FROM group_profile WHERE gid = :gid")
    GroupEntity getGroup(long gid);

    @Query("SELECT * FROM group_profile WHERE gid = :gid")
    GroupExtra getGroupExtra(long gid);

    @Query("DELETE FROM group_profile WHERE gid = :gid")
    void deleteGroup(long gid);

    /**
     * Each flag update touches only its own column, so the other settings keep their stored
     * values. If the gid has no row, nothing is written and no row is created.
     */
    @Query("UPDATE group_profile SET forbidAddingFriends = :value WHERE gid = :gid")
    void updateForbidAddingFriends(long gid, boolean value);

    @Query("UPDATE group_profile SET hideGroupMemberList = :value WHERE gid = :gid")
    void updateHideGroupMemberList(long gid, boolean value);

    @Query("UPDATE group_profile SET hideGroupMemberListAll = :value WHERE gid = :gid")
    void updateHideGroupMemberListAll(long gid, boolean value);

    @Query("UPDATE group_profile SET allowInviteFromNormalMember = :value WHERE gid = :gid")
    void updateAllowInviteFromNormalMember(long gid, boolean value);

    @Query("UPDATE group_profile SET hideMemberNameWithNumber = :value WHERE gid = :gid")
    void updateHideMemberNameWithNumber(long gid, boolean value);

    @Query("UPDATE group_profile SET allowShowQRCode = :value WHERE gid = :gid")
    void updateAllowShowQRCode(long gid, boolean value);

    @Query("UPDATE group_profile SET verifyJoinRequest = :value WHERE gid = :gid")
    void updateVerifyJoinRequest(long gid, boolean value);

    @Query("UPDATE group_profile SET rejectMemberQuit = :value WHERE gid = :gid")
    void updateRejectMemberQuit(long gid, boolean value);
}
