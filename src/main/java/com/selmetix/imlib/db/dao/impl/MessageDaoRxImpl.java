/*
 * On subscription, hands MessageDao.updateState the current user id and the constants
 * STATE_SENDING and STATE_FAILED, in that order, through MessageDaoImpl's package-private dao().
 */
package com.selmetix.imlib.db.dao.impl;

import com.selmetix.imlib.connect.TokenManager;
import com.selmetix.imlib.db.entity.MessageEntity;

import io.reactivex.Completable;

public class MessageDaoRxImpl {

    public static Completable initMessageStatusRx() {
        return Completable.fromAction(() -> MessageDaoImpl.dao()
                .updateState(TokenManager.getUserId(), MessageEntity.STATE_SENDING, MessageEntity.STATE_FAILED));
    }
}
