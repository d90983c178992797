/*
 * Two outcomes of connection authentication: success with no data, or an error.
 */
package com.selmetix.imlib.connect.callback;

/**
 * 连接认证回调
 */
public interface ConnectAuthCallback {

    void onAuthSuccess();

    void onError(Throwable throwable);
}
