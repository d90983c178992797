/*
 * Holds the logged-in account's own relation to each group, with mute and top flags, keyed by
 * loginId and gid. Inserts use REPLACE, so writing an existing pair overwrites it.
 */
package com.selmetix.imlib.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.selmetix.imlib.db.entity.GroupRelationEntity;

import java.util.List;

@Dao
public interface GroupRelationDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertGroupRelation(GroupRelationEntity relation);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertGroupRelations(List<GroupRelationEntity> relations);

    @Query("SELECT * FROM group_relation WHERE loginId = :loginId AND gid = :gid")
    GroupRelationEntity getGroupRelation(long loginId, long gid);

    @Query("SELECT * FROM group_relation WHERE loginId = :loginId")
    List<GroupRelationEntity> getGroupRelations(long loginId);

    @Query("UPDATE group_relation SET mute = :mute WHERE loginId = :loginId AND gid = :gid")
    void updateMute(long loginId, long gid, boolean mute);

    @Query("UPDATE group_relation SET top = :top WHERE loginId = :loginId AND gid = :gid")
    void updateTop(long loginId, long gid, boolean top);

    @Query("DELETE FROM group_relation WHERE loginId = :loginId AND gid = :gid")
    void deleteGroupRelation(long loginId, long gid);

    /**
     * Takes a long array, which Room expands into the IN list. For example, gids {10, 20} removes
     * every other group relation of that login, and an empty array removes them all.
     */
    @Query("DELETE FROM group_relation WHERE loginId = :loginId AND gid NOT IN (:gids)")
    void deleteGroupRelationsNotIn(long loginId, long[] gids);
}
