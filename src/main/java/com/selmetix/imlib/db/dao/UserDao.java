/*
 * Stores user profiles in user, keyed only by uid and so shared by all accounts. It stores the
 * logged-in account's friend relations in friend_relation, keyed by loginId and uid. Friend
 * settings such as top, mute, alias, alias description and tag each change through a single-column
 * UPDATE. getFriends and getFriend read relations as FriendExtra.
 */
package com.selmetix.imlib.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.selmetix.imlib.db.entity.FriendRelationEntity;
import com.selmetix.imlib.db.entity.UserEntity;
import com.selmetix.imlib.db.inner.FriendExtra;

import java.util.List;

@Dao
public interface UserDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUser(UserEntity user);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUsers(List<UserEntity> users);

    @Query("SELECT * FROM user WHERE uid = :uid")
    UserEntity getUser(long uid);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFriendRelation(FriendRelationEntity relation);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFriendRelations(List<FriendRelationEntity> relations);

    @Query("SELECT * FROM friend_relation WHERE loginId = :loginId AND uid = :uid")
    FriendRelationEntity getFriendRelation(long loginId, long uid);

    /**
     * The transaction keeps the relation read and any further reads Room makes to fill FriendExtra
     * consistent with each other.
     */
    @Transaction
    @Query("SELECT * FROM friend_relation WHERE loginId = :loginId")
    List<FriendExtra> getFriends(long loginId);

    @Transaction
    @Query("SELECT * FROM friend_relation WHERE loginId = :loginId AND uid = :uid")
    FriendExtra getFriend(long loginId, long uid);

    @Query("UPDATE friend_relation SET top = :top WHERE loginId = :loginId AND uid = :uid")
    void updateTop(long loginId, long uid, boolean top);

    @Query("UPDATE friend_relation SET mute = :mute WHERE loginId = :loginId AND uid = :uid")
    void updateMute(long loginId, long uid, boolean mute);

    @Query("UPDATE friend_relation SET alias = :alias WHERE loginId = :loginId AND uid = :uid")
    void updateAlias(long loginId, long uid, String alias);

    @Query("UPDATE friend_relation SET aliasDesc = :aliasDesc WHERE loginId = :loginId AND uid = :uid")
    void updateAliasDesc(long loginId, long uid, String aliasDesc);

    @Query("UPDATE friend_relation SET friendTagId = :friendTagId WHERE loginId = :loginId AND uid = :uid")
    void updateFriendTagId(long loginId, long uid, long friendTagId);

    /**
     * Resets the tag of every friend in friendTagId to 0. For example, friends A and B in tag 7
     * both end with 0, while friends in other tags keep theirs.
     */
    @Query("UPDATE friend_relation SET friendTagId = 0 WHERE loginId = :loginId AND friendTagId = :friendTagId")
    void clearFriendTagId(long loginId, long friendTagId);

    @Query("DELETE FROM friend_relation WHERE loginId = :loginId AND uid = :uid")
    void deleteFriendRelation(long loginId, long uid);
}
