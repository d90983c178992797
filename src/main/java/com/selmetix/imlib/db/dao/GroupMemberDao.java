/*
 * Stores group member rows per logged-in account and group, with uid picking one member. Calls can
 * replace rows, clear a whole group, drop one member, or change one member's role or speaking ban.
 */
package com.selmetix.imlib.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.selmetix.imlib.db.entity.GroupMemberEntity;
import com.selmetix.imlib.protocol.value.GroupRole;

import java.util.List;

@Dao
public interface GroupMemberDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertGroupMembers(List<GroupMemberEntity> members);

    @Query("SELECT * FROM group_member WHERE loginId = :loginId AND gid = :gid")
    List<GroupMemberEntity> getGroupMembers(long loginId, long gid);

    @Query("DELETE FROM group_member WHERE loginId = :loginId AND gid = :gid")
    void deleteGroupMembers(long loginId, long gid);

    @Query("DELETE FROM group_member WHERE loginId = :loginId AND gid = :gid AND uid = :uid")
    void deleteGroupMember(long loginId, long gid, long uid);

    @Query("UPDATE group_member SET groupRole = :role WHERE loginId = :loginId AND gid = :gid AND uid = :uid")
    void updateRole(long loginId, long gid, long uid, GroupRole role);

    /**
     * Sets the ban flag and its end value in one statement, so both columns change together.
     */
    @Query("UPDATE group_member SET forbidSpeak = :forbid, forbidSpeakEnd = :forbidTime WHERE loginId = :loginId AND gid = :gid AND uid = :uid")
    void updateForbid(long loginId, long gid, long uid, boolean forbid, long forbidTime);
}
