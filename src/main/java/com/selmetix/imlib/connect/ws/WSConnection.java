/*
 * Keeps one OkHttp WebSocket to the server's /ws path and passes each text frame, decoded by Gson
 * into ApiSyncResponse, to WindClient on the Android main thread. authConnection stores the login
 * token and opens the socket. A successful open marks the connection authorized, after which
 * awakeLoop may reopen a dropped socket. The synchronized methods guard the webSocket field, which
 * open sets and which disConnection or forget clear.
 */
package com.selmetix.imlib.connect.ws;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.selmetix.imlib.WindClient;
import com.selmetix.imlib.api.response.ApiLoginResponse;
import com.selmetix.imlib.api.response.ApiSyncResponse;
import com.selmetix.imlib.connect.TokenManager;
import com.selmetix.imlib.connect.callback.ConnectAuthCallback;
import com.selmetix.imlib.connect.comm.IWindConnection;

import io.reactivex.android.schedulers.AndroidSchedulers;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * @descrption: WebSocket链接，服务器推送的每一帧都是一次同步数据
 * @fileName: WSConnection
 */
public class WSConnection extends IWindConnection {

    private final Gson gson = new Gson();
    private WebSocket webSocket;

    public WSConnection(WindClient windClient) {
        super(windClient);
    }

    /**
     * 授权连接
     */
    @Override
    public void authConnection(ApiLoginResponse response, ConnectAuthCallback connectAuthCallback) {
        // Stored before open, since the socket request is built right away and awakeLoop later
        // refuses to reopen without a token.
        TokenManager.setToken(response.getToken(), response.getUserId());
        TokenManager.setAccount(response.getAccount());
        open(connectAuthCallback);
    }

    /**
     * 断开连接
     */
    @Override
    public synchronized void disConnection() {
        // authStatus stays as it was, so awakeLoop can reopen.
        stopPing();
        if (webSocket != null) {
            // 1000 is the normal closure code. Nulling the field at once means the later onClosed
            // for this socket finds another value in forget and changes nothing.
            webSocket.close(1000, null);
            webSocket = null;
        }
        connectStatus = ConnectStatus.DISCONNECT;
    }

    /**
     * 授权成功
     */
    @Override
    public synchronized void onAuthSuccess() {
        authStatus = ConnectAuthStatus.AUTH;
        connectStatus = ConnectStatus.CONNECT;
    }

    /**
     * 获取连接地址
     */
    @Override
    public String getUrl() {
        if (mClient.isSSL()) {
            return "wss://" + mClient.getHostWithPort() + "/ws";
        } else {
            return "ws://" + mClient.getHostWithPort() + "/ws";
        }
    }

    @Override
    public synchronized void awakeLoop() {
        // authStatus becomes AUTH only in onAuthSuccess after an open, so nothing reopens before
        // the first connect, and a pending or open socket blocks a duplicate. The null callback
        // below means a reconnect reports to no one.
        if (webSocket != null || authStatus != ConnectAuthStatus.AUTH || TextUtils.isEmpty(TokenManager.getToken())) {
            return;
        }
        open(null);
    }

    /**
     * Replaces any open socket, because a new auth brings a new token. The token header is
     * added by the client's TokenHeaderInterceptor.
     */
    private synchronized void open(ConnectAuthCallback callback) {
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
        Request request = new Request.Builder().url(getUrl()).build();
        webSocket = mClient.getClient().newWebSocket(request, new WebSocketListener() {
            // Each socket gets its own flag, so onFailure reports an error to the callback only
            // for a connection that never opened.
            private boolean opened;

            @Override
            public void onOpen(WebSocket ws, Response response) {
                opened = true;
                onAuthSuccess();
                if (callback != null) {
                    AndroidSchedulers.mainThread().scheduleDirect(callback::onAuthSuccess);
                }
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                // Decoding runs on the OkHttp thread; only the delivery is posted to the main
                // thread.
                ApiSyncResponse syncResponse = gson.fromJson(text, ApiSyncResponse.class);
                AndroidSchedulers.mainThread().scheduleDirect(() -> mClient.onReceived(syncResponse));
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                // Answering the peer's close finishes the handshake, so onClosed follows and
                // forgets this socket.
                ws.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                forget(ws);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                forget(ws);
                if (!opened && callback != null) {
                    AndroidSchedulers.mainThread().scheduleDirect(() -> callback.onError(t));
                }
            }
        });
    }

    private synchronized void forget(WebSocket ws) {
        // A socket replaced by a newer one must not clear it.
        if (webSocket == ws) {
            webSocket = null;
            connectStatus = ConnectStatus.DISCONNECT;
        }
    }
}
