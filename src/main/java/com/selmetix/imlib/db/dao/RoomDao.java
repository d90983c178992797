/*
 * Identifies a room by loginId, roomId and the group flag together, so every read, mute update and
 * delete matches all three columns.
 */
package com.selmetix.imlib.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.selmetix.imlib.db.entity.RoomEntity;

@Dao
public interface RoomDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertRoom(RoomEntity room);

    /**
     * Returns null when no row matches.
     */
    @Query("SELECT * FROM room WHERE loginId = :loginId AND roomId = :roomId AND `group` = :group")
    RoomEntity getRoom(long loginId, long roomId, boolean group);

    @Query("UPDATE room SET mute = :mute WHERE loginId = :loginId AND roomId = :roomId AND `group` = :group")
    void updateMute(long loginId, long roomId, boolean group, boolean mute);

    @Query("DELETE FROM room WHERE loginId = :loginId AND roomId = :roomId AND `group` = :group")
    void deleteRoom(long loginId, long roomId, boolean group);
}
