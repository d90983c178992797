/*
 * Tests WindClient's connection handling against the mock server from WindTestCase. A per-test
 * dispatcher serves message polls, acknowledgements and a websocket on /ws. Server threads record
 * what arrives in fields read by the test thread, hence the copy-on-write lists, volatile fields
 * and atomic counter. The shared callback records connects, errors, pings, messages, events, auth
 * calls and token rejections for the assertions. Tests change replies by setting the fields first,
 * then, push and ackDelay before or during a run.
 */
package com.selmetix.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lzy.okgo.OkGo;
import com.selmetix.imlib.api.response.ApiLoginResponse;
import com.selmetix.imlib.bean.WindIMMessage;
import com.selmetix.imlib.connect.TokenManager;
import com.selmetix.imlib.connect.comm.IWindConnection;
import com.selmetix.imlib.connect.http.HttpConnection;
import com.selmetix.imlib.connect.http.error.ApiException;
import com.selmetix.imlib.db.entity.MessageEntity;

import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import retrofit2.HttpException;

public class ConnectionTest extends WindTestCase {

    /**
     * Raw body of each ack request, in arrival order.
     */
    private final List<String> acks = new CopyOnWriteArrayList<>();
    /**
     * Every value posted to the "conn_time_out" bus.
     */
    private final List<Boolean> net = new CopyOnWriteArrayList<>();
    private final AtomicInteger polls = new AtomicInteger();
    /**
     * For each poll, whether it came no earlier than the moment the latest ack reply was due.
     * ackAnswered starts at 0, so polls before any ack record true.
     */
    private final List<Boolean> pollAfterAck = new CopyOnWriteArrayList<>();
    /**
     * Milliseconds by which ack replies hold back their headers.
     */
    private volatile long ackDelay;
    private volatile long ackAnswered;
    /**
     * One-shot reply for the next poll, cleared once served; then answers every other poll.
     */
    private volatile MockResponse first;
    private volatile MockResponse then = ok("{}");
    /**
     * JSON text the websocket sends on open, with quotes swapped; socket keeps the upgrade request
     * for header checks.
     */
    private volatile String push;
    private volatile RecordedRequest socket;

