/*
 * Logs method and URL before the call, then status, final URL and elapsed milliseconds, adding
 * both bodies at BODY level.
 */
package com.selmetix.imlib.connect.http.interceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;

import timber.log.Timber;

/**
 * 通过Timber输出请求日志
 */
public class KitLogInterceptor implements Interceptor {

    public enum Level {
        NONE,
        BASIC,
        BODY
    }

    /**
     * volatile so a level set from another thread is seen by the next request.
     */
    private volatile Level level = Level.NONE;

    public KitLogInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Read once so one request logs with a single level even if setLevel runs meanwhile.
        Level level = this.level;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        Timber.d("--> %s %s", request.method(), request.url());
        if (level == Level.BODY && request.body() != null) {
            Buffer buffer = new Buffer();
            // Writing into a separate Buffer leaves the request object itself unchanged for
            // proceed.
            request.body().writeTo(buffer);
            Timber.d("%s", buffer.readUtf8());
        }
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        Timber.d("<-- %d %s (%dms)", response.code(), response.request().url(),
                TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start));
        if (level == Level.BODY && response.body() != null) {
            // peekBody copies the body without consuming it, so the caller can still read the
            // response.
            Timber.d("%s", response.peekBody(Long.MAX_VALUE).string());
        }
        return response;
    }
}
