/*
 * Reads, writes and replaces rows of the custom_emotion table, which this DAO never filters by
 * login, unlike the other DAOs. Inserts use REPLACE, so a row with an existing key is overwritten.
 */
package com.selmetix.imlib.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.selmetix.imlib.db.entity.CustomEmotionEntity;

import java.util.List;

@Dao
public interface CustomEmotionDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCustomEmotion(CustomEmotionEntity emotion);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCustomEmotions(List<CustomEmotionEntity> emotions);

    @Query("SELECT * FROM custom_emotion")
    List<CustomEmotionEntity> getCustomEmotions();

    @Delete
    void deleteCustomEmotion(CustomEmotionEntity emotion);

    @Query("DELETE FROM custom_emotion")
    void deleteAll();

    /**
     * Runs as one transaction, so if the insert fails the delete is rolled back and the old rows
     * stay. An empty list leaves the table empty.
     */
    @Transaction
    default void replaceAll(List<CustomEmotionEntity> emotions) {
        deleteAll();
        insertCustomEmotions(emotions);
    }
}
