/*
 * Wraps the chat server's HTTP operations and mirrors their results into the local database, with
 * one static method per operation. Each public method creates a service from WindClient's async
 * Retrofit instance and, in most cases, runs the reply through ApiResponseTransformer. It then
 * writes the outcome through the DAO classes and reports to the caller's Observer or
 * CompletableObserver. Every public chain subscribes on the io scheduler and delivers to its
 * observer on the Android main thread, so callbacks may touch views. The class keeps no state of
 * its own: the current account comes from TokenManager, stored profiles come from UserDaoImpl and
 * GroupDaoImpl, and some methods notify listeners through LiveEventBus keys "room_delete" and
 * "friend_update".
 */
package com.selmetix.imlib.api;

import android.text.TextUtils;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.selmetix.imlib.WindClient;
import com.selmetix.imlib.api.request.ApiAcceptUserJoinRequest;
import com.selmetix.imlib.api.request.ApiCollectCustomEmotionRequest;
import com.selmetix.imlib.api.request.ApiForbidSpeakRequest;
import com.selmetix.imlib.api.request.ApiFriendGroupCreateRequest;
import com.selmetix.imlib.api.request.ApiFriendGroupNameChangeRequest;
import com.selmetix.imlib.api.request.ApiFriendGroupUpdateRequest;
import com.selmetix.imlib.api.request.ApiGroupAnnouncementUpdateRequest;
import com.selmetix.imlib.api.request.ApiGroupCreateRequest;
import com.selmetix.imlib.api.request.ApiGroupForbidSpeckRequest;
import com.selmetix.imlib.api.request.ApiGroupInviteFriendRequest;
import com.selmetix.imlib.api.request.ApiGroupJoinByScanQRCodeRequest;
import com.selmetix.imlib.api.request.ApiGroupJoinRequest;
import com.selmetix.imlib.api.request.ApiGroupJoinRuleRequest;
import com.selmetix.imlib.api.request.ApiGroupMessageWithDrawRequest;
import com.selmetix.imlib.api.request.ApiGroupProfileMuteRequest;
import com.selmetix.imlib.api.request.ApiGroupProfileTopRequest;
import com.selmetix.imlib.api.request.ApiGroupProfileUpdateRequest;
import com.selmetix.imlib.api.request.ApiGroupRejectMemberQuitRequest;
import com.selmetix.imlib.api.request.ApiGroupShowMemberListRequest;
import com.selmetix.imlib.api.request.ApiGroupShowNumberNameRequest;
import com.selmetix.imlib.api.request.ApiGroupShowQRCodeRequest;
import com.selmetix.imlib.api.request.ApiGroupTranslateRequest;
import com.selmetix.imlib.api.request.ApiInviteFriendsRequest;
import com.selmetix.imlib.api.request.ApiKickMemberRequest;
import com.selmetix.imlib.api.request.ApiLoginByQRCodeRequest;
import com.selmetix.imlib.api.request.ApiPushAuthRequest;
import com.selmetix.imlib.api.request.ApiRemindGroupMessageRequest;
import com.selmetix.imlib.api.request.ApiSafetyChangePasswordRequest;
import com.selmetix.imlib.api.request.ApiSecretProtectionVerifyRequest;
import com.selmetix.imlib.api.request.ApiSetupAdminRequest;
import com.selmetix.imlib.api.request.ApiUpdateMineProfileRequest;
import com.selmetix.imlib.api.request.ApiUserMessageWithdrawRequest;
import com.selmetix.imlib.api.request.ApiUserUpdateFriendAliasDescRequest;
import com.selmetix.imlib.api.request.ApiUserUpdateFriendAliasRequest;
import com.selmetix.imlib.api.request.ApiUserUpdateFriendTopRequest;
import com.selmetix.imlib.api.request.ApiUserUpdateMuteRequest;
import com.selmetix.imlib.api.request.ApiWithdrawEachMessageRequest;
import com.selmetix.imlib.api.request.GroupSwitchRequest;
import com.selmetix.imlib.api.request.UserSafetyQuestionRequest;
import com.selmetix.imlib.api.response.ApiCheckUserOnlineResponse;
import com.selmetix.imlib.api.response.ApiCollectCustomEmotionResponse;
import com.selmetix.imlib.api.response.ApiDiscoverV2Response;
import com.selmetix.imlib.api.response.ApiDiscoverWebResponse;
import com.selmetix.imlib.api.response.ApiFriendGroupResponse;
import com.selmetix.imlib.api.response.ApiGetCollectionResponse;
import com.selmetix.imlib.api.response.ApiGroupMemberRequestResponse;
import com.selmetix.imlib.api.response.ApiGroupMembersResponse;
import com.selmetix.imlib.api.response.ApiGroupProfileResponse;
import com.selmetix.imlib.api.response.ApiGroupQRCodeJoinResponse;
import com.selmetix.imlib.api.response.ApiGroupResponse;
import com.selmetix.imlib.api.response.ApiMineProfileResponse;
import com.selmetix.imlib.api.response.ApiResponse;
import com.selmetix.imlib.api.response.ApiSafetyQuestionResponse;
import com.selmetix.imlib.api.response.ApiSitePostResponse;
import com.selmetix.imlib.api.response.ApiSitePostResponseV2;
import com.selmetix.imlib.api.response.ApiUpdateResponse;
import com.selmetix.imlib.bean.Optional;
import com.selmetix.imlib.bean.event.RoomEvent;
import com.selmetix.imlib.connect.PathSource;
import com.selmetix.imlib.connect.TokenManager;
import com.selmetix.imlib.connect.http.callback.ApiResponseCallback;
import com.selmetix.imlib.connect.http.service.GroupService;
import com.selmetix.imlib.connect.http.service.MessageService;
import com.selmetix.imlib.connect.http.service.PlusService;
import com.selmetix.imlib.connect.http.service.PushService;
import com.selmetix.imlib.connect.http.service.UserService;
import com.selmetix.imlib.connect.http.transformer.ApiResponseTransformer;
import com.selmetix.imlib.db.dao.impl.CustomEmotionDaoImpl;
import com.selmetix.imlib.db.dao.impl.GroupDaoImpl;
import com.selmetix.imlib.db.dao.impl.GroupMemberDaoImpl;
import com.selmetix.imlib.db.dao.impl.GroupMemberDaoRxImpl;
import com.selmetix.imlib.db.dao.impl.GroupRelationDaoImpl;
import com.selmetix.imlib.db.dao.impl.RoomDaoImpl;
import com.selmetix.imlib.db.dao.impl.RoomDaoRxImpl;
import com.selmetix.imlib.db.dao.impl.UserDaoImpl;
import com.selmetix.imlib.db.dao.impl.UserDaoRxImpl;
import com.selmetix.imlib.db.entity.CustomEmotionEntity;
import com.selmetix.imlib.db.entity.FriendGroupEntity;
import com.selmetix.imlib.db.entity.FriendRelationEntity;
import com.selmetix.imlib.db.entity.GroupEntity;
import com.selmetix.imlib.db.entity.GroupMemberEntity;
import com.selmetix.imlib.db.entity.GroupRelationEntity;
import com.selmetix.imlib.db.entity.UserEntity;
import com.selmetix.imlib.db.inner.FriendExtra;
import com.selmetix.imlib.db.inner.GroupExtra;
import com.selmetix.imlib.protocol.value.GroupRole;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

import top.zibin.luban.Luban;

/**
 * Has only static methods and no fields. Calls from different threads share nothing here beyond
 * the WindClient singleton, TokenManager and the DAO classes they reach.
 */
public class KitApiClient {


