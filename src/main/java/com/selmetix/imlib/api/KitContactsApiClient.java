/*
 * Static helpers for friend and contact requests. Each method builds a UserService from the shared
 * Retrofit held by the client's HTTP connection and unwraps the reply through
 * ApiResponseTransformer. The network call and any follow-up work run on the io scheduler, and the
 * result reaches the caller's Observer on the Android main thread. getFriends and acceptFriend
 * also write the fetched users and friend relations into the local database through UserDaoImpl
 * before emitting, so the caller is notified only once local storage holds the server data.
 */
package com.selmetix.imlib.api;

import com.github.promeg.pinyinhelper.Pinyin;
import com.selmetix.imlib.WindClient;
import com.selmetix.imlib.api.request.ApiAddFriendRequest;
import com.selmetix.imlib.api.request.ApiFriendsRequest;
import com.selmetix.imlib.api.response.ApiFriendsResponse;
import com.selmetix.imlib.api.response.ApiGetAddFriendsResponse;
import com.selmetix.imlib.api.response.ApiUserProfileResponse;
import com.selmetix.imlib.bean.Optional;
import com.selmetix.imlib.connect.TokenManager;
import com.selmetix.imlib.connect.http.service.UserService;
import com.selmetix.imlib.connect.http.transformer.ApiResponseTransformer;
import com.selmetix.imlib.db.dao.impl.UserDaoImpl;
import com.selmetix.imlib.db.entity.FriendRelationEntity;
import com.selmetix.imlib.db.entity.UserEntity;
import com.selmetix.imlib.db.inner.FriendExtra;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * @descrption: 联系人的api
 * @fileName: KitContactsApiClient
 */
public class KitContactsApiClient {



    /**
     * Fetches the friend list and stores it, then emits the list read back from the database
     * rather than the raw reply, so the observer gets whatever UserDaoImpl.getFriends returns
     * after the inserts.
     */
    public static void getFriends(ApiFriendsRequest request, Observer<List<FriendExtra>> observer) {
        UserService service = WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class);
        // handle_result passes on an Optional wrapping the reply, hence the get() below.
        // Retrofit's RxJava2 adapter runs the call where it is subscribed, so subscribeOn(io)
        // keeps both the request and the database writes in this flatMap off the main thread.
        service.getFriends(request).compose(ApiResponseTransformer.<ApiFriendsResponse>handle_result())
                .flatMap(apiFriendsResponseOptional -> {
                    // Two parallel lists filled one user at a time, so index i in each describes
                    // the same friend.
                    List<UserEntity> userEntityList = new ArrayList<>();
                    List<FriendRelationEntity> relationEntityList = new ArrayList<>();
                    for(ApiFriendsResponse.UserProfileResponseListBean user : apiFriendsResponseOptional.get().getUserProfileResponseList()){
                        // Profile part of each friend. withLatin stores the name converted by
                        // Pinyin.toPinyin with an empty separator, so the pinyin syllables of a
                        // Chinese name are run together with nothing between them.
                        UserEntity userEntity = UserEntity.UserEntityBuilder.anUserEntity()
                                .withUid(user.getId())
                                .withAccount(user.getAccount())
                                .withName(user.getName())
                                .withSex(user.getSex())
                                .withAge(user.getAge())
                                .withAvatar(user.getAvatar())
                                .withLatin(Pinyin.toPinyin(user.getName(),""))
                                .withSignature(user.getSignature())
                                .withBackground(user.getBackground())
                                .build();
                        // Relation part, keyed by the friend's uid and the logged-in user's id
                        // from TokenManager. top and mute arrive as integers and become true only
                        // for the value 1, so 0 or any other number gives false.
                        FriendRelationEntity friendEntity = FriendRelationEntity.FriendRelationEntityBuilder.aFriendRelationEntity()
                                .withCreateTime(user.getCreateTime())
                                .withVersion(user.getVersion())
                                .withFriendTagId(user.getFriendTagId())
                                .withRelation(user.getRelation())
                                .withTop(user.getTop()==1)
                                .withTopTime(user.getTopTime())
                                .withLoginId(TokenManager.getUserId())
                                .withMute(user.getMute()==1)
                                .withAlias(user.getAlias())
                                .withAliasDesc(user.getLongAlias())
                                .withUid(user.getId())
                                .build();
                        relationEntityList.add(friendEntity);
                        userEntityList.add(userEntity);
                    }
                    // Relations are written before users, and both before the read below, so the
                    // query sees this reply's data.
                    UserDaoImpl.insertFriendRelation(relationEntityList);
                    UserDaoImpl.insertUsers(userEntityList);
                    return Observable.just(UserDaoImpl.getFriends());
                })
               .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Looks up one user by account. handleResult, unlike handle_result, passes the bare
     * ApiUserProfileResponse to the observer, and nothing is stored locally.
     */
    public static void searchUser(String account, Observer<ApiUserProfileResponse> observer) {
        UserService service = WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class);
        service.getUserProfileByAccount(account).compose(ApiResponseTransformer.<ApiUserProfileResponse>handleResult())
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Sends a friend request. The observer gets the Optional produced by handle_result, and the
     * local database is not touched.
     */
    public static void addFriend(ApiAddFriendRequest request, Observer<Optional<String>> observer) {
        UserService service = WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class);
        service.addFriend(request).compose(ApiResponseTransformer.handle_result())
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Fetches the pending friend requests as a bare list without storing them.
     */
    public static void getAddFriends(Observer<List<ApiGetAddFriendsResponse>> observer) {
        UserService service = WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class);
        service.getAddFriends().compose(ApiResponseTransformer.<List<ApiGetAddFriendsResponse>>handleResult())
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Accepts a request, then fetches the new friend's profile with the same uid and stores both
     * user and relation locally. If either call fails, the error goes to the observer and nothing
     * is written; on success the observer only gets an empty string.
     */
    public static void acceptFriend(long uid, Observer<String> observer) {
        UserService service = WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class);
        service.acceptFriend(uid).compose(ApiResponseTransformer.<String>handle_result())
                .flatMap(stringOptional -> service.getUserProfile(uid).compose(ApiResponseTransformer.handle_result()))
                .flatMap(apiUserProfileResponseOptional -> {
                    ApiUserProfileResponse response = apiUserProfileResponseOptional.get();
                    UserEntity entity = UserEntity.fromResponse(response);
                    // Unlike in getFriends, no top, top time or mute values are set on this
                    // relation, so they keep whatever the builder leaves by default.
                    FriendRelationEntity friendEntity = FriendRelationEntity.FriendRelationEntityBuilder.aFriendRelationEntity()
                            .withCreateTime(response.getCreateTime())
                            .withVersion(response.getVersion())
                            .withFriendTagId(response.getFriendTagId())
                            .withRelation(response.getRelation())
                            .withLoginId(TokenManager.getUserId())
                            .withAlias(response.getAlias())
                            .withUid(response.getId())
                            .withAliasDesc(response.getLongAlias())
                            .build();
                    UserDaoImpl.insertFriendRelation(friendEntity);
                    UserDaoImpl.insertUser(entity);
                    return Observable.just("");
                })
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
