/*
 * Declares the single Retrofit call that posts an ApiPushAuthRequest to api/push/auth and yields
 * an ApiResponse with a String payload.
 */
package com.selmetix.imlib.connect.http.service;

import com.selmetix.imlib.api.request.ApiPushAuthRequest;
import com.selmetix.imlib.api.response.ApiResponse;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PushService {

    @POST("api/push/auth")
    Observable<ApiResponse<String>> apiPushAuth(@Body ApiPushAuthRequest request);
}
