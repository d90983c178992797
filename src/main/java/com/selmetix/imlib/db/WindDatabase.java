/*
 * Defines the Room database over nine entity tables at schema version 8 and exposes one DAO per
 * area. The areas are users and friend relations, friend groups, groups, group relations, group
 * members, rooms, custom emotions and messages. exportSchema is off, so no schema file is written
 * per version. The seven migration constants chain versions 1 to 8 without touching any table, and
 * Room supplies the DAO implementations.
 */
package com.selmetix.imlib.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.selmetix.imlib.db.dao.CustomEmotionDao;
import com.selmetix.imlib.db.dao.FriendGroupDao;
import com.selmetix.imlib.db.dao.GroupDao;
import com.selmetix.imlib.db.dao.GroupMemberDao;
import com.selmetix.imlib.db.dao.GroupRelationDao;
import com.selmetix.imlib.db.dao.MessageDao;
import com.selmetix.imlib.db.dao.RoomDao;
import com.selmetix.imlib.db.dao.UserDao;
import com.selmetix.imlib.db.entity.CustomEmotionEntity;
import com.selmetix.imlib.db.entity.FriendGroupEntity;
import com.selmetix.imlib.db.entity.FriendRelationEntity;
import com.selmetix.imlib.db.entity.GroupEntity;
import com.selmetix.imlib.db.entity.GroupMemberEntity;
import com.selmetix.imlib.db.entity.GroupRelationEntity;
import com.selmetix.imlib.db.entity.MessageEntity;
import com.selmetix.imlib.db.entity.RoomEntity;
import com.selmetix.imlib.db.entity.UserEntity;

@Database(entities = {UserEntity.class, FriendRelationEntity.class, FriendGroupEntity.class, GroupEntity.class,
        GroupRelationEntity.class, GroupMemberEntity.class, CustomEmotionEntity.class, MessageEntity.class, RoomEntity.class},
        version = 8, exportSchema = false)
public abstract class WindDatabase extends RoomDatabase {
    // The project holds no earlier schema, so each step only moves the version on.
    public static final Migration MIGRATION_1_2 = noOp(1);
    public static final Migration MIGRATION_2_3 = noOp(2);
    public static final Migration MIGRATION_3_4 = noOp(3);
    public static final Migration MIGRATION_4_5 = noOp(4);
    public static final Migration MIGRATION_5_6 = noOp(5);
    public static final Migration MIGRATION_6_7 = noOp(6);
    public static final Migration MIGRATION_7_8 = noOp(7);

    // noOp(from) builds a Migration from from to from + 1; for example, noOp(3) covers 3 to 4.
    // Because migrate is empty and Room checks the tables against the entities after migrating, an
    // old database passes only if its tables already match version 8.
    private static Migration noOp(int from) {
        return new Migration(from, from + 1) {
            @Override
            public void migrate(SupportSQLiteDatabase database) {
            }
        };
    }

    public abstract UserDao userDao();

    public abstract FriendGroupDao friendGroupDao();

    public abstract GroupDao groupDao();

    public abstract GroupRelationDao groupRelationDao();

    public abstract GroupMemberDao groupMemberDao();

    public abstract RoomDao roomDao();

    public abstract CustomEmotionDao customEmotionDao();

    public abstract MessageDao messageDao();
}
