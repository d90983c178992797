/*
 * Reads and writes the current login's group relation rows through GroupRelationDao, whose table
 * is keyed by loginId and gid. The mute update, the inserts and the bulk not-in delete are
 * deferred Completables. deleteGroupRelation and updateGroupProfileTop run at once on the caller's
 * thread.
 */
package com.selmetix.imlib.db.dao.impl;

import com.selmetix.imlib.WindClient;
import com.selmetix.imlib.connect.TokenManager;
import com.selmetix.imlib.db.dao.GroupRelationDao;
import com.selmetix.imlib.db.entity.GroupRelationEntity;

import io.reactivex.Completable;

import java.util.List;

public class GroupRelationDaoImpl {

    private static GroupRelationDao dao() {
        return WindClient.getInstance().getDatabaseClient().groupRelationDao();
    }

    public static void deleteGroupRelation(long gid) {
        dao().deleteGroupRelation(TokenManager.getUserId(), gid);
    }

    public static Completable insertGroupRelationRx(GroupRelationEntity relation) {
        return Completable.fromAction(() -> dao().insertGroupRelation(relation));
    }

    public static Completable insertGroupRelationsRx(List<GroupRelationEntity> relations) {
        return Completable.fromAction(() -> dao().insertGroupRelations(relations));
    }

    public static Completable updateGroupProfileMute(long gid, boolean mute) {
        // TokenManager.getUserId() is read when the Completable is subscribed, not when it is
        // built, so a login change in between changes which rows are touched.
        return Completable.fromAction(() -> dao().updateMute(TokenManager.getUserId(), gid, mute));
    }

    public static void updateGroupProfileTop(long gid, boolean top) {
        dao().updateTop(TokenManager.getUserId(), gid, top);
    }

    /**
     * The gids array is captured by reference, so changes to it before subscription change what
     * deleteGroupRelationsNotIn receives.
     */
    public static Completable deleteGroupRelationNotInRx(long[] gids) {
        return Completable.fromAction(() -> dao().deleteGroupRelationsNotIn(TokenManager.getUserId(), gids));
    }
}
