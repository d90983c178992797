/*
 * Wraps the account-entry HTTP calls: registration, account and phone checks, phone-code login,
 * invite-code and phone-code checks, and password recovery. Every public static method builds a
 * LoginService proxy from the async Retrofit held by WindClient, runs the request on the io
 * scheduler and delivers results to the caller's Observer on the Android main thread. Single calls
 * pass their ApiResponse through ApiResponseTransformer, while the multi-step flows chain requests
 * with flatMap or zip. The class keeps no state of its own. The two registration flows write into
 * TokenManager and read WindPushManager, so those are the shared state to watch when changing
 * them.
 */
package com.lanbevan.wind.api;

import android.text.TextUtils;

import com.lanbevan.wind.api.request.ApiCheckInviteCodeRequest;
import com.lanbevan.wind.api.request.ApiCheckPhoneCodeRequest;
import com.lanbevan.wind.api.request.ApiForgetPasswordCheckAccountRequest;
import com.lanbevan.wind.api.request.ApiForgetPasswordVerifyQuestionRequest;
import com.lanbevan.wind.api.request.ApiLoginByPhoneRequest;
import com.lanbevan.wind.api.request.ApiResetPasswordRequest;
import com.lanbevan.wind.api.response.ApiForgetPasswordCheckAccountResponse;
import com.selmetix.imlib.WindClient;
import com.selmetix.imlib.api.request.ApiPhoneCodeGetRequest;
import com.selmetix.imlib.api.request.ApiPushAuthRequest;
import com.selmetix.imlib.api.request.ApiRegisterAccountRequest;
import com.selmetix.imlib.api.request.ApiRegisterCheckAccountRequest;
import com.selmetix.imlib.api.request.ApiRegisterCheckPhoneRequest;
import com.selmetix.imlib.api.response.ApiDefaultAvatarResponse;
import com.selmetix.imlib.api.response.ApiLoginResponse;
import com.selmetix.imlib.api.response.ApiRegisterConfigResponse;
import com.selmetix.imlib.api.response.ApiResponse;
import com.selmetix.imlib.api.response.RegisterConfig;
import com.selmetix.imlib.bean.Optional;
import com.selmetix.imlib.connect.TokenManager;
import com.selmetix.imlib.connect.http.error.ApiException;
import com.selmetix.imlib.connect.http.error.Errors;
import com.selmetix.imlib.connect.http.service.PushService;
import com.selmetix.imlib.connect.http.transformer.ApiResponseTransformer;
import com.selmetix.imlib.db.manager.WindPushManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;

/**
 * Holds no fields and needs no instance. Each call creates its own service proxy, so concurrent
 * calls do not share request state here.
 */
public class KitApiLoginClient {

