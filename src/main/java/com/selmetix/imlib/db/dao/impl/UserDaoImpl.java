/*
 * Serves as the front for two DAOs: UserDao for users and friend relations, and FriendGroupDao for
 * friend groups. Each per-login call passes TokenManager.getUserId() first. Plain methods block
 * the caller, and the Rx variants wrap the same calls so they run on subscription. Deleting a
 * friend group also requires clearing the friendTagId that relations hold for its nid.
 * deleteFriendGroup does both steps in one call, while the Rx API splits them across
 * deleteFriendGroupRx and deleteFriendGroupWithUpdateFriendRx.
 */
package com.selmetix.imlib.db.dao.impl;

import com.selmetix.imlib.WindClient;
import com.selmetix.imlib.connect.TokenManager;
import com.selmetix.imlib.db.dao.FriendGroupDao;
import com.selmetix.imlib.db.dao.UserDao;
import com.selmetix.imlib.db.entity.FriendGroupEntity;
import com.selmetix.imlib.db.entity.FriendRelationEntity;
import com.selmetix.imlib.db.entity.UserEntity;
import com.selmetix.imlib.db.inner.FriendExtra;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

public class UserDaoImpl {

    private static UserDao dao() {
        return WindClient.getInstance().getDatabaseClient().userDao();
    }

    private static FriendGroupDao groupDao() {
        return WindClient.getInstance().getDatabaseClient().friendGroupDao();
    }

    /**
     * The list overload sends all relations in one insertFriendRelations call; the overload below
     * inserts one.
     */
    public static void insertFriendRelation(List<FriendRelationEntity> relations) {
        dao().insertFriendRelations(relations);
    }

    public static void insertFriendRelation(FriendRelationEntity relation) {
        dao().insertFriendRelation(relation);
    }

    public static void insertUsers(List<UserEntity> users) {
        dao().insertUsers(users);
    }

    public static void insertUser(UserEntity user) {
        dao().insertUser(user);
    }

    /**
     * Reuses insertUser, so the sync and Rx paths reach the same DAO method.
     */
    public static Completable insertUserRx(UserEntity user) {
        return Completable.fromAction(() -> insertUser(user));
    }

    public static List<FriendExtra> getFriends() {
        return dao().getFriends(TokenManager.getUserId());
    }

    public static FriendExtra getFriend(long uid) {
        return dao().getFriend(TokenManager.getUserId(), uid);
    }

    /**
     * Queries getUser with the id TokenManager reports, returning that user's own row.
     */
    public static UserEntity getMine() {
        return dao().getUser(TokenManager.getUserId());
    }

    public static Single<UserEntity> getMineRxSingle() {
        // If getMine returns null, RxJava 2's Single.fromCallable delivers a NullPointerException
        // to onError instead of a success value, so subscribers must handle that error.
        return Single.fromCallable(UserDaoImpl::getMine);
    }

    public static void updateUserTop(long uid, boolean top) {
        dao().updateTop(TokenManager.getUserId(), uid, top);
    }

    public static Completable updateUserMuteRx(long uid, boolean mute) {
        return Completable.fromAction(() -> dao().updateMute(TokenManager.getUserId(), uid, mute));
    }

    public static void deleteFriend(long uid) {
        dao().deleteFriendRelation(TokenManager.getUserId(), uid);
    }

    public static void updateUserAlias(long uid, String alias) {
        dao().updateAlias(TokenManager.getUserId(), uid, alias);
    }

    public static void updateUserAliasDesc(long uid, String aliasDesc) {
        dao().updateAliasDesc(TokenManager.getUserId(), uid, aliasDesc);
    }

    /**
     * friendTagId holds a friend group's nid, the same value deleteFriendGroup passes to
     * clearFriendTagId.
     */
    public static void updateFriendGroup(long uid, long friendTagId) {
        dao().updateFriendTagId(TokenManager.getUserId(), uid, friendTagId);
    }

    public static Completable insertFriendGroupRx(FriendGroupEntity friendGroup) {
        return Completable.fromAction(() -> groupDao().insertFriendGroup(friendGroup));
    }

    public static Completable insertAllFriendGroupsRx(List<FriendGroupEntity> friendGroups) {
        return Completable.fromAction(() -> groupDao().insertFriendGroups(friendGroups));
    }

    public static Completable deleteFriendGroupsNotInRx(List<FriendGroupEntity> friendGroups) {
        // The ids are collected inside the action, so the list is read at subscription time; a
        // null list fails there with a NullPointerException sent to onError. For groups with nid 3
        // and 7, deleteFriendGroupsNotIn receives [3, 7]. An empty list yields an empty id list.
        return Completable.fromAction(() -> {
            List<Long> nids = new ArrayList<>();
            for (FriendGroupEntity friendGroup : friendGroups) {
                nids.add(friendGroup.getNid());
            }
            groupDao().deleteFriendGroupsNotIn(TokenManager.getUserId(), nids);
        });
    }

    public static void deleteFriendGroup(long nid) {
        // Deletes the group row first, then clears friendTagId values tied to nid. The two writes
        // are separate calls, so if the second throws, the group row is already gone and relations
        // keep the old tag id.
        groupDao().deleteFriendGroup(TokenManager.getUserId(), nid);
        dao().clearFriendTagId(TokenManager.getUserId(), nid);
    }

    /**
     * The group row only: deleteFriendGroupRx's caller merges deleteFriendGroupWithUpdateFriendRx beside it.
     */
    public static Completable deleteFriendGroupRx(long nid) {
        // Performs only the first of deleteFriendGroup's two steps; friend relations keep their
        // friendTagId until deleteFriendGroupWithUpdateFriendRx runs.
        return Completable.fromAction(() -> groupDao().deleteFriendGroup(TokenManager.getUserId(), nid));
    }

    public static Completable updateFriendGroupNameRx(long nid, String name) {
        return Completable.fromAction(() -> groupDao().updateName(TokenManager.getUserId(), nid, name));
    }

    public static Completable deleteFriendGroupWithUpdateFriendRx(long nid) {
        // Performs the second step: passes nid to clearFriendTagId and leaves the friend_group row
        // alone.
        return Completable.fromAction(() -> dao().clearFriendTagId(TokenManager.getUserId(), nid));
    }
}
