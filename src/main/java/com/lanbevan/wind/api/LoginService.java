/*
 * Declares the account endpoints as a Retrofit interface: default avatars, registration and its
 * checks, phone codes and phone login, invite codes, and password recovery. Each method maps to
 * one path relative to the Retrofit base URL, and the POST methods send their request object as
 * the body. Every method returns an Observable of ApiResponse around the payload, which callers
 * unwrap the way ApiResponseTransformer.handleResult does for other services. With RxJava's
 * Retrofit adapter, a request only goes out once its Observable is subscribed.
 */
package com.lanbevan.wind.api;

import com.lanbevan.wind.api.request.ApiCheckInviteCodeRequest;
import com.lanbevan.wind.api.request.ApiCheckPhoneCodeRequest;
import com.lanbevan.wind.api.request.ApiForgetPasswordCheckAccountRequest;
import com.lanbevan.wind.api.request.ApiForgetPasswordVerifyQuestionRequest;
import com.lanbevan.wind.api.request.ApiLoginByPhoneRequest;
import com.lanbevan.wind.api.request.ApiResetPasswordRequest;
import com.lanbevan.wind.api.response.ApiForgetPasswordCheckAccountResponse;
import com.selmetix.imlib.api.request.ApiPhoneCodeGetRequest;
import com.selmetix.imlib.api.request.ApiRegisterAccountRequest;
import com.selmetix.imlib.api.request.ApiRegisterCheckAccountRequest;
import com.selmetix.imlib.api.request.ApiRegisterCheckPhoneRequest;
import com.selmetix.imlib.api.response.ApiDefaultAvatarResponse;
import com.selmetix.imlib.api.response.ApiLoginResponse;
import com.selmetix.imlib.api.response.ApiRegisterConfigResponse;
import com.selmetix.imlib.api.response.ApiResponse;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface LoginService {

    @GET("api/user/avatar/default")
    Observable<ApiResponse<List<ApiDefaultAvatarResponse>>> getDefaultAvatar();

    /**
     * Returns the same ApiLoginResponse payload type as registerOpenId and loginByPhone.
     */
    @POST("api/user/register")
    Observable<ApiResponse<ApiLoginResponse>> register(@Body ApiRegisterAccountRequest request);

    /**
     * Shares ApiRegisterAccountRequest with register, including its openId field.
     */
    @POST("api/user/register/openid")
    Observable<ApiResponse<ApiLoginResponse>> registerOpenId(@Body ApiRegisterAccountRequest request);

    /**
     * The payload is a Boolean; checkPhone below has the same shape for a phone request.
     */
    @POST("api/user/register/check/account")
    Observable<ApiResponse<Boolean>> checkAccount(@Body ApiRegisterCheckAccountRequest request);

    @GET("api/user/register/config")
    Observable<ApiResponse<ApiRegisterConfigResponse>> registerConfig();

    @POST("api/user/register/check/phone")
    Observable<ApiResponse<Boolean>> checkPhone(@Body ApiRegisterCheckPhoneRequest request);

    /**
     * The payload is a String, as it is for checkPhoneCode, checkInviteCode, verifyQuestionAnswer
     * and resetPassword.
     */
    @POST("api/user/phone/code")
    Observable<ApiResponse<String>> getPhoneCode(@Body ApiPhoneCodeGetRequest request);

    @POST("api/user/login/phone")
    Observable<ApiResponse<ApiLoginResponse>> loginByPhone(@Body ApiLoginByPhoneRequest request);

    @POST("api/user/phone/code/check")
    Observable<ApiResponse<String>> checkPhoneCode(@Body ApiCheckPhoneCodeRequest request);

    @POST("api/user/invite/check")
    Observable<ApiResponse<String>> checkInviteCode(@Body ApiCheckInviteCodeRequest request);

    /**
     * The payload carries an account and a question, and verifyQuestionAnswer's request pairs an
     * account with an answer.
     */
    @POST("api/user/password/forget/account")
    Observable<ApiResponse<ApiForgetPasswordCheckAccountResponse>> forgetPasswordCheckAccount(@Body ApiForgetPasswordCheckAccountRequest request);

    @POST("api/user/password/forget/question")
    Observable<ApiResponse<String>> verifyQuestionAnswer(@Body ApiForgetPasswordVerifyQuestionRequest request);

    /**
     * The request carries an account, a password and a code, each set through
     * ApiResetPasswordRequest's setters.
     */
    @POST("api/user/password/reset")
    Observable<ApiResponse<String>> resetPassword(@Body ApiResetPasswordRequest request);
}
