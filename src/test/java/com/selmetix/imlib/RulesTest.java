/*
 * Checks client rules that cut across features. API calls must use a host set after connect. The
 * awake loop must reopen a WebSocket the server closed, and disconnect must close the new one. A
 * refused file upload must fail the message without a send, a large GIF avatar must be uploaded
 * byte for byte, and an own profile with null data must be refused. Each test signs in or connects
 * on its own and drives the mock servers through queued answers or a dispatcher.
 */
package com.selmetix.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.selmetix.imlib.api.KitApiClient;
import com.selmetix.imlib.api.request.ApiSafetyChangePasswordRequest;
import com.selmetix.imlib.api.response.ApiLoginResponse;
import com.selmetix.imlib.bean.Optional;
import com.selmetix.imlib.connect.http.callback.ApiFileUploadCallback;
import com.selmetix.imlib.db.entity.MessageEntity;
import com.selmetix.imlib.db.entity.UserEntity;

import io.reactivex.observers.TestObserver;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class RulesTest extends WindTestCase {

    /**
     * Collects either the sockets whose closing the server saw or the results given to the upload
     * callback; each test uses it for only one of these.
     */
    private final List<Object> seen = new CopyOnWriteArrayList<>();

    @Test
    public void apiCallsFollowAHostChangedAfterConnect() throws Exception {
        signIn();
        MockWebServer second = new MockWebServer();
        try {
            second.enqueue(new MockResponse().setBody(envelope(200, "'p'")));
            // The host is switched after connect, and the old server must get nothing afterwards.
            client.setAppServerHost(second.getHostName()).setPort(second.getPort());
            TestObserver<Optional<String>> o = new TestObserver<>();
            KitApiClient.changePassword(new ApiSafetyChangePasswordRequest(), o);
            done(o).assertNoErrors();
            assertEquals(1, second.getRequestCount());
            // Zero also shows that signing in had sent nothing to the first server by this point.
            assertEquals(0, server.getRequestCount());
        } finally {
            second.shutdown();
        }
    }

    /** The server closes the first socket itself and keeps the second open. */
    @Test
    public void awakeLoopReopensAClosedSocketAndDisconnectClosesIt() {
        List<WebSocket> opened = new CopyOnWriteArrayList<>();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request other than the socket upgrade gets a 200 envelope with an empty
                // object as data.
                if (!request.getPath().equals("/ws")) {
                    return new MockResponse().setBody(envelope(200, "{}"));
                }
                return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket ws, Response response) {
                        // add on a list returns true, so only the first opened socket is closed by
                        // the server; the second stays open.
                        if (opened.add(ws) && opened.size() == 1) {
                            ws.close(1000, null);
                        }
                    }

                    @Override
                    public void onClosing(WebSocket ws, int code, String reason) {
                        // On the server side onClosing means the client has sent a close frame for
                        // this socket; the socket is recorded and the close is answered.
                        seen.add(ws);
                        ws.close(1000, null);
                    }
                });
            }
        });
        // Connects over WS, overriding the HTTP method chosen in setup.
        client.setConnectMethod(WindClient.ConnectMethod.WS).connect(callback);
        client.auth(new Gson().fromJson("{\"token\":\"tk\",\"userId\":7}", ApiLoginResponse.class));
        await(() -> {
            // awakeLoop is called again on each poll until a second socket has opened.
            client.awakeLoop();
            return opened.size() == 2;
        });
        client.disConnection(WindClient.ConnectMethod.WS);
        // Only the second socket's closing counts, which shows that disconnect closed the reopened
        // socket.
        await(() -> seen.contains(opened.get(1)));
    }

    private int state(long id, long room) {
        MessageEntity m = db().messageDao().getMessage(ME, id, room, false);
        // -1 stands for no stored row.
        return m == null ? -1 : m.getState();
    }

    /** OkGo retries only IOExceptions, so a refused upload is asked once. */
    @Test
    public void refusedUploadFailsTheMessageWithoutSendingIt() throws Exception {
        MessageEntity left = new MessageEntity();
        left.setMessageId(4);
        left.setLoginId(ME);
        // Message 4 has no room set, so it is read back with room 0; awaiting its failure keeps
        // the later checks from racing with connect.
        db().messageDao().insertMessage(left);
        signIn();
        await(() -> state(4, 0) == MessageEntity.STATE_FAILED);
        File file = File.createTempFile("pic", ".png");
        file.deleteOnExit();
        Files.write(file.toPath(), "PNG".getBytes());
        MessageEntity m = new MessageEntity();
        m.setMessageId(1);
        m.setRoomId(9);
        m.setLocalPath(file.getPath());
        // This is a real HTTP 500 status, not an envelope code, so the upload fails at the HTTP
        // level.
        server.enqueue(new MockResponse().setResponseCode(500));
        client.sendMessage(m, new ApiFileUploadCallback() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onSuccess(String path) {
                seen.add(path);
            }

            @Override
            public void onError(Throwable e) {
                seen.add(e);
            }
        });
        await(() -> state(1, 9) == MessageEntity.STATE_FAILED);
        assertTrue(seen.get(0) instanceof Throwable);
        // One request in all: the upload was asked once and no send followed it.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void gifAvatarAbove400KbIsUploadedAsItIs() throws Exception {
        signIn();
        // Seeds a user row for ME before the avatar change.
        db().userDao().insertUser(UserEntity.UserEntityBuilder.anUserEntity().withUid(ME).build());
        File gif = new File(WindClient.getApp().getCacheDir(), "x.gif");
        // 500 × 1024 = 512000 bytes, above 400 KB.
        byte[] bytes = new byte[500 * 1024];
        Files.write(gif.toPath(), bytes);
        // The first reply answers the upload with a path, and the second answers the follow-up
        // with id 7 and the new avatar.
        reply("'u'");
        reply("{'id':7,'avatar':'u'}");
        TestObserver<String> o = new TestObserver<>();
        KitApiClient.changeMineAvatar(gif, o);
        done(o).assertNoErrors();
        String body = take().getBody().readUtf8();
        // The part must hold the file's name, the octet-stream type, a length of 512000 and the
        // exact bytes, so the GIF was sent as it is.
        assertTrue(body.contains("filename=\"x.gif\"\r\nContent-Type: application/octet-stream\r\nContent-Length: "
                + bytes.length + "\r\n\r\n" + new String(bytes)));
    }

    @Test
    public void ownProfileWithNullDataIsRefusedAndNotStored() {
        signIn();
        // The data is null inside a 200 envelope.
        reply("null");
        TestObserver<Void> o = new TestObserver<>();
        KitApiClient.getMineUserProfile(o);
        // The null data surfaces as NoSuchElementException, and no user row is stored for ME.
        done(o).assertError(NoSuchElementException.class);
        assertNull(db().userDao().getUser(ME));
    }
}