    /**
     * Fetches the logged-in user's profile and stores it through insertUserRx. The observer only
     * learns completion or an error, never the profile itself, so callers read the stored row back
     * from UserDaoImpl. The transformed reply is unwrapped with get(), not getIncludeNull(), so
     * this path expects the server to return a body.
     */
    public static void getMineUserProfile(CompletableObserver observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
                .getUserProfileMine()
                .compose(ApiResponseTransformer.handle_result())
                .flatMapCompletable(new Function<Optional<ApiMineProfileResponse>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(Optional<ApiMineProfileResponse> apiMineProfileResponseOptional) throws Exception {
                        return UserDaoImpl.insertUserRx(UserEntity.fromResponse(apiMineProfileResponseOptional.get()));
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    //获取某个人的信息
    public static void getUserProfile(long uid, CompletableObserver observer) {
        // Fetches one user by uid and stores two records built from the same reply: the user
        // entity and a friend-relation row tagged with the logged-in id from TokenManager. Both
        // inserts are merged, so completion waits for both and an error in either ends the chain
        // with that error.
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
                .getUserProfile(uid)
                .compose(ApiResponseTransformer.handle_result())
                .map(Optional::getIncludeNull)
                .flatMapCompletable(apiUserProfileResponse -> {
                    UserEntity entity = UserEntity.fromResponse(apiUserProfileResponse);
                    // The server sends top and mute as integers, and only 1 becomes true. For
                    // example, top 1 with mute 0 stores a pinned, unmuted friend, and any other
                    // number also stores false. getLongAlias feeds the aliasDesc field, the same
                    // value setUserAliasDescWithAlias writes.
                    return UserDaoRxImpl.insertFriendRelationRx(FriendRelationEntity.FriendRelationEntityBuilder.aFriendRelationEntity()
                            .withCreateTime(apiUserProfileResponse.getCreateTime())
                            .withVersion(apiUserProfileResponse.getVersion())
                            .withFriendTagId(apiUserProfileResponse.getFriendTagId())
                            .withRelation(apiUserProfileResponse.getRelation())
                            .withTop(apiUserProfileResponse.getTop() == 1)
                            .withTopTime(apiUserProfileResponse.getTopTime())
                            .withLoginId(TokenManager.getUserId())
                            .withMute(apiUserProfileResponse.getMute() == 1)
                            .withAlias(apiUserProfileResponse.getAlias())
                            .withAliasDesc(apiUserProfileResponse.getLongAlias())
                            .withUid(apiUserProfileResponse.getId())
                            .build()).mergeWith(UserDaoRxImpl.insertUserRx(entity));
                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    //朋友置顶
    public static void topRelationUser(ApiUserUpdateFriendTopRequest request, Observer<String> observer) {
        // Sends the pin change, then records it locally with updateUserTop. change == 1 means
        // pinned and any other value means unpinned. The DAO call is synchronous inside flatMap,
        // so the single empty string, followed by completion, reaches the observer only after the
        // local write has returned.
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
                .updateUserTop(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(stringOptional -> {
                    UserDaoImpl.updateUserTop(request.getUserId(), request.getChange() == 1);
                    return Observable.just("");
                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Once the request returns, writes the same mute flag (change == 1) to two places: the user
     * record and the room record for that user id. The two Completables are merged, so the
     * observer completes after both writes and receives onError if either fails.
     */
    public static void updateUserMute(ApiUserUpdateMuteRequest request, CompletableObserver observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
                .updateUserMute(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMapCompletable(new Function<Optional<String>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(Optional<String> stringOptional) throws Exception {
                        return UserDaoImpl.updateUserMuteRx(request.getUserId(), request.getChange() == 1)
                                .mergeWith(RoomDaoRxImpl.updateRoomMuteRx(request.getUserId(), false, request.getChange() == 1));
                    }
                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Removes the friend locally only after the delete request has passed through the transformer.
     * If the request ends in an error, flatMap never runs and the local friend record stays as it
     * was.
     */
    public static void deleteFriend(long uid, Observer<String> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
                .deleteFriend(uid)
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(stringOptional -> {
                    UserDaoImpl.deleteFriend(uid);
                    return Observable.just("");
                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Stores the request's own alias for that friend after the server call returns, not a value
     * taken from the reply. The observer then receives one empty string and completion.
     */
    public static void setUserAlias(ApiUserUpdateFriendAliasRequest request, Observer<String> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
                .updateFriendAlias(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(stringOptional -> {
                    UserDaoImpl.updateUserAlias(request.getFriendUserId(), request.getAlias());
                    return Observable.just("");
                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * Sends the short alias and the long description as two separate requests and joins them with
     * zip. The observer gets a single value only after both have emitted. Both requests use the
     * friend id from the alias request when writing locally, so the two request objects must name
     * the same friend.
     */
    public static void setUserAliasDescWithAlias(ApiUserUpdateFriendAliasRequest request, ApiUserUpdateFriendAliasDescRequest aliasDescRequest, Observer<Boolean> observer) {
        UserService service = WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class);

        // This branch writes the long description with updateUserAliasDesc. observeOn(io) moves
        // that branch's emission onto an io thread before it meets the alias branch in zip.
        Observable<String> updateUserAliasDesc = service.updateFriendAliasDesc(aliasDescRequest)
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(new Function<Optional<String>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Optional<String> stringOptional) throws Exception {
                        UserDaoImpl.updateUserAliasDesc(request.getFriendUserId(), aliasDescRequest.getLongAlias());
                        return Observable.just("");
                    }
                }).observeOn(Schedulers.io());

        //如果别名和描述都修改,这两个都调用
        Observable<String> updateUserAlias = service.updateFriendAlias(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(new Function<Optional<String>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Optional<String> stringOptional) throws Exception {
                        // The alias branch mirrors the description branch: after its own request
                        // returns, it stores the alias synchronously and emits a placeholder for
                        // zip to pair.
                        UserDaoImpl.updateUserAlias(request.getFriendUserId(), request.getAlias());
                        return Observable.just("");
                    }
                }).observeOn(Schedulers.io());

        // The zipper ignores both strings and always returns true, so the observer never sees
        // false. Any failure arrives as onError instead, and by then the other branch may already
        // have written its half locally.
        Observable.zip(updateUserAlias, updateUserAliasDesc, new BiFunction<String, String, Boolean>() {
            @Override
            public Boolean apply(String s, String s2) throws Exception {
                return true;
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Runs three steps in one chain: compress the picture, upload it, then send a full profile
     * update with the uploaded path as the avatar and store the profile the server returns. If the
     * source file does not exist, the method returns before anything is subscribed, so the
     * observer receives no callback at all.
     */
    public static void changeMineAvatar(File file, Observer<String> observer) {
        if (!file.exists()) {
            return;
        }

        // Observable.create bridges the callback-based OkGo upload into Rx. Compression runs
        // synchronously when the chain is subscribed (on an io thread, through subscribeOn below),
        // while success or failure is pushed into the emitter later from the upload callbacks.
        Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {


                        // Luban's get() compresses synchronously and returns one result per loaded
                        // source, so get(0) is the result for this single picture. ignoreBy(400)
                        // sets Luban's size threshold below which it skips compression. The filter
                        // lower-cases the path, so both ".gif" and ".GIF" are kept out of
                        // compression, as are empty paths. Output goes to PathSource's image
                        // directory.
                        File compressedFile = Luban.with(WindClient.getApp()).load(file).ignoreBy(400)
                                .setTargetDir(PathSource.getImageFiles().getPath())
                                .filter(path -> !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"))).get().get(0);
                        // A missing output file ends the chain with onError before any upload
                        // request is made.
                        if (!compressedFile.exists()) {
                            emitter.onError(new Exception("文件压缩失败"));
                            return;
                        }


                        // The upload is a multipart post to WindClient's upload address carrying
                        // the fixed folder value "Head" and the compressed file. Its tag is the
                        // anonymous ObservableOnSubscribe instance, the handle OkGo would use to
                        // cancel requests under that tag.
                        OkGo.<ApiResponse<String>>post(WindClient.getInstance().getUploadURI())
                                .tag(this)
                                .params("pathName", "Head")
                                .params("srcFile", compressedFile)
                                .execute(new ApiResponseCallback<String>() {
                                    @Override
                                    public void onStart(Request<ApiResponse<String>, ? extends Request> request) {
                                        super.onStart(request);
                                        Timber.i("开始订阅上传文件");
                                    }

                                    @Override
                                    public void onError(Response<ApiResponse<String>> response) {
                                        super.onError(response);
                                        Timber.i("上传文件失败");
                                        // An upload failure is passed to the emitter as the
                                        // response's exception, so the profile request below is
                                        // never sent.
                                        emitter.onError(response.getException());
                                    }

                                    @Override
                                    public void uploadProgress(Progress progress) {
                                        super.uploadProgress(progress);
                                        // fraction runs from 0 to 1, so a value of 0.456 becomes
                                        // 45.6 and then 45 after the int cast, logged as "45%".
                                        Timber.i((int) (progress.fraction * 100) + "%");
                                    }

                                    @Override
                                    public void onSuccess(Response<ApiResponse<String>> response) {
                                        super.onSuccess(response);
                                        // The body's data is treated as the stored avatar path. It
                                        // is emitted once and followed by completion, and it
                                        // becomes the only input of the profile request below.
                                        emitter.onNext(response.body().getData());
                                        emitter.onComplete();
                                    }
                                });
                    }
                }).observeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<ApiResponse<ApiMineProfileResponse>>>() {
                    @Override
                    public ObservableSource<ApiResponse<ApiMineProfileResponse>> apply(String avatar) throws Exception {
                        // The upload callbacks may emit on any thread; observeOn(io) before this
                        // flatMap keeps the stored-profile read and the second request off the
                        // main thread. The request always carries all five profile fields, and
                        // each one other than the avatar is sent with its current local value from
                        // getMine().
                        UserService service = WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class);
                        UserEntity userEntity = UserDaoImpl.getMine();
                        return service.updateMineProfile(ApiUpdateMineProfileRequest.ApiUpdateMineProfileRequestBuilder.anApiUpdateMineProfileRequest()
                                .withAvatar(avatar)
                                .withAge(userEntity.getAge())
                                .withName(userEntity.getName())
                                .withSignature(userEntity.getSignature())
                                .withSex(userEntity.getSex())
                                .build()
                        );
                    }
                })
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(apiMineProfileResponseOptional -> {
                    // What gets stored is the profile the server returns, not the request that was
                    // sent, so the local row matches whatever the server accepted. The stored
                    // profile is unwrapped with get().
                    UserDaoImpl.insertUser(UserEntity.fromResponse(apiMineProfileResponseOptional.get()));
                    return Observable.just("");
                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Reads the stored profile synchronously, on the calling thread and at call time, before the
     * chain is subscribed. It then sends that profile with only the name replaced. The stored row
     * is overwritten with the server's reply once the request returns.
     */
    public static void changeMineName(String name, Observer<String> observer) {
        UserService service = WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class);
        UserEntity userEntity = UserDaoImpl.getMine();
        service.updateMineProfile(ApiUpdateMineProfileRequest.ApiUpdateMineProfileRequestBuilder.anApiUpdateMineProfileRequest()
                .withAvatar(userEntity.getAvatar())
                .withAge(userEntity.getAge())
                .withName(name)
                .withSignature(userEntity.getSignature())
                .withSex(userEntity.getSex())
                .build()
        ).compose(ApiResponseTransformer.handle_result())
                .flatMap(apiMineProfileResponseOptional -> {
                    UserDaoImpl.insertUser(UserEntity.fromResponse(apiMineProfileResponseOptional.get()));
                    return Observable.just("");
                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Same shape as changeMineName with the age replaced. The stored profile is read at call time
     * on the caller's thread, not inside the chain, so any change stored between this call and the
     * request is not included.
     */
    public static void changeMineAge(int age, Observer<String> observer) {
        UserService service = WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class);
        UserEntity userEntity = UserDaoImpl.getMine();
        service.updateMineProfile(ApiUpdateMineProfileRequest.ApiUpdateMineProfileRequestBuilder.anApiUpdateMineProfileRequest()
                .withAvatar(userEntity.getAvatar())
                .withAge(age)
                .withName(userEntity.getName())
                .withSignature(userEntity.getSignature())
                .withSex(userEntity.getSex())
                .build()
        ).compose(ApiResponseTransformer.handle_result())
                .flatMap(apiMineProfileResponseOptional -> {
                    UserDaoImpl.insertUser(UserEntity.fromResponse(apiMineProfileResponseOptional.get()));
                    return Observable.just("");
                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Sends the stored profile with only the sex value replaced. Unlike the name and age variants,
     * it checks whether a stored profile exists and returns without subscribing if not, so the
     * observer gets no callback in that case.
     */
    public static void changeMineSex(int sex, Observer<String> observer) {
        UserService service = WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class);
        UserEntity userEntity = UserDaoImpl.getMine();
        if (userEntity == null) {
            return;
        }
        service.updateMineProfile(ApiUpdateMineProfileRequest.ApiUpdateMineProfileRequestBuilder.anApiUpdateMineProfileRequest()
                .withAvatar(userEntity.getAvatar())
                .withAge(userEntity.getAge())
                .withName(userEntity.getName())
                .withSignature(userEntity.getSignature())
                .withSex(sex)
                .build()
        ).compose(ApiResponseTransformer.handle_result())
                .flatMap(apiMineProfileResponseOptional -> {
                    UserDaoImpl.insertUser(UserEntity.fromResponse(apiMineProfileResponseOptional.get()));
                    return Observable.just("");
                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Reads the stored profile through getMineRxSingle inside the chain, so the read happens on
     * subscription under subscribeOn(io) rather than on the caller's thread. If that Single fails,
     * the observer receives the error and no request is sent. The Single is mapped to a request
     * carrying the new signature, and flatMapObservable then sends it.
     */
    public static void changeMineSign(String sign, CompletableObserver observer) {
        UserService service = WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class);

        UserDaoImpl.getMineRxSingle().map(new Function<UserEntity, ApiUpdateMineProfileRequest>() {
            @Override
            public ApiUpdateMineProfileRequest apply(UserEntity userEntity) throws Exception {
                return ApiUpdateMineProfileRequest.ApiUpdateMineProfileRequestBuilder.anApiUpdateMineProfileRequest()
                        .withAvatar(userEntity.getAvatar())
                        .withAge(userEntity.getAge())
                        .withName(userEntity.getName())
                        .withSex(userEntity.getSex())
                        .withSignature(sign)
                        .build();
            }
        }).flatMapObservable(new Function<ApiUpdateMineProfileRequest, ObservableSource<ApiResponse<ApiMineProfileResponse>>>() {
            @Override
            public ObservableSource<ApiResponse<ApiMineProfileResponse>> apply(ApiUpdateMineProfileRequest apiUpdateMineProfileRequest) throws Exception {
                return service.updateMineProfile(apiUpdateMineProfileRequest);
            }
        }).compose(ApiResponseTransformer.handle_result())
                .flatMapCompletable(new Function<Optional<ApiMineProfileResponse>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(Optional<ApiMineProfileResponse> apiMineProfileResponseOptional) throws Exception {
                        // Completion reaches the observer only after the returned profile has been
                        // written through insertUserRx.
                        return UserDaoImpl.insertUserRx(UserEntity.fromResponse(apiMineProfileResponseOptional.get()));
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    //获取群成员并保存到本地
    public static void getGroupMembers(long gid, Observer<String> observer) {
        // Fetches the member list of group gid and turns each entry into two rows: a UserEntity
        // and a GroupMemberEntity. The member row takes its role from GroupRole.getRoleEnum,
        // stores forbidSpeak as true only for 1, and is tagged with the logged-in id, which is
        // read once before the loop.
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
                .getGroupMembers(gid)
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(new Function<Optional<List<ApiGroupMembersResponse>>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Optional<List<ApiGroupMembersResponse>> listOptional) throws Exception {
                        long curUid = TokenManager.getUserId();
                        List<UserEntity> userEntities = new ArrayList<>();
                        List<GroupMemberEntity> groupMemberEntities = new ArrayList<>();
                        for (ApiGroupMembersResponse groupMembers : listOptional.get()) {
                            UserEntity userEntity = UserEntity.fromResponse(groupMembers);
                            GroupMemberEntity groupMemberEntity = GroupMemberEntity.GroupMemberEntityBuilder.aGroupMemberEntity()
                                    .withGid(gid)
                                    .withGroupRole(GroupRole.getRoleEnum(groupMembers.getRole()))
                                    .withForbidSpeak(groupMembers.getForbidSpeak() == 1)
                                    .withUid(groupMembers.getUserId())
                                    .withForbidSpeakEnd(groupMembers.getForbidSpeakEnd())
                                    .withLevel(groupMembers.getLevel())
                                    .withLoginId(curUid)
                                    .build();
                            userEntities.add(userEntity);
                            groupMemberEntities.add(groupMemberEntity);
                        }
                        // Both inserts are synchronous and run in this order, users first. The
                        // empty string is emitted only after both return, so onNext tells the
                        // observer the rows are written. An empty member list passes empty lists
                        // to both inserts.
                        UserDaoImpl.insertUsers(userEntities);
                        GroupMemberDaoImpl.insertGroupMembers(groupMemberEntities);
                        return Observable.just("");
                    }
                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

    /**
     * After the dismiss request, removes every local trace of the group: its profile row, the
     * current user's relation to it, all member rows and its room. removeRoom receives true here,
     * the same flag quitGroup passes, and the RoomEvent carries true with the group id.
     */
    public static void dismissGroup(long gid, Observer<String> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
                .dismissGroup(gid)
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(stringOptional -> {
                    GroupDaoImpl.deleteGroupProfile(gid);
                    GroupRelationDaoImpl.deleteGroupRelation(gid);
                    GroupMemberDaoImpl.deleteGroupMembers(gid);
                    RoomDaoImpl.removeRoom(gid, true);
                    // The event is posted only after all four deletes have returned. Listeners on
                    // "room_delete" that query the database therefore already see the group
                    // removed.
                    LiveEventBus.get("room_delete", RoomEvent.class).post(new RoomEvent(true, gid));
                    return Observable.just("");

                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Does the same local cleanup as dismissGroup except that the group profile row is kept:
     * members, relation and room are removed and the same "room_delete" event is posted. The
     * deletes run in order inside flatMap, before the observer receives its empty string.
     */
    public static void quitGroup(long gid, Observer<String> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
                .quitGroup(gid)
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(new Function<Optional<String>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Optional<String> stringOptional) throws Exception {
                        GroupMemberDaoImpl.deleteGroupMembers(gid);
                        GroupRelationDaoImpl.deleteGroupRelation(gid);
                        RoomDaoImpl.removeRoom(gid, true);
                        LiveEventBus.get("room_delete", RoomEvent.class).post(new RoomEvent(true, gid));
                        return Observable.just("");
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

    /**
     * The user ids returned by the invite call are not used. Instead, the full member list is
     * fetched again for request.getGroupId() and stored, so local membership reflects the server
     * after the invite. The second request is created inside flatMap, so it is sent only after the
     * invite has returned.
     */
    public static void inviteFriend2Group(ApiInviteFriendsRequest request, CompletableObserver observer) {

        UserService service = WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class);

        service.inviteFriend2Group(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(new Function<Optional<List<Long>>, ObservableSource<List<ApiGroupMembersResponse>>>() {
                    @Override
                    public ObservableSource<List<ApiGroupMembersResponse>> apply(Optional<List<Long>> listOptional) throws Exception {
                        // The inner fetch goes through the same transformer as the invite, and its
                        // list is unwrapped with get() before it reaches the storing step.
                        return service.getGroupMembers(request.getGroupId()).compose(ApiResponseTransformer.handle_result())
                                .map(new Function<Optional<List<ApiGroupMembersResponse>>, List<ApiGroupMembersResponse>>() {
                                    @Override
                                    public List<ApiGroupMembersResponse> apply(Optional<List<ApiGroupMembersResponse>> listOptional) throws Exception {
                                        return listOptional.get();
                                    }
                                });
                    }
                })
                .flatMapCompletable(new Function<List<ApiGroupMembersResponse>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(List<ApiGroupMembersResponse> apiGroupMembersResponses) throws Exception {
                        // Builds rows the same way as getGroupMembers, but here the writes are
                        // returned as Completables and merged. The observer completes only after
                        // both the users and the member rows are stored, and an error from either
                        // reaches it.
                        long curUid = TokenManager.getUserId();
                        List<UserEntity> userEntities = new ArrayList<>();
                        List<GroupMemberEntity> groupMemberEntities = new ArrayList<>();
                        for (ApiGroupMembersResponse groupMembers : apiGroupMembersResponses) {
                            UserEntity userEntity = UserEntity.fromResponse(groupMembers);
                            GroupMemberEntity groupMemberEntity = GroupMemberEntity.GroupMemberEntityBuilder.aGroupMemberEntity()
                                    .withGid(request.getGroupId())
                                    .withGroupRole(GroupRole.getRoleEnum(groupMembers.getRole()))
                                    .withForbidSpeak(groupMembers.getForbidSpeak() == 1)
                                    .withUid(groupMembers.getUserId())
                                    .withForbidSpeakEnd(groupMembers.getForbidSpeakEnd())
                                    .withLevel(groupMembers.getLevel())
                                    .withLoginId(curUid)
                                    .build();
                            userEntities.add(userEntity);
                            groupMemberEntities.add(groupMemberEntity);
                        }

                        return UserDaoRxImpl.insertUsersRx(userEntities)
                                .mergeWith(GroupMemberDaoRxImpl.insertGroupMembersRx(groupMemberEntities));
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * Deletes each kicked member locally, one call per id, using the id list from the request
     * rather than anything in the server reply. An empty id array deletes nothing, and the
     * observer still gets its empty string.
     */
    public static void kickMemberFromGroup(ApiKickMemberRequest request, Observer<String> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
                .kickGroupMembers(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(listOptional -> {
                    for (long remoteId : request.getRemoteIds()) {
                        GroupMemberDaoImpl.deleteGroupMember(request.getGroupId(), remoteId);
                    }
                    return Observable.just("");

                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Stores two things from one profile reply: the group row through saveGroupProfile, and the
     * current user's relation to the group (role, mute, pin and pin time). Mute and pin count as
     * true only when the server sends 1. The two writes are merged, so completion waits for both.
     */
    public static void getGroupProfile(long gid, CompletableObserver observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
                .getGroupProfile(gid)
                .compose(ApiResponseTransformer.handle_result())
                .flatMapCompletable(new Function<Optional<ApiGroupProfileResponse>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(Optional<ApiGroupProfileResponse> apiGroupProfileResponseOptional) throws Exception {
                        ApiGroupProfileResponse groupProfileResponse = apiGroupProfileResponseOptional.get();

                        GroupRelationEntity groupRelationEntity = GroupRelationEntity.GroupRelationEntityBuilder.aGroupRelationEntity()
                                .withRole(groupProfileResponse.getRole())
                                .withLoginId(TokenManager.getUserId())
                                .withMute(groupProfileResponse.getMute() == 1)
                                .withTop(groupProfileResponse.getTop() == 1)
                                .withGid(groupProfileResponse.getGroupId())
                                .withTopTime(groupProfileResponse.getTopTime())
                                .build();

                        return saveGroupProfile(groupProfileResponse)
                                .mergeWith(GroupRelationDaoImpl.insertGroupRelationRx(groupRelationEntity)
                                );
                    }
                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Uses the same compress-and-upload steps as changeMineAvatar, also sent with folder value
     * "Head", then updates the group profile with the uploaded path as the avatar. A missing
     * source file makes the method return without subscribing, so the observer gets no callback.
     */
    public static void changeGroupAvatar(File file, long gid, CompletableObserver observer) {
        if (!file.exists()) {
            return;
        }

        Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {


                        File compressedFile = Luban.with(WindClient.getApp()).load(file).ignoreBy(400)
                                .setTargetDir(PathSource.getImageFiles().getPath())
                                .filter(path -> !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"))).get().get(0);
                        if (!compressedFile.exists()) {
                            emitter.onError(new Exception("文件压缩失败"));
                            return;
                        }


                        OkGo.<ApiResponse<String>>post(WindClient.getInstance().getUploadURI())
                                .tag(this)
                                .params("pathName", "Head")
                                .params("srcFile", compressedFile)
                                .execute(new ApiResponseCallback<String>() {
                                    @Override
                                    public void onStart(Request<ApiResponse<String>, ? extends Request> request) {
                                        super.onStart(request);
                                        Timber.i("开始订阅上传文件");
                                    }

                                    @Override
                                    public void onError(Response<ApiResponse<String>> response) {
                                        super.onError(response);
                                        Timber.i("上传文件失败");
                                        emitter.onError(response.getException());
                                    }

                                    @Override
                                    public void uploadProgress(Progress progress) {
                                        super.uploadProgress(progress);
                                        Timber.i((int) (progress.fraction * 100) + "%");
                                    }

                                    @Override
                                    public void onSuccess(Response<ApiResponse<String>> response) {
                                        super.onSuccess(response);
                                        // As in changeMineAvatar, the reply's data string is
                                        // emitted once as the new avatar path and followed by
                                        // completion.
                                        emitter.onNext(response.body().getData());
                                        emitter.onComplete();
                                    }
                                });
                    }
                }).observeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<ApiResponse<ApiGroupProfileResponse>>>() {
                    @Override
                    public ObservableSource<ApiResponse<ApiGroupProfileResponse>> apply(String avatar) throws Exception {
                        UserService service = WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class);
                        // The group's current name is read from the locally stored GroupExtra and
                        // sent with the new avatar, so the group must already be stored locally.
                        // Only the group id, name and avatar go into this request.
                        GroupExtra groupExtra = GroupDaoImpl.getGroupEntity(gid);
                        return service.updateGroupProfile(ApiGroupProfileUpdateRequest.ApiGroupProfileUpdateRequestBuilder.anApiGroupProfileUpdateRequest()
                                .withGroupId(gid)
                                .withName(groupExtra.getName())
                                .withAvatar(avatar)
                                .build()
                        );
                    }
                })
                .compose(ApiResponseTransformer.handle_result())
                .flatMapCompletable(new Function<Optional<ApiGroupProfileResponse>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(Optional<ApiGroupProfileResponse> apiGroupProfileResponseOptional) throws Exception {
                        // The reply is stored with the same field mapping saveGroupProfile uses,
                        // but only the group row is written. The user's relation to the group is
                        // left as it was.
                        ApiGroupProfileResponse groupProfileResponse = apiGroupProfileResponseOptional.get();
                        return GroupDaoImpl.insertGroupRx(GroupEntity.GroupEntityBuilder.aGroupEntity()
                                .withGid(groupProfileResponse.getGroupId())
                                .withAvatar(groupProfileResponse.getAvatar())
                                .withName(groupProfileResponse.getName())
                                .withAllowInviteFromNormalMember(groupProfileResponse
                                        .getAllowInviteFromNormalMember())
                                .withForbidSpeak(groupProfileResponse.getForbidSpeak())
                                .withAnnouncementTop(groupProfileResponse.getAnnouncementTop())
                                .withAnnouncement(groupProfileResponse.getAnnouncement())
                                .withCreateTime(groupProfileResponse.getCreateTime())
                                .withVersion(groupProfileResponse.getVersion())
                                .withForbidAddingFriends(groupProfileResponse.getForbidAddingFriends())
                                .withHideGroupMemberList(groupProfileResponse.getHideGroupMemberList())
                                .withHideGroupMemberListAll(groupProfileResponse.getHideGroupMemberListAll())
                                .withHideMemberNameWithNumber(groupProfileResponse.getHideMemberNameWithNumber())
                                .withAllowShowQRCode(groupProfileResponse.getAllowShowQRCode())
                                .withVerifyJoinRequest(groupProfileResponse.getVerifyJoinRequest())
                                .withRejectMemberQuit(groupProfileResponse.getRejectQuitGroup())
                                .build());
                    }
                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * getSet() chooses the role stored for that member in that group: true writes Admin and false
     * writes Member. The value comes from the request, not from the server reply.
     */
    public static void setupGroupAdmin(ApiSetupAdminRequest request, Observer<String> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
                .setupGroupAdmin(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(stringOptional -> {
                    GroupMemberDaoImpl.updateGroupMemberRole(request.getGroupId(), request.getRemoteId(), request.getSet() ? GroupRole.Admin : GroupRole.Member);
                    return Observable.just("");

                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * forbid == 1 marks the member as muted, and forbidTime is stored alongside it exactly as
     * given in the request. Both are written synchronously before the observer's empty string.
     */
    public static void setupGroupMemberForbid(ApiForbidSpeakRequest request, Observer<String> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
                .forbidSpeakMember(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(stringOptional -> {
                    GroupMemberDaoImpl.forbidGroupMember(request.getGroupId(), request.getRemoteId(), request.getForbid() == 1, request.getForbidTime());
                    return Observable.just("");

                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }


    /**
     * Writes both the full group row and the current user's relation from a single reply. The
     * group entity is built inline with the same fields saveGroupProfile copies. The relation row
     * takes role, mute, pin and pin time, with 1 meaning true.
     */
    public static void updateGroupProfile(ApiGroupProfileUpdateRequest request, CompletableObserver observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
                .updateGroupProfile(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMapCompletable(new Function<Optional<ApiGroupProfileResponse>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(Optional<ApiGroupProfileResponse> apiGroupProfileResponseOptional) throws Exception {
                        ApiGroupProfileResponse groupProfileResponse = apiGroupProfileResponseOptional.get();
                        GroupEntity groupEntity = GroupEntity.GroupEntityBuilder.aGroupEntity()
                                .withGid(groupProfileResponse.getGroupId())
                                .withAvatar(groupProfileResponse.getAvatar())
                                .withName(groupProfileResponse.getName())
                                .withAllowInviteFromNormalMember(groupProfileResponse
                                        .getAllowInviteFromNormalMember())
                                .withForbidSpeak(groupProfileResponse.getForbidSpeak())
                                .withAnnouncementTop(groupProfileResponse.getAnnouncementTop())
                                .withAnnouncement(groupProfileResponse.getAnnouncement())
                                .withCreateTime(groupProfileResponse.getCreateTime())
                                .withVersion(groupProfileResponse.getVersion())
                                .withForbidAddingFriends(groupProfileResponse.getForbidAddingFriends())
                                .withHideGroupMemberList(groupProfileResponse.getHideGroupMemberList())
                                .withHideGroupMemberListAll(groupProfileResponse.getHideGroupMemberListAll())
                                .withHideMemberNameWithNumber(groupProfileResponse.getHideMemberNameWithNumber())
                                .withAllowShowQRCode(groupProfileResponse.getAllowShowQRCode())
                                .withVerifyJoinRequest(groupProfileResponse.getVerifyJoinRequest())
                                .withRejectMemberQuit(groupProfileResponse.getRejectQuitGroup())
                                .build();

                        GroupRelationEntity groupRelationEntity = GroupRelationEntity.GroupRelationEntityBuilder.aGroupRelationEntity()
                                .withRole(groupProfileResponse.getRole())
                                .withLoginId(TokenManager.getUserId())
                                .withMute(groupProfileResponse.getMute() == 1)
                                .withTop(groupProfileResponse.getTop() == 1)
                                .withGid(groupProfileResponse.getGroupId())
                                .withTopTime(groupProfileResponse.getTopTime())
                                .build();

                        // The two inserts are merged, so the observer completes once both are done
                        // and fails if either write fails.
                        return GroupRelationDaoImpl.insertGroupRelationRx(groupRelationEntity)
                                .mergeWith(GroupDaoImpl.insertGroupRx(groupEntity));
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Sets the relation's mute flag to change == 1 once the request returns. The DAO already
     * returns a Completable, so that write's completion or error is what the observer receives.
     */
    public static void updateGroupProfileMute(ApiGroupProfileMuteRequest request, CompletableObserver observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
                .updateGroupMute(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMapCompletable(new Function<Optional<String>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(Optional<String> stringOptional) throws Exception {
                        return GroupRelationDaoImpl.updateGroupProfileMute(request.getGroupId(), request.getChange() == 1);
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Pins or unpins the group in the relation table with change == 1. The write is synchronous
     * inside flatMap, followed by a single empty string to the observer.
     */
    public static void updateGroupProfileTop(ApiGroupProfileTopRequest request, Observer<String> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
                .updateGroupTop(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(new Function<Optional<String>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Optional<String> stringOptional) throws Exception {
                        GroupRelationDaoImpl.updateGroupProfileTop(request.getGroupId(), request.getChange() == 1);
                        return Observable.just("");
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * The create reply carries both a group profile and the creator's relationship to the group.
     * The profile is stored through saveGroupProfile, while role, mute, pin and group id for the
     * relation row come from the relationship part. The two writes are merged.
     */
    public static void createGroup(ApiGroupCreateRequest request, CompletableObserver observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(GroupService.class)
                .createGroup(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMapCompletable(new Function<Optional<ApiGroupResponse>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(Optional<ApiGroupResponse> apiGroupResponseOptional) throws Exception {
                        ApiGroupResponse groupResponse = apiGroupResponseOptional.get();
                        ApiGroupProfileResponse apiGroupProfileResponse = groupResponse.getGroupProfileResponse();
                        GroupRelationEntity groupRelationEntity = GroupRelationEntity.GroupRelationEntityBuilder.aGroupRelationEntity()
                                .withRole(groupResponse.getGroupRelationShipResponse().getRole())
                                .withLoginId(TokenManager.getUserId())
                                .withMute(groupResponse.getGroupRelationShipResponse().getMute() == 1)
                                .withTop(groupResponse.getGroupRelationShipResponse().getTop() == 1)
                                .withTopTime(groupResponse.getGroupRelationShipResponse().getTop())
                                .withGid(groupResponse.getGroupRelationShipResponse().getGroupId())
                                .withTopTime(groupResponse.getGroupRelationShipResponse().getTopTime())
                                .build();
                        return saveGroupProfile(apiGroupProfileResponse)
                                .mergeWith(GroupRelationDaoImpl.insertGroupRelationRx(groupRelationEntity)
                                );
                    }
                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

    /**
     * Refreshes the complete list of groups for the current account. handleResult, unlike
     * handle_result, hands over the list itself rather than an Optional. Each entry yields a group
     * row and a relation row; the relation's group id comes from the profile part, not the
     * relationship part.
     */
    public static void getGroups(CompletableObserver observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(GroupService.class)
                .getGroups()
                .compose(ApiResponseTransformer.handleResult())
                .flatMapCompletable(new Function<List<ApiGroupResponse>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(List<ApiGroupResponse> apiGroupResponses) throws Exception {
                        List<GroupEntity> groupEntities = new ArrayList<>();
                        List<GroupRelationEntity> groupRelationEntities = new ArrayList<>();
                        // remoteIds collects the profile's group id from each entry in response
                        // order. For example, a reply with groups 5 and 9 gives {5, 9}, and an
                        // empty reply gives an empty array. The array is handed to
                        // deleteGroupRelationNotInRx together with the inserts.
                        long[] remoteIds = new long[apiGroupResponses.size()];
                        for (int i = 0; i < apiGroupResponses.size(); i++) {
                            ApiGroupResponse groupResponse = apiGroupResponses.get(i);
                            ApiGroupProfileResponse groupProfileResponse = groupResponse.getGroupProfileResponse();
                            remoteIds[i] = groupProfileResponse.getGroupId();
                            GroupEntity groupEntity = GroupEntity.GroupEntityBuilder.aGroupEntity()
                                    .withGid(groupProfileResponse.getGroupId())
                                    .withAvatar(groupProfileResponse.getAvatar())
                                    .withName(groupProfileResponse.getName())
                                    .withAllowInviteFromNormalMember(groupProfileResponse
                                            .getAllowInviteFromNormalMember())
                                    .withForbidSpeak(groupProfileResponse.getForbidSpeak())
                                    .withAnnouncementTop(groupProfileResponse.getAnnouncementTop())
                                    .withAnnouncement(groupProfileResponse.getAnnouncement())
                                    .withCreateTime(groupProfileResponse.getCreateTime())
                                    .withVersion(groupProfileResponse.getVersion())
                                    .withForbidAddingFriends(groupProfileResponse.getForbidAddingFriends())
                                    .withHideGroupMemberList(groupProfileResponse.getHideGroupMemberList())
                                    .withHideGroupMemberListAll(groupProfileResponse.getHideGroupMemberListAll())
                                    .withHideMemberNameWithNumber(groupProfileResponse.getHideMemberNameWithNumber())
                                    .withAllowShowQRCode(groupProfileResponse.getAllowShowQRCode())
                                    .withVerifyJoinRequest(groupProfileResponse.getVerifyJoinRequest())
                                    .withRejectMemberQuit(groupProfileResponse.getRejectQuitGroup())
                                    .build();
                            GroupRelationEntity groupRelationEntity = GroupRelationEntity.GroupRelationEntityBuilder.aGroupRelationEntity()
                                    .withRole(groupResponse.getGroupRelationShipResponse().getRole())
                                    .withLoginId(TokenManager.getUserId())
                                    .withMute(groupResponse.getGroupRelationShipResponse().getMute() == 1)
                                    .withTop(groupResponse.getGroupRelationShipResponse().getTop() == 1)
                                    .withTopTime(groupResponse.getGroupRelationShipResponse().getTop())
                                    .withGid(groupResponse.getGroupProfileResponse().getGroupId())
                                    .withTopTime(groupResponse.getGroupRelationShipResponse().getTopTime())
                                    .build();
                            groupRelationEntities.add(groupRelationEntity);
                            groupEntities.add(groupEntity);
                        }
                        // The three Completables are merged into one. The observer completes only
                        // when all three have completed, and the first error among them ends the
                        // chain.
                        return GroupRelationDaoImpl.deleteGroupRelationNotInRx(remoteIds)
                                .mergeWith(GroupDaoImpl.insertGroupsRx(groupEntities))
                                .mergeWith(GroupRelationDaoImpl.insertGroupRelationsRx(groupRelationEntities));
                    }
                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Here handleResult yields the updated profile directly, with no Optional to unwrap, and the
     * whole profile is stored, not just the announcement.
     */
    public static void updateGroupAnnouncement(ApiGroupAnnouncementUpdateRequest request, Observer<String> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(GroupService.class)
                .updateGroupAnnouncement(request)
                .compose(ApiResponseTransformer.handleResult())
                .flatMap(new Function<ApiGroupProfileResponse, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(ApiGroupProfileResponse apiGroupProfileResponse) throws Exception {
                        // blockingAwait holds this thread until the group row is written and
                        // rethrows a write error into the chain. The empty string is therefore
                        // emitted only after the row is stored.
                        saveGroupProfile(apiGroupProfileResponse).blockingAwait();
                        return Observable.just("");
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Stores the whole returned profile through saveGroupProfile. It blocks on the write, as
     * updateGroupAnnouncement does, so the observer is signalled only after the row is saved.
     */
    public static void updateGroupManagerForbidSpeck(ApiGroupForbidSpeckRequest request, Observer<String> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(GroupService.class)
                .updateGroupManagerForbidSpeck(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(apiGroupProfileResponseOptional -> {
                    saveGroupProfile(apiGroupProfileResponseOptional.get()).blockingAwait();
                    return Observable.just("");
                }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

    /**
     * The server returns a profile, but that reply is ignored. Only the forbid-adding-friends flag
     * is written locally, taken from the request as change == 1.
     */
    public static void updateForbidAddingFriends(GroupSwitchRequest request, Observer<String> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(GroupService.class)
                .updateForbidAddingFriends(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(new Function<Optional<ApiGroupProfileResponse>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Optional<ApiGroupProfileResponse> apiGroupProfileResponseOptional) throws Exception {
                        GroupDaoImpl.updateForbidAddingFriends(request.getGroupId(), request.getChange() == 1);
                        return Observable.just("");
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Only the hide-member-list flag is written locally, taken from the request as change == 1,
     * and the returned profile is ignored. The write is synchronous before the empty-string
     * signal.
     */
    public static void updateGroupManagerShowMemberList(ApiGroupShowMemberListRequest request, Observer<String> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(GroupService.class)
                .updateGroupManagerShowMemberList(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(new Function<Optional<ApiGroupProfileResponse>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Optional<ApiGroupProfileResponse> apiGroupProfileResponseOptional) throws Exception {
                        GroupDaoImpl.updateGroupHideMembers(request.getGroupId(), request.getChange() == 1);
                        return Observable.just("");
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Writes the second hide-member-list flag with updateGroupHideMembersAll, using change == 1
     * from the request, while the returned profile is ignored. Apart from the endpoint and DAO
     * call, this mirrors updateGroupManagerShowMemberList.
     */
    public static void updateGroupManagerShowMemberListAll(ApiGroupShowMemberListRequest request, Observer<String> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(GroupService.class)
                .updateGroupManagerShowMemberListAll(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(new Function<Optional<ApiGroupProfileResponse>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Optional<ApiGroupProfileResponse> apiGroupProfileResponseOptional) throws Exception {
                        GroupDaoImpl.updateGroupHideMembersAll(request.getGroupId(), request.getChange() == 1);
                        return Observable.just("");
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * Maps every group field of a profile reply into a GroupEntity and returns the insert as a
     * Completable. Callers either merge it into their chain or block on it with blockingAwait. The
     * server's rejectQuitGroup value is stored as rejectMemberQuit. The user's relation fields
     * (role, mute, pin) are not part of this row.
     */
    private static Completable saveGroupProfile(ApiGroupProfileResponse apiGroupProfileResponse) {
        return GroupDaoImpl.insertGroupRx(GroupEntity.GroupEntityBuilder.aGroupEntity()
                .withGid(apiGroupProfileResponse.getGroupId())
                .withAvatar(apiGroupProfileResponse.getAvatar())
                .withName(apiGroupProfileResponse.getName())
                .withAllowInviteFromNormalMember(apiGroupProfileResponse
                        .getAllowInviteFromNormalMember())
                .withForbidSpeak(apiGroupProfileResponse.getForbidSpeak())
                .withAnnouncementTop(apiGroupProfileResponse.getAnnouncementTop())
                .withAnnouncement(apiGroupProfileResponse.getAnnouncement())
                .withCreateTime(apiGroupProfileResponse.getCreateTime())
                .withVersion(apiGroupProfileResponse.getVersion())
                .withForbidAddingFriends(apiGroupProfileResponse.getForbidAddingFriends())
                .withHideGroupMemberList(apiGroupProfileResponse.getHideGroupMemberList())
                .withHideGroupMemberListAll(apiGroupProfileResponse.getHideGroupMemberListAll())
                .withHideMemberNameWithNumber(apiGroupProfileResponse.getHideMemberNameWithNumber())
                .withAllowShowQRCode(apiGroupProfileResponse.getAllowShowQRCode())
                .withVerifyJoinRequest(apiGroupProfileResponse.getVerifyJoinRequest())
                .withRejectMemberQuit(apiGroupProfileResponse.getRejectQuitGroup())
                .build());
    }

    /**
     * Stores the allow-invite flag from the request as change == 1 once the server call returns.
     * The reply string is not used.
     */
    public static void updateGroupManagerInviteFriend(ApiGroupInviteFriendRequest request, Observer<String> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(GroupService.class)
                .updateGroupManagerInviteFriend(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(new Function<Optional<String>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Optional<String> stringOptional) throws Exception {
                        GroupDaoImpl.updateGroupAllowInviteFriend(request.getGroupId(), request.getChange() == 1);
                        return Observable.just("");
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Stores the hide-member-number flag from the request as change == 1 after the call returns,
     * then signals the observer with one empty string.
     */
    public static void updateGroupManagerShowNumberName(ApiGroupShowNumberNameRequest request, Observer<String> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(GroupService.class)
                .updateGroupManagerShowNumberName(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(new Function<Optional<String>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Optional<String> stringOptional) throws Exception {
                        GroupDaoImpl.updateGroupHideGroupMemberNumber(request.getGroupId(), request.getChange() == 1);
                        return Observable.just("");
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Stores the show-QR-code flag from the request as change == 1 after the call returns. The
     * local write is synchronous and precedes the observer's signal.
     */
    public static void updateGroupShowQrCode(ApiGroupShowQRCodeRequest request, Observer<String> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(GroupService.class)
                .updateGroupManagerShowQRCode(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(new Function<Optional<String>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Optional<String> stringOptional) throws Exception {
                        GroupDaoImpl.updateGroupShowQRCode(request.getGroupId(), request.getChange() == 1);
                        return Observable.just("");
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * Returns the DAO's Completable directly, so the observer completes when the join-rule flag
     * (change == 1) has been written and fails if that write fails.
     */
    public static void updateGroupJoinRule(ApiGroupJoinRuleRequest request, CompletableObserver observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(GroupService.class)
                .updateGroupManagerJoinRule(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMapCompletable(new Function<Optional<String>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(Optional<String> stringOptional) throws Exception {

                        return GroupDaoImpl.updateGroupJoinRule(request.getGroupId(), request.getChange() == 1);
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * The request's change == 1 is written through updateGroupRejectMemberJoin, and that
     * Completable's outcome is what the observer receives.
     */
    public static void updateGroupRejectMemberQuit(ApiGroupRejectMemberQuitRequest request, CompletableObserver observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(GroupService.class)
                .updateGroupRejectMemberQuit(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMapCompletable(new Function<Optional<String>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(Optional<String> stringOptional) throws Exception {
                        return GroupDaoImpl.updateGroupRejectMemberJoin(request.getGroupId(), request.getChange() == 1);
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * Creates a tag on the server, maps the reply's id and name into a FriendGroupEntity for the
     * logged-in account, then inserts it. The result is the same as createFriendGroupRx, which
     * does the mapping and insert in one step.
     */
    public static void createFriendGroup(ApiFriendGroupCreateRequest request, CompletableObserver observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
                .createFriendGroup(request)
                .compose(ApiResponseTransformer.handle_result())
                .map(new Function<Optional<ApiFriendGroupResponse>, FriendGroupEntity>() {
                    @Override
                    public FriendGroupEntity apply(Optional<ApiFriendGroupResponse> apiFriendGroupResponseOptional) throws Exception {
                        ApiFriendGroupResponse friendGroupResponse = apiFriendGroupResponseOptional.get();
                        return FriendGroupEntity.FriendGroupEntityBuilder.aFriendGroupEntity()
                                .withLoginId(TokenManager.getUserId())
                                .withName(friendGroupResponse.getName())
                                .withNid(friendGroupResponse.getId())
                                .build();
                    }
                }).flatMapCompletable(new Function<FriendGroupEntity, CompletableSource>() {
                    @Override
                    public CompletableSource apply(FriendGroupEntity friendGroupEntity) throws Exception {
                        return UserDaoImpl.insertFriendGroupRx(friendGroupEntity);
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Replaces the local tag list with the server's. Each entry becomes a FriendGroupEntity tagged
     * with the logged-in id, and the same list is given both to insertAllFriendGroupsRx and to
     * deleteFriendGroupsNotInRx. An empty reply hands both an empty list, and the merged
     * Completable completes only when both are done.
     */
    public static void getFriendGroupList(CompletableObserver observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
                .getFriendTags()
                .compose(ApiResponseTransformer.handleResult())
                .map(new Function<List<ApiFriendGroupResponse>, List<FriendGroupEntity>>() {
                    @Override
                    public List<FriendGroupEntity> apply(List<ApiFriendGroupResponse> apiFriendGroupResponses) throws Exception {
                        List<FriendGroupEntity> friendGroupEntities = new ArrayList<>();
                        for (ApiFriendGroupResponse friendGroupResponse : apiFriendGroupResponses) {
                            FriendGroupEntity entity = FriendGroupEntity.FriendGroupEntityBuilder.aFriendGroupEntity()
                                    .withName(friendGroupResponse.getName())
                                    .withLoginId(TokenManager.getUserId())
                                    .withNid(friendGroupResponse.getId())
                                    .build();
                            friendGroupEntities.add(entity);
                        }
                        return friendGroupEntities;
                    }
                }).flatMapCompletable(new Function<List<FriendGroupEntity>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(List<FriendGroupEntity> friendGroupEntities) throws Exception {
                        return UserDaoImpl.insertAllFriendGroupsRx(friendGroupEntities).mergeWith(UserDaoImpl.deleteFriendGroupsNotInRx(friendGroupEntities));
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Deletes the tag locally with a synchronous call after the server delete returns. If the
     * request ends in an error, the local tag is kept and the observer receives that error.
     */
    public static void deleteFriendGroup(long friendGroupId, Observer<String> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
                .deleteUserFriendGroup(friendGroupId)
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(stringOptional -> {
                    UserDaoImpl.deleteFriendGroup(friendGroupId);
                    return Observable.just("");
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Moves the friend to the requested tag locally, then reads the friend back and emits that
     * record so the caller can refresh from it. Observable.just rejects null, so if getFriend
     * finds nothing the observer receives onError instead of a value.
     */
    public static void updateFriendToGroup(ApiFriendGroupUpdateRequest request, Observer<FriendExtra> friendExtraObserver) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
                .updateFriendGroup(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(new Function<Optional<String>, ObservableSource<FriendExtra>>() {
                    @Override
                    public ObservableSource<FriendExtra> apply(Optional<String> stringOptional) throws Exception {
                        UserDaoImpl.updateFriendGroup(request.getFriendUserId(), request.getFriendTagId());
                        return Observable.just(UserDaoImpl.getFriend(request.getFriendUserId()));
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(friendExtraObserver);
    }

    /**
     * Sends the tag change and the alias change as two requests and zips their raw ApiResponse
     * objects. Because neither goes through the transformer, success is decided here by comparing
     * each code with CODE_SUCCESS. A transport error on either request skips the zipper, so
     * nothing is written locally.
     */
    public static void updateUserAliasAndGroup(long uid, long friendGroupId, String alias, Observer<Boolean> booleanObserver) {
        UserService service = WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class);
        Observable<ApiResponse<String>> updateFriendGroupResult = service.updateFriendGroup(
                ApiFriendGroupUpdateRequest.ApiFriendGroupUpdateRequestBuilder.anApiFriendGroupUpdateRequest()
                        .withFriendUserId(uid)
                        .withFriendTagId(friendGroupId)
                        .build()
        );

        Observable<ApiResponse<String>> updateUserAliasResult = service.updateFriendAlias(
            ApiUserUpdateFriendAliasRequest.ApiUserUpdateFriendAliasRequestBuilder.anApiUserUpdateFriendAliasRequest()
                .withFriendUserId(uid)
                .withAlias(alias)
                .build()
        );

        Observable.zip(updateFriendGroupResult, updateUserAliasResult, new BiFunction<ApiResponse<String>, ApiResponse<String>, Boolean>() {
            @Override
            public Boolean apply(ApiResponse<String> groupUpdate, ApiResponse<String> aliasUpdate) throws Exception {
                // Each half is applied on its own success. For example, if the tag update succeeds
                // and the alias update fails, the tag is stored, the alias is not, and the
                // observer gets false. The observer gets true only when both codes are
                // CODE_SUCCESS.
                if (groupUpdate.getCode() == ApiResponseTransformer.CODE_SUCCESS) {
                    UserDaoImpl.updateFriendGroup(uid, friendGroupId);
                }
                if (aliasUpdate.getCode() == ApiResponseTransformer.CODE_SUCCESS) {
                    UserDaoImpl.updateUserAlias(uid, alias);
                    // "friend_update" is posted with the uid only when the alias was stored. A
                    // tag-only success posts no event.
                    LiveEventBus.get("friend_update", Long.class).post(uid);
                }
                if (groupUpdate.getCode() == ApiResponseTransformer.CODE_SUCCESS && aliasUpdate.getCode() == ApiResponseTransformer.CODE_SUCCESS) {
                    return true;
                }
                return false;
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(booleanObserver);
    }

    /**
     * Pass-through call: the transformed Optional goes straight to the observer and nothing is
     * written locally. Removing or updating the message locally is left to the caller.
     */
    public static void withdrawGroupMessage(ApiGroupMessageWithDrawRequest request, Observer<Optional<String>> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(MessageService.class)
            .withdrawGroupMessage(request)
            .compose(ApiResponseTransformer.handle_result())
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);
    }

    /**
     * Pass-through like withdrawGroupMessage, but for a message in a one-to-one chat. The observer
     * receives the transformed Optional on the main thread.
     */
    public static void withdrawUserMessage(ApiUserMessageWithdrawRequest request, Observer<Optional<String>> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(MessageService.class)
                .withdrawUserMessage(request)
                .compose(ApiResponseTransformer.handle_result())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Pass-through for withdrawEachotherMessage. The Optional from the transformer is handed over
     * unchanged and the local database is not touched.
     */
    public static void withdrawEachotherMessage(ApiWithdrawEachMessageRequest request, Observer<Optional<String>> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(MessageService.class)
                .withdrawEachotherMessage(request)
                .compose(ApiResponseTransformer.handle_result())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Saves one CustomEmotionEntity built from the server's reply (path, size, original value and
     * id). The id stored is the one the server returns, so later deletes through
     * deleteCustomEmotion send that same id.
     */
    public static void collectCustomEmotion(ApiCollectCustomEmotionRequest request, CompletableObserver observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(MessageService.class)
                .collectCustomEmotion(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMapCompletable(new Function<Optional<ApiCollectCustomEmotionResponse>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(Optional<ApiCollectCustomEmotionResponse> emotionResponseOptional) throws Exception {
                        ApiCollectCustomEmotionResponse emotionResponse = emotionResponseOptional.get();
                        return CustomEmotionDaoImpl.saveCustomEmotion(CustomEmotionEntity.CustomEmotionEntityBuilder.aCustomEmotionEntity()
                                .withImagePath(emotionResponse.getImagePath())
                                .withHeight(emotionResponse.getHeight())
                                .withOriginal(emotionResponse.getOriginal())
                                .withWidth(emotionResponse.getWidth())
                                .withCustomEmotionId(emotionResponse.getId())
                                .build());
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Asks for the collection with the arguments 0 and 10000 in a single call, then stores every
     * entry of the returned content in one saveCustomEmotions call. Entries beyond what this one
     * reply contains are not fetched, and an empty content list passes an empty list to the save.
     */
    public static void getCollectCustomEmotion(CompletableObserver observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(MessageService.class)
                .getCustomEmotion(0, 10000)
                .compose(ApiResponseTransformer.handle_result())
                .flatMapCompletable(new Function<Optional<ApiGetCollectionResponse>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(Optional<ApiGetCollectionResponse> response) throws Exception {
                        ApiGetCollectionResponse collectionResponse = response.get();
                        List<CustomEmotionEntity> customEmotionEntities = new ArrayList<>();
                        for (ApiGetCollectionResponse.ContentBean contentBean : collectionResponse.getContent()) {
                            CustomEmotionEntity entity = CustomEmotionEntity.CustomEmotionEntityBuilder.aCustomEmotionEntity()
                                    .withImagePath(contentBean.getImagePath())
                                    .withHeight(contentBean.getHeight())
                                    .withOriginal(contentBean.getOriginal())
                                    .withWidth(contentBean.getWidth())
                                    .withCustomEmotionId(contentBean.getId())
                                    .build();
                            customEmotionEntities.add(entity);
                        }
                        return CustomEmotionDaoImpl.saveCustomEmotions(customEmotionEntities);
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * Pass-through: the push authorization request's transformed result is handed to the observer,
     * with nothing stored locally.
     */
    public static void apiPushAuth(ApiPushAuthRequest request, Observer<Optional<String>> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(PushService.class)
                .apiPushAuth(request)
                .compose(ApiResponseTransformer.handle_result())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Pass-through for the group-message reminder request. The observer gets the transformed
     * Optional and nothing is written locally.
     */
    public static void remindGroupMessage(ApiRemindGroupMessageRequest request, Observer<Optional<String>> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(MessageService.class)
                .remindGroupMessage(request)
                .compose(ApiResponseTransformer.handle_result())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Hands the discover-page list to the observer still wrapped in Optional. Nothing is cached
     * locally.
     */
    public static void getDiscoverWebs(Observer<Optional<List<ApiDiscoverWebResponse>>> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(PlusService.class)
                .getDiscoverWebs()
                .compose(ApiResponseTransformer.handle_result())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * Fetches the V2 discover data and retries without limit on failure. The observer receives the
     * unwrapped response, or just completion when the body is null.
     */
    public static void getDiscoverWebsV2(Observer<ApiDiscoverV2Response> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(PlusService.class)
                .getDiscoverWebsV2()
                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
                        // Each error from the request is turned into a 2000 ms timer, and the
                        // timer's tick resubscribes. For example, two failures followed by a
                        // success resend at about 2 s and about 4 s after the first attempt. The
                        // retry sits before handle_result, so only errors from the request itself
                        // are retried, while errors raised by the transformer reach the observer.
                        return throwableObservable.flatMap(throwable -> Observable.timer(2000, TimeUnit.MILLISECONDS));
                    }
                })
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(new Function<Optional<ApiDiscoverV2Response>, ObservableSource<ApiDiscoverV2Response>>() {
                    @Override
                    public ObservableSource<ApiDiscoverV2Response> apply(Optional<ApiDiscoverV2Response> apiDiscoverV2ResponseOptional) throws Exception {
                        // A null body becomes Observable.empty, so the observer gets onComplete
                        // without any onNext. Callers must treat completion without a value as "no
                        // data".
                        ApiDiscoverV2Response response = apiDiscoverV2ResponseOptional.getIncludeNull();
                        if (response != null) {
                            return Observable.just(response);
                        }
                        return Observable.empty();
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Pass-through for the join-by-QR-code request. The observer receives the Optional join
     * response, and no group rows are stored here.
     */
    public static void joinGroupByScanQRCode(ApiGroupJoinByScanQRCodeRequest request, Observer<Optional<ApiGroupQRCodeJoinResponse>> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(GroupService.class)
                .joinGroupByScanQRCode(request)
                .compose(ApiResponseTransformer.handle_result())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Sends the stored emotion's server id to the delete endpoint, then deletes the same entity
     * object locally. The local delete's Completable is the observer's result.
     */
    public static void deleteCustomEmotion(CustomEmotionEntity entity, CompletableObserver observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(MessageService.class)
                .deleteCustomEmotion(entity.getCustomEmotionId())
                .compose(ApiResponseTransformer.handle_result())
                .flatMapCompletable(new Function<Optional<String>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(Optional<String> stringOptional) throws Exception {
                        return CustomEmotionDaoImpl.deleteCustomEmotion(entity);
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * After ownership passes to another member, the current user's role in the group is set to
     * Member and the chosen member's role to Owner. Both writes are synchronous and in that order,
     * before the empty-string signal.
     */
    public static void translateGroupOwner(ApiGroupTranslateRequest request, Observer<String> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(GroupService.class)
                .translateGroupOwner(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(new Function<Optional<String>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Optional<String> stringOptional) throws Exception {
                        GroupMemberDaoImpl.updateGroupMineRole(request.getGroupId(), GroupRole.Member);
                        GroupMemberDaoImpl.updateGroupMemberRole(request.getGroupId(), request.getRemoteId(), GroupRole.Owner);
                        return Observable.just("");
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Pass-through for the update check. The Optional reply goes to the observer and nothing is
     * stored.
     */
    public static void checkUpdate(Observer<Optional<ApiUpdateResponse>> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(PlusService.class)
                .checkUpdate()
                .compose(ApiResponseTransformer.handle_result())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Pass-through for the site post request, returning the Optional reply on the main thread.
     */
    public static void getSitePost(Observer<Optional<ApiSitePostResponse>> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(PlusService.class)
                .getSitePost()
                .compose(ApiResponseTransformer.handle_result())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Same as getSitePost but calls the V2 endpoint and returns the V2 response type.
     */
    public static void getSitePostV2(Observer<Optional<ApiSitePostResponseV2>> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(PlusService.class)
                .getSitePostV2()
                .compose(ApiResponseTransformer.handle_result())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Polls whether a user is online. The observer receives one Optional per round and never gets
     * onComplete, so it must dispose its subscription to stop the polling. An error ends the
     * polling with onError.
     */
    public static void checkUserOnline(long userId, Observer<Optional<ApiCheckUserOnlineResponse>> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
            .checkUserOnline(userId)
            .repeatWhen(new Function<Observable<Object>, ObservableSource<?>>() {
                @Override
                public ObservableSource<?> apply(Observable<Object> objectObservable) throws Exception {
                    // Each time the request completes, a 60-second timer is started and its tick
                    // resubscribes. A call made at time 0 therefore repeats at about 60 s, 120 s
                    // and so on, each starting after the previous one completes.
                    return objectObservable.flatMap(o -> Observable.timer(60, TimeUnit.SECONDS));
                }
            })
            .compose(ApiResponseTransformer.handle_result())
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);
    }


    /**
     * Creates a tag on the server and inserts the resulting FriendGroupEntity (logged-in id, name
     * and server id) in one flatMapCompletable step. The observer completes after the insert.
     */
    public static void createFriendGroupRx(ApiFriendGroupCreateRequest request, CompletableObserver observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
                .createFriendGroup(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMapCompletable(apiFriendGroupResponseOptional -> {
                    ApiFriendGroupResponse friendGroupResponse = apiFriendGroupResponseOptional.get();
                    return UserDaoImpl.insertFriendGroupRx(FriendGroupEntity.FriendGroupEntityBuilder.aFriendGroupEntity()
                            .withLoginId(TokenManager.getUserId())
                            .withName(friendGroupResponse.getName())
                            .withNid(friendGroupResponse.getId())
                            .build());
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Stores the new tag name from the request once the rename call returns. The observer
     * completes when updateFriendGroupNameRx does.
     */
    public static void changeFriendGroupNameRx(ApiFriendGroupNameChangeRequest request, CompletableObserver observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
                .updateFriendGroupName(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMapCompletable(new Function<Optional<String>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(Optional<String> stringOptional) throws Exception {
                        return UserDaoImpl.updateFriendGroupNameRx(request.getFriendTagId(), request.getName());
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Deletes the tag on the server and then locally through deleteFriendGroupRx.
     * deleteFriendGroupWithUpdateFriendRx is merged at the outer level, so it is subscribed
     * alongside the request rather than after it returns. The observer completes only when both
     * parts have completed.
     */
    public static void deleteFriendGroupRx(long friendGroupId, CompletableObserver observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
                .deleteUserFriendGroup(friendGroupId)
                .compose(ApiResponseTransformer.handle_result())
                .flatMapCompletable(new Function<Optional<String>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(Optional<String> stringOptional) throws Exception {
                        return UserDaoImpl.deleteFriendGroupRx(friendGroupId);
                    }
                })
                .mergeWith(UserDaoImpl.deleteFriendGroupWithUpdateFriendRx(friendGroupId))
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Pass-through for the list of pending group join requests, wrapped in Optional. Nothing is
     * cached locally.
     */
    public static void getGroupMemberRequest(Observer<Optional<List<ApiGroupMemberRequestResponse>>> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(GroupService.class)
            .getGroupMemberRequest()
            .compose(ApiResponseTransformer.handle_result())
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);
    }

    /**
     * Pass-through for submitting a join request. Group rows are not stored here, so the stored
     * group list is unchanged by this call.
     */
    public static void joinGroupCommit(ApiGroupJoinRequest request, Observer<Optional<String>> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(GroupService.class)
            .joinGroupCommit(request)
            .compose(ApiResponseTransformer.handle_result())
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);
    }


    /**
     * Pass-through for approving a user's join request. Member rows are not refreshed here, so
     * calling getGroupMembers afterwards is how stored membership catches up.
     */
    public static void acceptUserJoin(ApiAcceptUserJoinRequest request, Observer<Optional<String>> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(GroupService.class)
            .acceptUserJoin(request)
            .compose(ApiResponseTransformer.handle_result())
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);
    }

    /**
     * Pass-through for confirming a login by QR code. The observer gets the transformed Optional
     * string.
     */
    public static void loginByQRCode(ApiLoginByQRCodeRequest request, Observer<Optional<String>> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(PlusService.class)
            .loginByQrCode(request)
            .compose(ApiResponseTransformer.handle_result())
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);
    }

    /**
     * Pass-through for the password change. The request object is sent as given and nothing is
     * stored locally.
     */
    public static void changePassword(ApiSafetyChangePasswordRequest request, Observer<Optional<String>> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
            .changePassword(request)
            .compose(ApiResponseTransformer.handle_result())
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);
    }

    /**
     * Pass-through returning the account's security question data wrapped in Optional.
     */
    public static void getSafetyQuestion(Observer<Optional<ApiSafetyQuestionResponse>> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
            .getSafetyQuestion()
            .compose(ApiResponseTransformer.handle_result())
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);
    }

    /**
     * Pass-through for saving the user's security questions. No local copy is kept.
     */
    public static void updateUserSafetyQuestion(UserSafetyQuestionRequest request, Observer<Optional<String>> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
            .updateUserSafetyQuestion(request)
            .compose(ApiResponseTransformer.handle_result())
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);
    }

    /**
     * Pass-through for checking security-question answers. The outcome reaches the observer as the
     * transformed Optional or as onError.
     */
    public static void verifySecretQuestion(ApiSecretProtectionVerifyRequest request, Observer<Optional<String>> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(UserService.class)
            .safetyVerify(request)
            .compose(ApiResponseTransformer.handle_result())
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);
    }
}
