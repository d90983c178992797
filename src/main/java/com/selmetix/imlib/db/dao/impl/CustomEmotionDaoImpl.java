/*
 * Wraps the custom emotion DAO's writes in RxJava Completables. Each write runs only when its
 * Completable is subscribed, on the subscriber's thread. The DAO is looked up from WindClient on
 * every call rather than cached.
 */
package com.selmetix.imlib.db.dao.impl;

import com.selmetix.imlib.WindClient;
import com.selmetix.imlib.db.dao.CustomEmotionDao;
import com.selmetix.imlib.db.entity.CustomEmotionEntity;

import io.reactivex.Completable;

import java.util.List;

public class CustomEmotionDaoImpl {

    private static CustomEmotionDao dao() {
        return WindClient.getInstance().getDatabaseClient().customEmotionDao();
    }

    public static Completable saveCustomEmotion(CustomEmotionEntity emotion) {
        return Completable.fromAction(() -> dao().insertCustomEmotion(emotion));
    }

    public static Completable saveCustomEmotions(List<CustomEmotionEntity> emotions) {
        // The list is captured by reference and read only at subscription, so edits made to it
        // before subscribing are what replaceAll receives.
        return Completable.fromAction(() -> dao().replaceAll(emotions));
    }

    public static Completable deleteCustomEmotion(CustomEmotionEntity emotion) {
        return Completable.fromAction(() -> dao().deleteCustomEmotion(emotion));
    }
}
