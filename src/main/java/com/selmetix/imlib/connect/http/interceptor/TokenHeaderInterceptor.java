/*
 * Token is read from TokenManager on each request, so login or logout takes effect from the next
 * call.
 */
package com.selmetix.imlib.connect.http.interceptor;

import android.text.TextUtils;

import com.selmetix.imlib.connect.TokenManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 有登录token时，在请求头中带上token
 */
public class TokenHeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = TokenManager.getToken();
        if (TextUtils.isEmpty(token)) {
            return chain.proceed(request);
        }
        // header replaces any existing token header instead of adding a second one.
        return chain.proceed(request.newBuilder().header("token", token).build());
    }
}
