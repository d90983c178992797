/*
 * Deletes a room row synchronously; the row is chosen by roomId, the group flag and the current
 * user id together.
 */
package com.selmetix.imlib.db.dao.impl;

import com.selmetix.imlib.WindClient;
import com.selmetix.imlib.connect.TokenManager;

public class RoomDaoImpl {

    public static void removeRoom(long roomId, boolean group) {
        WindClient.getInstance().getDatabaseClient().roomDao().deleteRoom(TokenManager.getUserId(), roomId, group);
    }
}
