/*
 * Checks how the client sends, retries, withdraws and reminds messages against the mock server.
 * Each test queues the server's answers, calls the client, takes the recorded requests to check
 * their paths and JSON bodies, and then reads the stored MessageEntity rows and the
 * "message_success" posts to see the outcome. The shared observer onState is registered by a test
 * itself and removed after each test. The upload callback collects progress, paths and errors in
 * heard. Message 4 is seeded by signInSettled so that connect has marked it failed before a test
 * counts posts or states.
 */
package com.selmetix.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.selmetix.imlib.api.KitApiClient;
import com.selmetix.imlib.api.request.ApiGroupMessageWithDrawRequest;
import com.selmetix.imlib.api.request.ApiRemindGroupMessageRequest;
import com.selmetix.imlib.api.request.ApiUserMessageWithdrawRequest;
import com.selmetix.imlib.api.request.ApiWithdrawEachMessageRequest;
import com.selmetix.imlib.bean.Optional;
import com.selmetix.imlib.bean.event.MessageStateEvent;
import com.selmetix.imlib.connect.http.callback.ApiFileUploadCallback;
import com.selmetix.imlib.connect.http.error.ApiException;
import com.selmetix.imlib.db.entity.MessageEntity;
import com.selmetix.imlib.db.entity.MessageExtra;

import io.reactivex.observers.TestObserver;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;

public class MessageTest extends WindTestCase {

    /**
     * Holds the message ids of every "message_success" post seen while onState is registered; the
     * await loops read this list while it is being appended to.
     */
    private final List<Long> posted = new CopyOnWriteArrayList<>();
    private final List<Integer> states = new CopyOnWriteArrayList<>();
    /** Also records the stored state of message 4, the one the retry test sends again, at each post. */
    private final Observer<MessageStateEvent> onState = event -> {
        posted.addAll(event.getMessageIds());
        // Read at post time, so the i-th entry of states is the stored state of message 4 when the
        // i-th post arrived; the retry test relies on this snapshot.
        states.add(stored(4, 9, false).getState());
    };
    private final List<Object> heard = new CopyOnWriteArrayList<>();
    /**
     * Appends progress percentages, the uploaded path and errors in the order they arrive; the
     * file-send test reads its last two entries.
     */
    private final ApiFileUploadCallback upload = new ApiFileUploadCallback() {
        @Override
        public void onProgress(int percent) {
            heard.add(percent);
        }

        @Override
        public void onSuccess(String path) {
            heard.add(path);
        }

        @Override
        public void onError(Throwable e) {
            heard.add(e);
        }
    };

    @After
    public void stopListening() {
        // observeForever has no lifecycle to end it, so without this removal the observer would
        // keep hearing posts in later tests.
        LiveEventBus.get("message_success", MessageStateEvent.class).removeObserver(onState);
    }

    private MessageEntity message(long id, long room, boolean group, String localPath) {
        MessageEntity m = new MessageEntity();
        m.setMessageId(id);
        m.setRoomId(room);
        m.setGroup(group);
        m.setMessageType(1);
        m.setContent("hi");
        m.setLocalPath(localPath);
        return m;
    }

    private MessageEntity stored(long id, long room, boolean group) {
        return db().messageDao().getMessage(ME, id, room, group);
    }

    /** Signs in with message 4 left sending, and waits until connect has settled it as failed. */
    private void signInSettled() {
        MessageEntity left = message(4, 9, false, null);
        left.setLoginId(ME);
        db().messageDao().insertMessage(left);
        signIn();
        // Waiting here keeps the later state checks from racing with connect's update of message
        // 4.
        await(() -> stored(4, 9, false).getState() == MessageEntity.STATE_FAILED);
    }

