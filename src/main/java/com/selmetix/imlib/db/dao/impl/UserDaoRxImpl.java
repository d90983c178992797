/*
 * Acts as an Rx facade over UserDaoImpl, where each method returns a Completable that runs the
 * matching synchronous insert on subscription. insertUserRx does not wrap again; it returns
 * UserDaoImpl.insertUserRx directly.
 */
package com.selmetix.imlib.db.dao.impl;

import com.selmetix.imlib.db.entity.FriendRelationEntity;
import com.selmetix.imlib.db.entity.UserEntity;

import io.reactivex.Completable;

import java.util.List;

public class UserDaoRxImpl {

    public static Completable insertFriendRelationRx(FriendRelationEntity relation) {
        return Completable.fromAction(() -> UserDaoImpl.insertFriendRelation(relation));
    }

    public static Completable insertUserRx(UserEntity user) {
        return UserDaoImpl.insertUserRx(user);
    }

    public static Completable insertUsersRx(List<UserEntity> users) {
        return Completable.fromAction(() -> UserDaoImpl.insertUsers(users));
    }
}
