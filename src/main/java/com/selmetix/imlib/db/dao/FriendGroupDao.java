/*
 * Keeps friend groups per logged-in account: every read, rename and delete is scoped by loginId,
 * and nid picks one group within it.
 */
package com.selmetix.imlib.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.selmetix.imlib.db.entity.FriendGroupEntity;

import java.util.List;

@Dao
public interface FriendGroupDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFriendGroup(FriendGroupEntity friendGroup);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFriendGroups(List<FriendGroupEntity> friendGroups);

    @Query("SELECT * FROM friend_group WHERE loginId = :loginId")
    List<FriendGroupEntity> getFriendGroups(long loginId);

    @Query("UPDATE friend_group SET name = :name WHERE loginId = :loginId AND nid = :nid")
    void updateName(long loginId, long nid, String name);

    @Query("DELETE FROM friend_group WHERE loginId = :loginId AND nid = :nid")
    void deleteFriendGroup(long loginId, long nid);

    /**
     * Prunes this login's groups missing from the list. For example, nids [3, 5] with stored 3, 4
     * and 5 deletes only 4, and other logins' rows are untouched.
     */
    @Query("DELETE FROM friend_group WHERE loginId = :loginId AND nid NOT IN (:nids)")
    void deleteFriendGroupsNotIn(long loginId, List<Long> nids);
}
