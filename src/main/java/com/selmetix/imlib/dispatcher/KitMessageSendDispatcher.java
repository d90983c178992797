/*
 * Sends a message as one RxJava chain run on the io scheduler: insert as sending, optionally
 * upload a file, call the endpoint, then record the outcome. Private and group sends share send()
 * and differ only in the endpoint function. The same MessageEntity instance is mutated throughout
 * (loginId, state, content after upload) and written again in finish, so a caller holding it sees
 * those changes. Upload progress and results also reach the caller's ApiFileUploadCallback.
 */
package com.selmetix.imlib.dispatcher;

import android.text.TextUtils;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.selmetix.imlib.WindClient;
import com.selmetix.imlib.api.request.ApiMessageSendRequest;
import com.selmetix.imlib.api.response.ApiResponse;
import com.selmetix.imlib.bean.event.MessageStateEvent;
import com.selmetix.imlib.connect.TokenManager;
import com.selmetix.imlib.connect.http.callback.ApiFileUploadCallback;
import com.selmetix.imlib.connect.http.callback.ApiResponseCallback;
import com.selmetix.imlib.connect.http.service.MessageService;
import com.selmetix.imlib.connect.http.transformer.ApiResponseTransformer;
import com.selmetix.imlib.db.dao.impl.MessageDaoImpl;
import com.selmetix.imlib.db.entity.MessageEntity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.BiFunction;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Collections;

/**
 * 单聊消息发送
 */
public class KitMessageSendDispatcher {

    /**
     * Private chats use MessageService::sendMessage as the endpoint.
     */
    public static void sendMessage(MessageEntity entity, ApiFileUploadCallback callback) {
        send(entity, callback, MessageService::sendMessage);
    }

    /**
     * Stores the message as sending, uploads its local file first when there is one, sends it
     * through the given endpoint, then stores the final state and posts "message_success".
     */
    static void send(MessageEntity entity, ApiFileUploadCallback callback,
                     BiFunction<MessageService, ApiMessageSendRequest, Observable<ApiResponse<String>>> endpoint) {
        // Because of subscribeOn below, the insert runs on io before any network step. The message
        // is therefore stored as sending even when the upload or send later fails.
        Observable.fromCallable(() -> {
                    // loginId is part of the table key, so it is set before the insert that
                    // creates the row.
                    entity.setLoginId(TokenManager.getUserId());
                    entity.setState(MessageEntity.STATE_SENDING);
                    MessageDaoImpl.insertMessage(entity);
                    return entity;
                })
                .flatMap(message -> {
                    String localPath = message.getLocalPath();
                    // A blank path, or a path whose file no longer exists, skips the upload, and
                    // the content is sent as it is.
                    if (TextUtils.isEmpty(localPath) || !new File(localPath).exists()) {
                        return Observable.just(message);
                    }
                    // The upload callbacks run on OkHttp's thread, so the send below is moved
                    // back onto io.
                    return upload(message, new File(localPath), callback).observeOn(Schedulers.io());
                })
                .flatMap(message -> {
                    // The request is built from the message after any upload, so its body carries
                    // the server path when a file was uploaded.
                    ApiMessageSendRequest request = new ApiMessageSendRequest();
                    request.setMessageId(message.getMessageId());
                    request.setToId(message.getRoomId());
                    request.setMessageType(message.getMessageType());
                    request.setBody(message.getContent());
                    MessageService service = WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(MessageService.class);
                    // The endpoint chooses the private or group send method on the same service
                    // and request.
                    return endpoint.apply(service, request);
                })
                .compose(ApiResponseTransformer.<String>handle_result())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> finish(entity, MessageEntity.STATE_SENT),
                        throwable -> finish(entity, MessageEntity.STATE_FAILED));
    }

    /**
     * The path returned by the server replaces the message content.
     */
    private static Observable<MessageEntity> upload(MessageEntity entity, File file, ApiFileUploadCallback callback) {
        // Wraps OkGo's callback upload in an Observable that emits the entity once on success, or
        // errors with the upload's exception.
        return Observable.create(new ObservableOnSubscribe<MessageEntity>() {
            @Override
            public void subscribe(ObservableEmitter<MessageEntity> emitter) throws Exception {
                // The file is posted as a multipart parameter "srcFile", with "pathName" set to
                // "Chat".
                OkGo.<ApiResponse<String>>post(WindClient.getInstance().getUploadURI())
                        .tag(this)
                        .params("pathName", "Chat")
                        .params("srcFile", file)
                        .execute(new ApiResponseCallback<String>() {
                            @Override
                            public void onError(Response<ApiResponse<String>> response) {
                                super.onError(response);
                                // The caller's callback hears of the error before the emitter
                                // does, so it is told before the message is marked failed.
                                callback.onError(response.getException());
                                emitter.onError(response.getException());
                            }

                            @Override
                            public void uploadProgress(Progress progress) {
                                super.uploadProgress(progress);
                                // fraction runs from 0 to 1 and is scaled and truncated to a whole
                                // percent; 0.257 gives 25.
                                callback.onProgress((int) (progress.fraction * 100));
                            }

                            @Override
                            public void onSuccess(Response<ApiResponse<String>> response) {
                                super.onSuccess(response);
                                String path = response.body().getData();
                                callback.onSuccess(path);
                                // content is replaced before onNext, so the following send step
                                // reads the server path.
                                entity.setContent(path);
                                emitter.onNext(entity);
                                emitter.onComplete();
                            }
                        });
            }
        });
    }

    /**
     * Runs on success and failure alike. The same "message_success" event is posted in both cases,
     * so listeners must read the stored state to tell them apart.
     */
    private static void finish(MessageEntity entity, int state) {
        entity.setState(state);
        MessageDaoImpl.updateMessage(entity);
        MessageStateEvent event = new MessageStateEvent();
        // The event carries a single-element id list holding this message's id.
        event.setMessageIds(Collections.singletonList(entity.getMessageId()));
        LiveEventBus.get("message_success", MessageStateEvent.class).post(event);
    }
}