    /**
     * The observer receives the avatar list wrapped in the Optional produced by handle_result.
     * subscribeOn and unsubscribeOn keep both the network call and its disposal on io, and
     * observeOn moves all callbacks to the main thread so the observer may update views.
     */
    public static void getDefaultAvatar(Observer<Optional<List<ApiDefaultAvatarResponse>>> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(LoginService.class)
                .getDefaultAvatar()
                .compose(ApiResponseTransformer.handle_result())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * Registers an account, saves the returned session token, and then, only if a push token is
     * present, reports it to the push service before emitting. On success the observer gets the
     * same ApiLoginResponse in both branches. An error in any stage, including push auth, reaches
     * onError instead.
     */
    public static void register(ApiRegisterAccountRequest request, Observer<ApiLoginResponse> observer) {
        // Kept in a local so the inner function can reuse the same Retrofit to create PushService.
        Retrofit retrofit = WindClient.getInstance().getHttpConnection().getAsyncRetrofit();
        retrofit.create(LoginService.class)
                .register(request)
                .compose(ApiResponseTransformer.handleResult())
                .flatMap(new Function<ApiLoginResponse, ObservableSource<ApiLoginResponse>>() {
                    @Override
                    public ObservableSource<ApiLoginResponse> apply(final ApiLoginResponse apiLoginResponse) throws Exception {
                        // The token is stored before the push-auth request is built, so that
                        // request is made after the session is set. The token stays stored even if
                        // the push step later fails.
                        TokenManager.setToken(apiLoginResponse.getToken(), apiLoginResponse.getUserId());
                        PushService pushService = retrofit.create(PushService.class);
                        String pushToken = WindPushManager.getToken();
                        // TextUtils.isEmpty covers both null and "". With no push token, push
                        // registration is skipped and the login response is emitted at once.
                        if (TextUtils.isEmpty(pushToken)) {
                            return Observable.just(apiLoginResponse);
                        }
                        ApiPushAuthRequest apiPushAuthRequest = ApiPushAuthRequest.ApiPushAuthRequestBuilder.anApiPushAuthRequest()
                                .withPushType(WindPushManager.getTokenType())
                                .withPushToken(pushToken)
                                .build();
                        // The push-auth body is ignored and each emission is mapped back to the
                        // captured login response, so the observer never sees ApiResponse<String>.
                        // If this call errors, the observer gets onError although registration and
                        // setToken already succeeded.
                        return pushService.apiPushAuth(apiPushAuthRequest)
                                .flatMap(new Function<ApiResponse<String>, ObservableSource<ApiLoginResponse>>() {
                                    @Override
                                    public ObservableSource<ApiLoginResponse> apply(ApiResponse<String> apiResponse) throws Exception {
                                        return Observable.just(apiLoginResponse);
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Follows exactly the same token-then-push sequence as register but calls the registerOpenId
     * endpoint. A change to the token or push handling has to be made in both methods.
     */
    public static void registerOpenId(ApiRegisterAccountRequest request, Observer<ApiLoginResponse> observer) {
        Retrofit retrofit = WindClient.getInstance().getHttpConnection().getAsyncRetrofit();
        retrofit.create(LoginService.class)
                .registerOpenId(request)
                .compose(ApiResponseTransformer.handleResult())
                .flatMap(new Function<ApiLoginResponse, ObservableSource<ApiLoginResponse>>() {
                    @Override
                    public ObservableSource<ApiLoginResponse> apply(final ApiLoginResponse apiLoginResponse) throws Exception {
                        TokenManager.setToken(apiLoginResponse.getToken(), apiLoginResponse.getUserId());
                        PushService pushService = retrofit.create(PushService.class);
                        String pushToken = WindPushManager.getToken();
                        // Same rule as in register: a null or empty push token ends the chain with
                        // the login response and makes no push request.
                        if (TextUtils.isEmpty(pushToken)) {
                            return Observable.just(apiLoginResponse);
                        }
                        ApiPushAuthRequest apiPushAuthRequest = ApiPushAuthRequest.ApiPushAuthRequestBuilder.anApiPushAuthRequest()
                                .withPushType(WindPushManager.getTokenType())
                                .withPushToken(pushToken)
                                .build();
                        return pushService.apiPushAuth(apiPushAuthRequest)
                                .flatMap(new Function<ApiResponse<String>, ObservableSource<ApiLoginResponse>>() {
                                    @Override
                                    public ObservableSource<ApiLoginResponse> apply(ApiResponse<String> apiResponse) throws Exception {
                                        return Observable.just(apiLoginResponse);
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * zip subscribes to the account check and the registration config request together and
     * combines them only once both have emitted. If either fails, the observer gets onError and no
     * RegisterConfig. No ApiResponseTransformer is applied here.
     */
    public static void checkAccount(ApiRegisterCheckAccountRequest request, Observer<RegisterConfig> observer) {
        LoginService loginService = WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(LoginService.class);
        Observable.zip(loginService.checkAccount(request), loginService.registerConfig(), new BiFunction<ApiResponse<Boolean>,
                ApiResponse<ApiRegisterConfigResponse>, RegisterConfig>() {
            @Override
            public RegisterConfig apply(ApiResponse<Boolean> booleanApiResponse, ApiResponse<ApiRegisterConfigResponse> configResponse) throws Exception {
                RegisterConfig registerConfig = new RegisterConfig();
                // The whole ApiResponse<Boolean>, not just its data, is passed to setAvailable.
                // For the config, only getData() is kept.
                registerConfig.setAvailable(booleanApiResponse);
                registerConfig.setResponse(configResponse.getData());
                return registerConfig;
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Asks for a registration SMS code only after checkPhone reports that the phone is not taken.
     * The observer then receives the code response from getPhoneCode.
     */
    public static void getRegisterPhoneCode(final String phone, Observer<Optional<String>> observer) {
        final ApiRegisterCheckPhoneRequest request = ApiRegisterCheckPhoneRequest.ApiRegisterCheckPhoneRequestBuilder.anApiRegisterCheckPhoneRequest()
                .withPhone(phone)
                .build();
        final LoginService loginService = WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(LoginService.class);
        loginService.checkPhone(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(new Function<Optional<Boolean>, ObservableSource<Optional<String>>>() {
                    @Override
                    public ObservableSource<Optional<String>> apply(Optional<Boolean> booleanOptional) throws Exception {
                        // Example: checkPhone yields false, so getPhoneCode is requested and its
                        // Optional<String> is emitted. If it yields true, the observer's onError
                        // receives ApiException ERROR_PHONE_EXITS and no code request is sent.
                        if (!booleanOptional.get()) {
                            ApiPhoneCodeGetRequest codeGetRequest = new ApiPhoneCodeGetRequest();
                            codeGetRequest.setPhone(phone);
                            return loginService.getPhoneCode(codeGetRequest).compose(ApiResponseTransformer.handle_result());
                        }
                        return Observable.error(new ApiException(Errors.ERROR_PHONE_EXITS, Errors.getErrorMessage(Errors.ERROR_PHONE_EXITS)));
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Mirror of getRegisterPhoneCode for login: the phone must already exist. Instead of the code
     * response, the observer receives a countdown of seconds left, which it can use to drive a
     * resend timer.
     */
    public static void getLoginPhoneCode(final String phone, Observer<Long> observer) {
        final ApiRegisterCheckPhoneRequest request = ApiRegisterCheckPhoneRequest.ApiRegisterCheckPhoneRequestBuilder.anApiRegisterCheckPhoneRequest()
                .withPhone(phone)
                .build();
        final LoginService loginService = WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(LoginService.class);
        loginService.checkPhone(request)
                .compose(ApiResponseTransformer.handle_result())
                .flatMap(new Function<Optional<Boolean>, ObservableSource<Optional<String>>>() {
                    @Override
                    public ObservableSource<Optional<String>> apply(Optional<Boolean> booleanOptional) throws Exception {
                        // Inverted test. true means the phone is known, so a code is requested.
                        // false produces ApiException ERROR_PHONE_NOT_FOUND and skips the code
                        // request.
                        if (booleanOptional.get()) {
                            ApiPhoneCodeGetRequest codeGetRequest = new ApiPhoneCodeGetRequest();
                            codeGetRequest.setPhone(phone);
                            return loginService.getPhoneCode(codeGetRequest).compose(ApiResponseTransformer.handle_result());
                        }
                        return Observable.error(new ApiException(Errors.ERROR_PHONE_NOT_FOUND, Errors.getErrorMessage(Errors.ERROR_PHONE_NOT_FOUND)));
                    }
                })
                .flatMap(new Function<Optional<String>, ObservableSource<Long>>() {
                    @Override
                    public ObservableSource<Long> apply(Optional<String> stringOptional) throws Exception {
                        // The code response in stringOptional is discarded. Only its arrival
                        // starts the countdown, so a failed code request means no countdown.
                        final int count = 60;
                        // interval emits 0, 1, 2, … with the first tick at once. take(count + 1)
                        // keeps 61 ticks, 0 through 60, and count - aLong turns them into 60, 59,
                        // …, 0, one per second, before completing. interval ticks on RxJava's
                        // computation scheduler, and observeOn still delivers them on the main
                        // thread. Disposing the subscription stops the ticks.
                        return Observable.interval(0, 1, TimeUnit.SECONDS)
                                .take(count + 1)
                                .map(new Function<Long, Long>() {
                                    @Override
                                    public Long apply(Long aLong) throws Exception {
                                        return (count - aLong);
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

    /**
     * Unwraps the Optional with getIncludeNull before emitting. Under RxJava 2, a null returned
     * from map becomes a NullPointerException at onError. Unlike register, this path calls neither
     * TokenManager.setToken nor push auth.
     */
    public static void loginByPhone(ApiLoginByPhoneRequest request, Observer<ApiLoginResponse> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(LoginService.class)
                .loginByPhone(request)
                .compose(ApiResponseTransformer.handle_result())
                .map(new Function<Optional<ApiLoginResponse>, ApiLoginResponse>() {
                    @Override
                    public ApiLoginResponse apply(Optional<ApiLoginResponse> apiLoginResponseOptional) throws Exception {
                        return apiLoginResponseOptional.getIncludeNull();
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

    /**
     * Sends the entered phone code for checking. The observer gets the Optional<String> from
     * handle_result, and any error travels the usual RxJava error path to onError on the main
     * thread.
     */
    public static void checkPhoneCode(ApiCheckPhoneCodeRequest request, Observer<Optional<String>> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(LoginService.class)
                .checkPhoneCode(request)
                .compose(ApiResponseTransformer.handle_result())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Checks an invite code with the same single-request pattern and threading as checkPhoneCode.
     */
    public static void checkInviteCode(ApiCheckInviteCodeRequest request, Observer<Optional<String>> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(LoginService.class)
                .checkInviteCode(request)
                .compose(ApiResponseTransformer.handle_result())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * First step of password recovery. The observer receives the account-check response wrapped in
     * an Optional.
     */
    public static void forgetPasswordCheckAccount(ApiForgetPasswordCheckAccountRequest request, Observer<Optional<ApiForgetPasswordCheckAccountResponse>> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(LoginService.class)
                .forgetPasswordCheckAccount(request)
                .compose(ApiResponseTransformer.handle_result())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Calls LoginService.verifyQuestionAnswer. The name of this method and the name of the service
     * call differ, so search for both when tracing the flow.
     */
    public static void forgetPasswordVerifyQuestion(ApiForgetPasswordVerifyQuestionRequest request, Observer<Optional<String>> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(LoginService.class)
                .verifyQuestionAnswer(request)
                .compose(ApiResponseTransformer.handle_result())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Submits the password reset and emits the Optional<String> result on the main thread. It uses
     * the same single-call pipeline as the other recovery steps.
     */
    public static void resetPassword(ApiResetPasswordRequest request, Observer<Optional<String>> observer) {
        WindClient.getInstance().getHttpConnection().getAsyncRetrofit().create(LoginService.class)
                .resetPassword(request)
                .compose(ApiResponseTransformer.handle_result())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

}
