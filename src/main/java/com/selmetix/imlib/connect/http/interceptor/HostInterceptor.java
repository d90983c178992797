/*
 * OkHttp interceptor that rebuilds each request URL from WindClient settings.
 */
package com.selmetix.imlib.connect.http.interceptor;

import com.selmetix.imlib.WindClient;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 将请求指向WindClient当前设置的服务器，设置在Retrofit创建之后改变时也能生效
 */
public class HostInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Read on every request, so changes to SSL, host or port apply from the next call onward.
        WindClient client = WindClient.getInstance();
        Request request = chain.request();
        // Only scheme, host and port are replaced; path, query and headers of the original request
        // are kept.
        HttpUrl url = request.url().newBuilder()
                .scheme(client.isSSL() ? "https" : "http")
                .host(client.getAppServerHost())
                .port(client.getPort())
                .build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
