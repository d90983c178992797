/*
 * Declares Retrofit endpoints outside messaging: the discover web lists in two response shapes,
 * the app update check, site posts in two shapes, and the QR-code login request. All are
 * parameterless GETs except loginByQrCode, which POSTs its request as the body.
 */
package com.selmetix.imlib.connect.http.service;

import com.selmetix.imlib.api.request.ApiLoginByQRCodeRequest;
import com.selmetix.imlib.api.response.ApiDiscoverV2Response;
import com.selmetix.imlib.api.response.ApiDiscoverWebResponse;
import com.selmetix.imlib.api.response.ApiResponse;
import com.selmetix.imlib.api.response.ApiSitePostResponse;
import com.selmetix.imlib.api.response.ApiSitePostResponseV2;
import com.selmetix.imlib.api.response.ApiUpdateResponse;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface PlusService {

    /**
     * Unlike the v2 call, the data here is a plain list rather than one response object.
     */
    @GET("api/discover/webs")
    Observable<ApiResponse<List<ApiDiscoverWebResponse>>> getDiscoverWebs();

    @GET("api/discover/webs/v2")
    Observable<ApiResponse<ApiDiscoverV2Response>> getDiscoverWebsV2();

    @GET("api/app/update")
    Observable<ApiResponse<ApiUpdateResponse>> checkUpdate();

    @GET("api/site/post")
    Observable<ApiResponse<ApiSitePostResponse>> getSitePost();

    @GET("api/site/post/v2")
    Observable<ApiResponse<ApiSitePostResponseV2>> getSitePostV2();

    @POST("api/login/qrcode")
    Observable<ApiResponse<String>> loginByQrCode(@Body ApiLoginByQRCodeRequest request);
}
