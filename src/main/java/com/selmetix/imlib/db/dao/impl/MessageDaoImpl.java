/*
 * Gives synchronous access to MessageDao. dao() is package-private so that MessageDaoRxImpl shares
 * the same lookup. Reads pass the current user id together with messageId, roomId and the group
 * flag.
 */
package com.selmetix.imlib.db.dao.impl;

import com.selmetix.imlib.WindClient;
import com.selmetix.imlib.connect.TokenManager;
import com.selmetix.imlib.db.dao.MessageDao;
import com.selmetix.imlib.db.entity.MessageEntity;

public class MessageDaoImpl {

    static MessageDao dao() {
        return WindClient.getInstance().getDatabaseClient().messageDao();
    }

    public static MessageEntity getMessageEntity(long messageId, long roomId, boolean group) {
        return dao().getMessage(TokenManager.getUserId(), messageId, roomId, group);
    }

    public static void insertMessage(MessageEntity message) {
        dao().insertMessage(message);
    }

    public static void updateMessage(MessageEntity message) {
        dao().updateMessage(message);
    }
}
