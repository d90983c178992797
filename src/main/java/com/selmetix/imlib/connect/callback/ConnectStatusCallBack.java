/*
 * Listener for a connection's lifetime: connect success with the method used, authentication,
 * batches of messages and events delivered as lists, ping delay, errors, and token invalidation
 * reported separately with a TokenInvalidException.
 */
package com.selmetix.imlib.connect.callback;

import com.selmetix.imlib.WindClient;
import com.selmetix.imlib.bean.WindIMEvent;
import com.selmetix.imlib.bean.WindIMMessage;
import com.selmetix.imlib.connect.http.error.TokenInvalidException;

import java.util.List;

/**
 * 连接状态回调
 */
public interface ConnectStatusCallBack {

    void onConnectSuccess(WindClient.ConnectMethod method);

    void onAuthSuccess();

    void onReceiveMessage(List<WindIMMessage> messages);

    void onReceiveEvent(List<WindIMEvent> events);

    void onPingDelay(int delay);

    void onError(Throwable throwable);

    void onTokenInvalid(TokenInvalidException exception);
}
