/*
 * Retrofit declaration of the group HTTP endpoints. Each method returns an RxJava Observable of
 * ApiResponse, which sends its request on subscription; relative paths resolve against Retrofit's
 * base URL, and HostInterceptor may rewrite scheme, host and port. Bodies marked @Body are
 * serialised by whatever converter Retrofit is built with.
 */
package com.selmetix.imlib.connect.http.service;

import com.selmetix.imlib.api.request.ApiAcceptUserJoinRequest;
import com.selmetix.imlib.api.request.ApiGroupAnnouncementUpdateRequest;
import com.selmetix.imlib.api.request.ApiGroupCreateRequest;
import com.selmetix.imlib.api.request.ApiGroupForbidSpeckRequest;
import com.selmetix.imlib.api.request.ApiGroupInviteFriendRequest;
import com.selmetix.imlib.api.request.ApiGroupJoinByScanQRCodeRequest;
import com.selmetix.imlib.api.request.ApiGroupJoinRequest;
import com.selmetix.imlib.api.request.ApiGroupJoinRuleRequest;
import com.selmetix.imlib.api.request.ApiGroupRejectMemberQuitRequest;
import com.selmetix.imlib.api.request.ApiGroupShowMemberListRequest;
import com.selmetix.imlib.api.request.ApiGroupShowNumberNameRequest;
import com.selmetix.imlib.api.request.ApiGroupShowQRCodeRequest;
import com.selmetix.imlib.api.request.ApiGroupTranslateRequest;
import com.selmetix.imlib.api.request.GroupSwitchRequest;
import com.selmetix.imlib.api.response.ApiGroupMemberRequestResponse;
import com.selmetix.imlib.api.response.ApiGroupProfileResponse;
import com.selmetix.imlib.api.response.ApiGroupQRCodeJoinResponse;
import com.selmetix.imlib.api.response.ApiGroupResponse;
import com.selmetix.imlib.api.response.ApiResponse;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface GroupService {

    /**
     * Data is a single ApiGroupResponse, the same shape getGroups returns in a list.
     */
    @POST("api/group/create")
    Observable<ApiResponse<ApiGroupResponse>> createGroup(@Body ApiGroupCreateRequest request);

    /**
     * No parameters or body; any identification comes from headers such as the token that
     * TokenHeaderInterceptor adds.
     */
    @GET("api/group/list")
    Observable<ApiResponse<List<ApiGroupResponse>>> getGroups();

    /**
     * This and the next four endpoints return a full ApiGroupProfileResponse rather than a string.
     */
    @POST("api/group/announcement")
    Observable<ApiResponse<ApiGroupProfileResponse>> updateGroupAnnouncement(@Body ApiGroupAnnouncementUpdateRequest request);

    @POST("api/group/manager/forbid-speak")
    Observable<ApiResponse<ApiGroupProfileResponse>> updateGroupManagerForbidSpeck(@Body ApiGroupForbidSpeckRequest request);

    /**
     * Uses the generic GroupSwitchRequest of group id and int change, unlike the dedicated request
     * types elsewhere.
     */
    @POST("api/group/manager/forbid-adding-friends")
    Observable<ApiResponse<ApiGroupProfileResponse>> updateForbidAddingFriends(@Body GroupSwitchRequest request);

    @POST("api/group/manager/show-member-list")
    Observable<ApiResponse<ApiGroupProfileResponse>> updateGroupManagerShowMemberList(@Body ApiGroupShowMemberListRequest request);

    /**
     * Same request type as the previous endpoint; only the path differs.
     */
    @POST("api/group/manager/show-member-list-all")
    Observable<ApiResponse<ApiGroupProfileResponse>> updateGroupManagerShowMemberListAll(@Body ApiGroupShowMemberListRequest request);

    /**
     * This and the following setting endpoints through reject-member-quit return String data, so
     * the caller gets no profile back from them.
     */
    @POST("api/group/manager/invite-friend")
    Observable<ApiResponse<String>> updateGroupManagerInviteFriend(@Body ApiGroupInviteFriendRequest request);

    @POST("api/group/manager/show-number-name")
    Observable<ApiResponse<String>> updateGroupManagerShowNumberName(@Body ApiGroupShowNumberNameRequest request);

    @POST("api/group/manager/show-qrcode")
    Observable<ApiResponse<String>> updateGroupManagerShowQRCode(@Body ApiGroupShowQRCodeRequest request);

    @POST("api/group/manager/join-rule")
    Observable<ApiResponse<String>> updateGroupManagerJoinRule(@Body ApiGroupJoinRuleRequest request);

    @POST("api/group/manager/reject-member-quit")
    Observable<ApiResponse<String>> updateGroupRejectMemberQuit(@Body ApiGroupRejectMemberQuitRequest request);

    /**
     * Data carries the group's id, name, avatar and verifyJoinRequest value.
     */
    @POST("api/group/join/qrcode")
    Observable<ApiResponse<ApiGroupQRCodeJoinResponse>> joinGroupByScanQRCode(@Body ApiGroupJoinByScanQRCodeRequest request);

    @POST("api/group/translate")
    Observable<ApiResponse<String>> translateGroupOwner(@Body ApiGroupTranslateRequest request);

    /**
     * GET without a group id, returning join requests as a list of ApiGroupMemberRequestResponse,
     * each naming its own group id.
     */
    @GET("api/group/join/requests")
    Observable<ApiResponse<List<ApiGroupMemberRequestResponse>>> getGroupMemberRequest();

    /**
     * Posts to api/group/join; the QR-code route above is a separate path with its own request
     * type.
     */
    @POST("api/group/join")
    Observable<ApiResponse<String>> joinGroupCommit(@Body ApiGroupJoinRequest request);

    @POST("api/group/join/accept")
    Observable<ApiResponse<String>> acceptUserJoin(@Body ApiAcceptUserJoinRequest request);
}