    /** Answers the first poll with `first`, the others with `then`, records acks, and pushes `push` on /ws. */
    @Before
    public void serve() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public synchronized MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/ws")) {
                    socket = request;
                    return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                        @Override
                        public void onOpen(WebSocket ws, Response response) {
                            ws.send(push.replace('\'', '"'));
                            ws.close(1000, null);
                        }
                    });
                }
                // Records the ack body and when its delayed reply will be answered, so polls can
                // be compared against it.
                if (request.getPath().startsWith("/api/message/ack")) {
                    acks.add(request.getBody().readUtf8());
                    ackAnswered = System.currentTimeMillis() + ackDelay;
                    return ok("{}").setHeadersDelay(ackDelay, TimeUnit.MILLISECONDS);
                }
                // Any path other than /ws and the ack path counts as a poll.
                polls.incrementAndGet();
                pollAfterAck.add(System.currentTimeMillis() >= ackAnswered);
                MockResponse reply = first != null ? first : then;
                first = null;
                return reply;
            }
        });
        // observeForever collects every conn_time_out value into net for the whole test.
        LiveEventBus.get("conn_time_out", Boolean.class).observeForever(net::add);
    }

    private static MockResponse ok(String data) {
        return new MockResponse().setBody(envelope(200, data));
    }

    /**
     * Connects first, then signs in with token tk, user 7 and account me.
     */
    private void auth() {
        client.connect(callback);
        login();
    }

    private void login() {
        client.auth(new Gson().fromJson("{'token':'tk','userId':7,'account':'me'}".replace('\'', '"'), ApiLoginResponse.class));
    }

    /**
     * Reads the private connectionPool map by reflection and sorts its keys in their natural
     * order, giving a stable string such as "[HTTP, WS]".
     */
    private String pool() throws Exception {
        Field field = WindClient.class.getDeclaredField("connectionPool");
        field.setAccessible(true);
        return new TreeSet<Object>(((Map<?, ?>) field.get(client)).keySet()).toString();
    }

    /**
     * Writes each message as id, p or g, then room id; message 8 in group 12 becomes "8g12".
     */
    private static String rooms(List<WindIMMessage> messages) {
        StringBuilder out = new StringBuilder();
        for (WindIMMessage m : messages) {
            out.append(m.getMessageId()).append(m.isGroup() ? "g" : "p").append(m.getRoomId()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void providerSetsAppAndUrlsFollowSettings() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, WindClient.getApp());
        assertSame(client.getClient(), OkGo.getInstance().getOkHttpClient());
        assertEquals("content://com.selmetix.imlib.provider/files/a",
                FileProvider.getUriForFile(app, client.getFileProvider(), new File(app.getFilesDir(), "a")).toString());
        // Without SSL the URLs use http with the set host and port. Until a file server host is
        // set, the file URL uses the app host a.test. After setFileServerHost and setSSL(true),
        // the no-token and batch upload URLs use f.test, the app URL stays on a.test, and all
        // switch to https with port 81.
        client.setAppServerHost("a.test").setPort(81);
        assertEquals("http://a.test:81/api/file/upload/", client.getUploadURI());
        assertEquals("http://a.test:81/plate/", client.getFileUrl());
        client.setFileServerHost("f.test").setSSL(true);
        assertEquals("https://a.test:81", client.getAppServerURL());
        assertEquals("https://f.test:81/api/exclude/file/upload/", client.getUploadWithoutTokenURI());
        assertEquals("https://f.test:81/api/file/uploadBatch", client.getUploadBatchURI());
    }

    /** Every pooled connection pings: an unresolvable host gives 1004 and one conn_time_out false, localhost a delay. */
    @Test
    public void connectFillsPoolSettlesSendingAndPings() throws Exception {
        // A stored message with the default state 0 (sending) is expected to be marked failed once
        // the client connects.
        MessageEntity sending = new MessageEntity();
        sending.setMessageId(1);
        sending.setRoomId(9);
        // loginId ME matches the signed-in user, so the later lookup getMessage(ME, 1, 9, false)
        // finds this row.
        sending.setLoginId(ME);
        db().messageDao().insertMessage(sending);
        // An unresolvable host makes every ping fail. The finally block restores localhost, after
        // which a ping delay must arrive.
        client.setAppServerHost("no-such-host.invalid");
        try {
            signIn();
            assertEquals("[HTTP]", pool());
            client.setConnectMethod(WindClient.ConnectMethod.WS).connect(callback);
            assertEquals("[HTTP, WS]", pool());
            assertEquals("[HTTP, HTTP]", callback.connected.toString());
            await(() -> callback.errors.size() >= 2
                    && db().messageDao().getMessage(ME, 1, 9, false).getState() == MessageEntity.STATE_FAILED);
            // The second error must be an ApiException with code 1004, and conn_time_out must have
            // received exactly one false.
            assertEquals(1004, ((ApiException) callback.errors.get(1)).getCode());
            assertEquals("[false]", net.toString());
        } finally {
            client.setAppServerHost("localhost");
        }
        await(() -> !callback.pings.isEmpty());
    }

    @Test
    public void authStoresUserAndPollsWithToken() throws Exception {
        // One auth callback is expected, TokenManager keeps token, user id and account, and the
        // first request is the sync poll carrying the token header.
        auth();
        assertEquals(1, callback.auths);
        assertEquals("tk 7 me", TokenManager.getToken() + " " + TokenManager.getUserId() + " " + TokenManager.getAccount());
        RecordedRequest poll = take();
        assertEquals("/api/message/sync", poll.getPath());
        assertEquals("tk", poll.getHeader("token"));
    }

    /** The first ack is slow: the next poll waits for it. */
    @Test
    public void pollDeliversByOnReceivedRulesAndAcknowledges() {
        // Personal message 1 from user 9 and message 2 to user 9 both land in room 9. Type 50
        // carries group message 4 of group 5 in its body, delivered as 4g5 after the top-level
        // group message 8g12. Type 101 arrives as an event, not a message. The first ack lists the
        // five top-level ids 1, 2, 3, 6, 8, not the nested 4.
        first = ok("{'personal':[{'messageId':1,'messageType':1,'fromUserId':9,'toUserId':7},"
                + "{'messageId':2,'messageType':1,'fromUserId':7,'toUserId':9},"
                + "{'messageId':3,'messageType':50,'body':'{\\'messageId\\':4,\\'messageType\\':2,\\'groupId\\':5}'},"
                + "{'messageId':6,'messageType':101,'body':'e'}],"
                + "'group':[{'messageId':8,'messageType':1,'groupId':12,'fromUserId':9}]}");
        // With acks delayed 1.5 s, the second poll must not start before the first ack's reply is
        // due.
        ackDelay = 1500;
        auth();
        await(() -> callback.messages.size() == 4 && pollAfterAck.size() > 1);
        assertTrue(pollAfterAck.get(1));
        assertEquals("1p9 2p9 8g12 4g5", rooms(callback.messages));
        assertEquals(1, callback.events.size());
        assertEquals(101, callback.events.get(0).getMessageType());
        assertEquals("[1,2,3,6,8]", acks.get(0));
    }

    @Test
    public void webSocketOpensAfterAuthAndDeliversPush() {
        // A personal message and a group message of type 102 are pushed over the socket. With the
        // WS method, two auth callbacks are expected, and the socket request must carry token tk.
        push = "{'personal':[{'messageId':1,'messageType':1,'fromUserId':9,'toUserId':7}],'group':[{'messageId':2,'messageType':102,'groupId':3}]}";
        client.setConnectMethod(WindClient.ConnectMethod.WS);
        auth();
        await(() -> callback.auths == 2 && !callback.events.isEmpty());
        assertEquals("1p9", rooms(callback.messages));
        assertEquals(102, callback.events.get(0).getMessageType());
        assertEquals("tk", socket.getHeader("token"));
    }

    /** A rejected token ends the loop and a new sign-in restarts it at once; other failures are retried. */
    @Test
    public void pollFailuresEndInTokenInvalidOrErrorThenGoodSyncPostsTrue() {
        // An envelope with code 401 must report a token rejection with code 401. After signing in
        // again, an HTTP 500 reply is reported as an HttpException with code 500. Once replies are
        // good again, conn_time_out is expected to have received false then true.
        then = new MockResponse().setBody(envelope(401, "null"));
        auth();
        await(() -> callback.tokenInvalid != null);
        assertEquals(401, callback.tokenInvalid.getCode());
        then = new MockResponse().setResponseCode(500);
        login();
        await(() -> !callback.errors.isEmpty());
        assertEquals(500, ((HttpException) callback.errors.get(0)).code());
        then = ok("{}");
        await(() -> net.size() == 2);
        assertEquals("[false, true]", net.toString());
    }

    /** Pings fail at once for an unknown host, each reported as 1004. */
    @Test
    public void reconnectKeepsOnePingLoopAndDisconnectStopsIt() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Pings run on this test clock, so no new ping happens until the clock is advanced.
        clockFor(IWindConnection.class, clock);
        client.setAppServerHost("no-such-host.invalid");
        signIn();
        client.connect(callback);
        await(() -> !callback.errors.isEmpty());
        // Lets pending background work settle before moving the clock five seconds, which should
        // cause exactly one more ping error.
        Thread.sleep(500);
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        await(() -> callback.errors.size() > 1);
        // After disconnecting, another five seconds must add no error. Idling the main looper runs
        // any pending main-thread posts, so a late error would still be counted.
        client.disConnectionAll();
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(2, callback.errors.size());
    }

    @Test
    public void quitStopsPollsAwakeLoopNeedsTokenAndDisconnectAllRebuilds() throws Exception {
        auth();
        await(() -> polls.get() >= 2);
        client.quit();
        int stopped = polls.get();
        assertNull(TokenManager.getToken());
        assertEquals(0, TokenManager.getUserId());
        client.awakeLoop();
        Thread.sleep(1500);
        assertEquals(stopped, polls.get());
        TokenManager.setToken("tk", ME);
        client.awakeLoop();
        await(() -> polls.get() > stopped);
        HttpConnection old = client.getHttpConnection();
        client.disConnectionAll();
        assertNull(client.getHttpConnection());
        client.connect(callback);
        assertNotSame(old, client.getHttpConnection());
    }
}
