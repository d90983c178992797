/*
 * Declares the Retrofit endpoints for users, friends, friend tags, groups and account safety.
 * Lookups are GETs keyed by a uid, gid or account query parameter. Changes are POSTs that either
 * send a request object as the body or, for single-id actions, pass only that id as a query
 * parameter. Examples of single-id actions are accepting or deleting a friend and quitting or
 * dismissing a group. Each call yields an RxJava Observable of ApiResponse whose data is a
 * profile, a list, a list of ids or a plain String.
 */
package com.selmetix.imlib.connect.http.service;

import com.selmetix.imlib.api.request.ApiAddFriendRequest;
import com.selmetix.imlib.api.request.ApiForbidSpeakRequest;
import com.selmetix.imlib.api.request.ApiFriendGroupCreateRequest;
import com.selmetix.imlib.api.request.ApiFriendGroupNameChangeRequest;
import com.selmetix.imlib.api.request.ApiFriendGroupUpdateRequest;
import com.selmetix.imlib.api.request.ApiFriendsRequest;
import com.selmetix.imlib.api.request.ApiGroupProfileMuteRequest;
import com.selmetix.imlib.api.request.ApiGroupProfileTopRequest;
import com.selmetix.imlib.api.request.ApiGroupProfileUpdateRequest;
import com.selmetix.imlib.api.request.ApiInviteFriendsRequest;
import com.selmetix.imlib.api.request.ApiKickMemberRequest;
import com.selmetix.imlib.api.request.ApiSafetyChangePasswordRequest;
import com.selmetix.imlib.api.request.ApiSecretProtectionVerifyRequest;
import com.selmetix.imlib.api.request.ApiSetupAdminRequest;
import com.selmetix.imlib.api.request.ApiUpdateMineProfileRequest;
import com.selmetix.imlib.api.request.ApiUserUpdateFriendAliasDescRequest;
import com.selmetix.imlib.api.request.ApiUserUpdateFriendAliasRequest;
import com.selmetix.imlib.api.request.ApiUserUpdateFriendTopRequest;
import com.selmetix.imlib.api.request.ApiUserUpdateMuteRequest;
import com.selmetix.imlib.api.request.UserSafetyQuestionRequest;
import com.selmetix.imlib.api.response.ApiCheckUserOnlineResponse;
import com.selmetix.imlib.api.response.ApiFriendGroupResponse;
import com.selmetix.imlib.api.response.ApiFriendsResponse;
import com.selmetix.imlib.api.response.ApiGetAddFriendsResponse;
import com.selmetix.imlib.api.response.ApiGroupMembersResponse;
import com.selmetix.imlib.api.response.ApiGroupProfileResponse;
import com.selmetix.imlib.api.response.ApiMineProfileResponse;
import com.selmetix.imlib.api.response.ApiResponse;
import com.selmetix.imlib.api.response.ApiSafetyQuestionResponse;
import com.selmetix.imlib.api.response.ApiUserProfileResponse;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserService {

    /**
     * Takes no id, unlike getUserProfile, and returns ApiMineProfileResponse, the same type
     * updateMineProfile replies with.
     */
    @GET("api/user/profile/mine")
    Observable<ApiResponse<ApiMineProfileResponse>> getUserProfileMine();

    @GET("api/user/profile")
    Observable<ApiResponse<ApiUserProfileResponse>> getUserProfile(@Query("uid") long uid);

    /**
     * Same reply type as getUserProfile, but the user is looked up by account string instead of
     * numeric uid.
     */
    @GET("api/user/profile/account")
    Observable<ApiResponse<ApiUserProfileResponse>> getUserProfileByAccount(@Query("account") String account);

    /**
     * A POST that only reads: its parameters travel in the ApiFriendsRequest body rather than in
     * the query string.
     */
    @POST("api/friend/list")
    Observable<ApiResponse<ApiFriendsResponse>> getFriends(@Body ApiFriendsRequest request);

    @POST("api/friend/add")
    Observable<ApiResponse<String>> addFriend(@Body ApiAddFriendRequest request);

    @GET("api/friend/add/list")
    Observable<ApiResponse<List<ApiGetAddFriendsResponse>>> getAddFriends();

    /**
     * Only the uid query parameter is sent, and the POST has no body. deleteFriend, dismissGroup,
     * quitGroup and deleteUserFriendGroup follow the same pattern.
     */
    @POST("api/friend/accept")
    Observable<ApiResponse<String>> acceptFriend(@Query("uid") long uid);

    @POST("api/friend/top")
    Observable<ApiResponse<String>> updateUserTop(@Body ApiUserUpdateFriendTopRequest request);

    @POST("api/friend/mute")
    Observable<ApiResponse<String>> updateUserMute(@Body ApiUserUpdateMuteRequest request);

    @POST("api/friend/delete")
    Observable<ApiResponse<String>> deleteFriend(@Query("uid") long uid);

    @POST("api/friend/alias")
    Observable<ApiResponse<String>> updateFriendAlias(@Body ApiUserUpdateFriendAliasRequest request);

    @POST("api/friend/alias/desc")
    Observable<ApiResponse<String>> updateFriendAliasDesc(@Body ApiUserUpdateFriendAliasDescRequest request);

    /**
     * Replies with the updated profile, so a caller can refresh local data without calling
     * getUserProfileMine again.
     */
    @POST("api/user/profile/mine/update")
    Observable<ApiResponse<ApiMineProfileResponse>> updateMineProfile(@Body ApiUpdateMineProfileRequest request);

    @GET("api/group/members")
    Observable<ApiResponse<List<ApiGroupMembersResponse>>> getGroupMembers(@Query("gid") long gid);

    @POST("api/group/dismiss")
    Observable<ApiResponse<String>> dismissGroup(@Query("gid") long gid);

    @POST("api/group/quit")
    Observable<ApiResponse<String>> quitGroup(@Query("gid") long gid);

    /**
     * The reply data is a list of Long ids rather than a String; kickGroupMembers replies the same
     * way.
     */
    @POST("api/group/invite")
    Observable<ApiResponse<List<Long>>> inviteFriend2Group(@Body ApiInviteFriendsRequest request);

    @POST("api/group/kick")
    Observable<ApiResponse<List<Long>>> kickGroupMembers(@Body ApiKickMemberRequest request);

    @GET("api/group/profile")
    Observable<ApiResponse<ApiGroupProfileResponse>> getGroupProfile(@Query("gid") long gid);

    /**
     * Replies with the full group profile after the change, the same type getGroupProfile reads.
     */
    @POST("api/group/profile/update")
    Observable<ApiResponse<ApiGroupProfileResponse>> updateGroupProfile(@Body ApiGroupProfileUpdateRequest request);

    @POST("api/group/admin")
    Observable<ApiResponse<String>> setupGroupAdmin(@Body ApiSetupAdminRequest request);

    @POST("api/group/member/forbid")
    Observable<ApiResponse<String>> forbidSpeakMember(@Body ApiForbidSpeakRequest request);

    /**
     * Group mute and top each have their own request type and path, like the friend mute and top
     * calls above.
     */
    @POST("api/group/mute")
    Observable<ApiResponse<String>> updateGroupMute(@Body ApiGroupProfileMuteRequest request);

    @POST("api/group/top")
    Observable<ApiResponse<String>> updateGroupTop(@Body ApiGroupProfileTopRequest request);

    /**
     * Replies with the created tag as ApiFriendGroupResponse, the same element type getFriendTags
     * lists.
     */
    @POST("api/friend/tag/create")
    Observable<ApiResponse<ApiFriendGroupResponse>> createFriendGroup(@Body ApiFriendGroupCreateRequest request);

    @GET("api/friend/tag/list")
    Observable<ApiResponse<List<ApiFriendGroupResponse>>> getFriendTags();

    /**
     * The Java parameter friendGroupId goes out as the id query parameter; tag and friend-group
     * calls share the api/friend/tag paths.
     */
    @POST("api/friend/tag/delete")
    Observable<ApiResponse<String>> deleteUserFriendGroup(@Query("id") long friendGroupId);

    @POST("api/friend/tag/update")
    Observable<ApiResponse<String>> updateFriendGroup(@Body ApiFriendGroupUpdateRequest request);

    @POST("api/friend/tag/name")
    Observable<ApiResponse<String>> updateFriendGroupName(@Body ApiFriendGroupNameChangeRequest request);

    /**
     * The parameter userId is sent under the query name uid.
     */
    @GET("api/user/online")
    Observable<ApiResponse<ApiCheckUserOnlineResponse>> checkUserOnline(@Query("uid") long userId);

    @POST("api/user/password/change")
    Observable<ApiResponse<String>> changePassword(@Body ApiSafetyChangePasswordRequest request);

    /**
     * Of the three calls under api/user/safety, only this read is a GET.
     */
    @GET("api/user/safety/question")
    Observable<ApiResponse<ApiSafetyQuestionResponse>> getSafetyQuestion();

    @POST("api/user/safety/question/update")
    Observable<ApiResponse<String>> updateUserSafetyQuestion(@Body UserSafetyQuestionRequest request);

    @POST("api/user/safety/verify")
    Observable<ApiResponse<String>> safetyVerify(@Body ApiSecretProtectionVerifyRequest request);
}
