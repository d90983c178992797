/*
 * Stores messages per account, each found by message id, room id and the group flag; `group` is
 * backquoted because GROUP is an SQL keyword.
 */
package com.selmetix.imlib.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.selmetix.imlib.db.entity.MessageEntity;

@Dao
public interface MessageDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMessage(MessageEntity message);

    /**
     * Matches the stored row by primary key and changes nothing if none exists, unlike
     * insertMessage, which adds or replaces.
     */
    @Update
    void updateMessage(MessageEntity message);

    @Query("SELECT * FROM message WHERE loginId = :loginId AND messageId = :messageId AND roomId = :roomId AND `group` = :group")
    MessageEntity getMessage(long loginId, long messageId, long roomId, boolean group);

    /**
     * Moves every message of this login from oldState to newState in one statement.
     */
    @Query("UPDATE message SET state = :newState WHERE loginId = :loginId AND state = :oldState")
    void updateState(long loginId, int oldState, int newState);
}