    /** The server holds its answer until the request is read, so the stored state is still "sending". */
    @Test
    public void sendRoutesByChatStoresStateAndUploadsFileFirst() throws Exception {
        // Registered before signInSettled, so posted may also hold id 4; this test only checks
        // with contains.
        LiveEventBus.get("message_success", MessageStateEvent.class).observeForever(onState);
        signInSettled();
        client.sendMessage(message(1, 9, false, null), upload);
        RecordedRequest one = take();
        assertEquals("/api/message/send", one.getPath());
        // toId carries the room id 9 and body carries the content; replyMessageId is 0 because
        // none was set.
        assertEquals("{\"messageId\":1,\"toId\":9,\"messageType\":1,\"body\":\"hi\",\"replyMessageId\":0}",
                one.getBody().readUtf8());
        assertEquals(MessageEntity.STATE_SENDING, stored(1, 9, false).getState());
        reply("'ok'");
        await(() -> posted.contains(1L));
        assertEquals(MessageEntity.STATE_SENT, stored(1, 9, false).getState());

        // A group message (room 12, group true) takes the group send path.
        client.sendMessage(message(2, 12, true, null), upload);
        assertEquals("/api/message/group/send", take().getPath());
        // The envelope code is 500 while the HTTP status is 200, and the message is still stored
        // as failed.
        replyCode(500);
        await(() -> posted.contains(2L));
        assertEquals(MessageEntity.STATE_FAILED, stored(2, 12, true).getState());

        File file = File.createTempFile("pic", ".png");
        file.deleteOnExit();
        Files.write(file.toPath(), "PNGDATA".getBytes());
        // Both answers are queued before sending: the first answers the upload, the second answers
        // the send that follows it.
        reply("'/up/pic.png'");
        reply("'ok'");
        client.sendMessage(message(3, 9, false, file.getPath()), upload);
        RecordedRequest up = take();
        assertEquals("/api/file/upload/", up.getPath());
        assertTrue(up.getHeader("Content-Type").startsWith("multipart/form-data"));
        assertTrue(up.getBody().readUtf8().contains("PNGDATA"));
        // The send carries the uploaded server path in body instead of the local file path, and
        // the stored content is replaced by that path too.
        assertTrue(take().getBody().readUtf8().contains("\"body\":\"/up/pic.png\""));
        await(() -> posted.contains(3L));
        assertEquals("/up/pic.png", stored(3, 9, false).getContent());
        assertEquals(MessageEntity.STATE_SENT, stored(3, 9, false).getState());
        // The upload's final progress report of 100 comes just before onSuccess with the server
        // path.
        assertEquals(100, heard.get(heard.size() - 2));
        assertEquals("/up/pic.png", heard.get(heard.size() - 1));
    }

    @Test
    public void retryResetsStatePostsAndSendsAgain() throws Exception {
        signInSettled();
        // Registered after signInSettled, so the post from connect settling message 4 is not
        // counted.
        LiveEventBus.get("message_success", MessageStateEvent.class).observeForever(onState);
        MessageExtra extra = new MessageExtra();
        extra.setMessageId(4);
        extra.setRoomId(9);
        // Only the ids are given: message 4 in room 9.
        client.retrySendMessage(extra, upload);
        assertEquals("/api/message/send", take().getPath());
        reply("'ok'");
        await(() -> posted.size() == 2);
        // Two posts for the same id: one when the retry resets the state, one after the server's
        // answer.
        assertEquals("[4, 4]", posted.toString());
        // Stored state of message 4 at each post, as read by onState: 0 at the reset post and 1
        // after the answer.
        assertEquals("[0, 1]", states.toString());
    }

    private String sent(TestObserver<Optional<String>> observer, String path) throws Exception {
        // Waiting for the observer to finish before taking the request keeps each request paired
        // with its own queued reply.
        done(observer);
        RecordedRequest request = take();
        assertEquals(path, request.getPath());
        return request.getBody().readUtf8();
    }

    @Test
    public void withdrawAndRemindPassTheServerResult() throws Exception {
        signIn();
        TestObserver<Optional<String>> group = new TestObserver<>();
        TestObserver<Optional<String>> user = new TestObserver<>();
        TestObserver<Optional<String>> each = new TestObserver<>();
        TestObserver<Optional<String>> remind = new TestObserver<>();
        ApiGroupMessageWithDrawRequest g = new ApiGroupMessageWithDrawRequest();
        g.setGroupId(12);
        g.setMessageId(1);
        reply("'g'");
        KitApiClient.withdrawGroupMessage(g, group);
        assertEquals("{\"groupId\":12,\"messageId\":1}", sent(group, "/api/message/group/withdraw"));
        ApiUserMessageWithdrawRequest u = new ApiUserMessageWithdrawRequest();
        u.setUserId(9);
        u.setMessageId(2);
        reply("'u'");
        KitApiClient.withdrawUserMessage(u, user);
        assertEquals("{\"userId\":9,\"messageId\":2}", sent(user, "/api/message/withdraw"));
        ApiWithdrawEachMessageRequest e = new ApiWithdrawEachMessageRequest();
        e.setUserId(9);
        e.setMessageId(3);
        reply("'e'");
        KitApiClient.withdrawEachotherMessage(e, each);
        assertEquals("{\"userId\":9,\"messageId\":3}", sent(each, "/api/message/withdraw/each"));
        // Each observer's single value is the server's data string, so the concatenation shows
        // that each of the three answers reached its own caller.
        assertEquals("gue", group.values().get(0).get() + user.values().get(0).get() + each.values().get(0).get());
        ApiRemindGroupMessageRequest r = new ApiRemindGroupMessageRequest();
        r.setGroupId(12);
        r.setMessageId(4);
        r.setRemoteIds(Collections.singletonList(9L));
        // 403 is the envelope code inside an HTTP 200 reply; it reaches the observer as an
        // ApiException carrying that code.
        replyCode(403);
        KitApiClient.remindGroupMessage(r, remind);
        assertEquals("{\"groupId\":12,\"messageId\":4,\"remoteIds\":[9]}", sent(remind, "/api/message/group/remind"));
        remind.assertError(t -> ((ApiException) t).getCode() == 403);
    }
}
