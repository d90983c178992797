/*
 * Declares the Retrofit HTTP endpoints for message traffic. These cover sending to a user or a
 * group, the three withdraw calls, group reminders, pulling pending messages with sync and
 * acknowledging them, and collecting, listing and deleting custom emotions. Each method returns an
 * RxJava Observable of ApiResponse, which ApiResponseTransformer can unwrap, turning a non-200
 * code into an error.
 */
package com.selmetix.imlib.connect.http.service;

import com.selmetix.imlib.api.request.ApiCollectCustomEmotionRequest;
import com.selmetix.imlib.api.request.ApiGroupMessageWithDrawRequest;
import com.selmetix.imlib.api.request.ApiMessageSendRequest;
import com.selmetix.imlib.api.request.ApiRemindGroupMessageRequest;
import com.selmetix.imlib.api.request.ApiUserMessageWithdrawRequest;
import com.selmetix.imlib.api.request.ApiWithdrawEachMessageRequest;
import com.selmetix.imlib.api.response.ApiAckResponse;
import com.selmetix.imlib.api.response.ApiCollectCustomEmotionResponse;
import com.selmetix.imlib.api.response.ApiGetCollectionResponse;
import com.selmetix.imlib.api.response.ApiResponse;
import com.selmetix.imlib.api.response.ApiSyncResponse;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MessageService {

    @POST("api/message/group/withdraw")
    Observable<ApiResponse<String>> withdrawGroupMessage(@Body ApiGroupMessageWithDrawRequest request);

    @POST("api/message/withdraw")
    Observable<ApiResponse<String>> withdrawUserMessage(@Body ApiUserMessageWithdrawRequest request);

    @POST("api/message/withdraw/each")
    Observable<ApiResponse<String>> withdrawEachotherMessage(@Body ApiWithdrawEachMessageRequest request);

    @POST("api/emotion/collect")
    Observable<ApiResponse<ApiCollectCustomEmotionResponse>> collectCustomEmotion(@Body ApiCollectCustomEmotionRequest request);

    /**
     * Paging travels as query parameters; for example, getCustomEmotion(2, 20) requests
     * api/emotion/list?page=2&size=20. No default is set here, so both values must be supplied.
     */
    @GET("api/emotion/list")
    Observable<ApiResponse<ApiGetCollectionResponse>> getCustomEmotion(@Query("page") int page, @Query("size") int size);

    @POST("api/message/group/remind")
    Observable<ApiResponse<String>> remindGroupMessage(@Body ApiRemindGroupMessageRequest request);

    /**
     * Though a POST, it sends no body: the emotion id goes only as the id query parameter.
     */
    @POST("api/emotion/delete")
    Observable<ApiResponse<String>> deleteCustomEmotion(@Query("id") long id);

    /**
     * Both send calls take the same ApiMessageSendRequest, so only the path decides whether the
     * message goes to a user or to a group.
     */
    @POST("api/message/send")
    Observable<ApiResponse<String>> sendMessage(@Body ApiMessageSendRequest request);

    @POST("api/message/group/send")
    Observable<ApiResponse<String>> sendGroupMessage(@Body ApiMessageSendRequest request);

    @GET("api/message/sync")
    Observable<ApiResponse<ApiSyncResponse>> syncMessage();

    /**
     * The list itself is the request body, a bare array of message ids with no wrapping object.
     */
    @POST("api/message/ack")
    Observable<ApiResponse<ApiAckResponse>> ackMessage(@Body List<Long> messageIds);
}
