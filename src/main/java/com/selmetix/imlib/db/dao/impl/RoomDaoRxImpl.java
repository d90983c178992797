/*
 * Defers a room mute update into a Completable. The DAO lookup and the user id are both read at
 * subscription, and roomId is always paired with the group flag.
 */
package com.selmetix.imlib.db.dao.impl;

import com.selmetix.imlib.WindClient;
import com.selmetix.imlib.connect.TokenManager;

import io.reactivex.Completable;

public class RoomDaoRxImpl {

    public static Completable updateRoomMuteRx(long roomId, boolean group, boolean mute) {
        return Completable.fromAction(() -> WindClient.getInstance().getDatabaseClient().roomDao()
                .updateMute(TokenManager.getUserId(), roomId, group, mute));
    }
}
