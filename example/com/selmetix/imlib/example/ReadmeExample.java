/*
 * Runs the README walkthrough as one JUnit test against a local MockWebServer, and main starts it
 * through JUnitCore and turns the outcome into the exit code. The test points the WindClient
 * singleton at that server over HTTP and registers two accounts. It signs in as alice to fetch her
 * profile and send a message, then signs in as bob and waits for the message to reach the Printer
 * callback. Each asynchronous step is awaited by runUntil, which keeps running the main looper's
 * queued tasks so that work posted to the main thread gets delivered. Printer appends to the
 * received list, and run polls and reads it.
 */
package com.selmetix.imlib.example;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.lanbevan.wind.api.KitApiLoginClient;
import com.selmetix.imlib.WindClient;
import com.selmetix.imlib.api.KitApiClient;
import com.selmetix.imlib.api.request.ApiRegisterAccountRequest;
import com.selmetix.imlib.api.response.ApiLoginResponse;
import com.selmetix.imlib.bean.WindIMEvent;
import com.selmetix.imlib.bean.WindIMMessage;
import com.selmetix.imlib.bean.event.MessageStateEvent;
import com.selmetix.imlib.connect.callback.ConnectStatusCallBack;
import com.selmetix.imlib.connect.http.error.TokenInvalidException;
import com.selmetix.imlib.db.dao.impl.MessageDaoImpl;
import com.selmetix.imlib.db.dao.impl.UserDaoImpl;
import com.selmetix.imlib.db.entity.MessageEntity;

import io.reactivex.observers.TestObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README example: Robolectric plays the Android host, so it runs through Robolectric's JUnit runner.
 * Alice and Bob register on the stand-in server; Alice signs in, reads her profile and writes to Bob, and
 * Bob then receives the message by polling.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    // Held here, so that the quieter level is not lost with a collected logger.
    private static final Logger SERVER_LOG = Logger.getLogger(MockWebServer.class.getName());

    /**
     * Lets the example run as a plain program: it prints every failure's stack trace, then exits
     * the JVM.
     */
    public static void main(String[] args) {
        // Set before the run, so MockWebServer log messages below WARNING are dropped for the
        // whole test.
        SERVER_LOG.setLevel(Level.WARNING);
        Result result = new JUnitCore().run(ReadmeExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when every test passed and 1 otherwise; System.exit also ends
        // the JVM while other non-daemon threads are still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Appended by Printer.onReceiveMessage and polled by run; copy-on-write lets appends and reads
     * go ahead without locking, whatever thread delivers the callback.
     */
    private final List<WindIMMessage> received = new CopyOnWriteArrayList<>();

    @Test
    public void run() throws Exception {
        // Started first because the client below takes its host name and port.
        MockWebServer server = new StandInServer().start();
        // What the Android host does with the provider the library's manifest declares.
        Robolectric.setupContentProvider(WindClient.FileProvider4IMClient.class);
        WindClient client = WindClient.getInstance()
                .setAppServerHost(server.getHostName())
                .setPort(server.getPort())
                .setConnectMethod(WindClient.ConnectMethod.HTTP);
        // Printer stays the status callback for the whole run, across both sign-ins.
        client.connect(new Printer());

        // Both accounts exist before anyone signs in; bob's user id later becomes the message's
        // room id.
        ApiLoginResponse bob = register("bob", "Bob");
        ApiLoginResponse alice = register("alice", "Alice");
        // Signs the client in with alice's registration response, so the profile request below
        // runs as alice.
        client.auth(alice);
        TestObserver<Object> profile = new TestObserver<>();
        KitApiClient.getMineUserProfile(profile);
        // isTerminated is true after either completion or error, so a failed profile request also
        // ends the wait.
        runUntil(profile::isTerminated);
        // Read from the local user store, not from the observer.
        System.out.println("alice's stored profile: " + UserDaoImpl.getMine().getName());

        MessageEntity message = new MessageEntity();
        // The current time in milliseconds serves as the message id, and the same id finds the
        // stored row afterwards.
        message.setMessageId(System.currentTimeMillis());
        message.setRoomId(bob.getUserId());
        message.setFromUserId(alice.getUserId());
        message.setMessageType(1);
        message.setContent("Hello Bob");
        List<MessageStateEvent> states = new CopyOnWriteArrayList<>();
        // Subscribed before sendMessage so an event emitted during the send is not missed; any
        // message_success event counts, not only this message's.
        LiveEventBus.get("message_success", MessageStateEvent.class).observeForever(states::add);
        client.sendMessage(message, null);
        runUntil(() -> !states.isEmpty());
        // Looked up by message id and bob's room id; the printed state 1 means sent.
        MessageEntity stored = MessageDaoImpl.getMessageEntity(message.getMessageId(), bob.getUserId(), false);
        System.out.println("message " + stored.getMessageId() + " stored in state " + stored.getState() + " (1 = sent)");

        // Reuses the same client and Printer, now signed in as bob.
        client.auth(bob);
        // The wait ends at the first delivered batch, and only its first message is printed.
        runUntil(() -> !received.isEmpty());
        WindIMMessage got = received.get(0);
        System.out.println("bob received from user " + got.getFromUserId() + " in room " + got.getRoomId()
                + ": " + got.getBody());
        client.disConnectionAll();
        server.shutdown();
    }

    /**
     * Registers with a fixed password and returns the login response; it blocks through runUntil,
     * so a silent server raises IllegalStateException after 30 seconds.
     */
    private static ApiLoginResponse register(String account, String name) {
        ApiRegisterAccountRequest request = new ApiRegisterAccountRequest();
        request.setAccount(account);
        request.setName(name);
        request.setPassword("secret");
        TestObserver<ApiLoginResponse> login = new TestObserver<>();
        KitApiLoginClient.register(request, login);
        runUntil(login::isTerminated);
        // An error terminates the observer without a value, so get(0) then throws
        // IndexOutOfBoundsException.
        ApiLoginResponse response = login.values().get(0);
        System.out.println("registered " + response.getAccount() + " as user " + response.getUserId());
        return response;
    }

    /** The host's main loop: runs what was posted to the main thread until the condition holds. */
    private static void runUntil(BooleanSupplier done) {
        // A deadline of 30000 ms, checked once per pass before the looper runs.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no answer from the server");
            }
            // Runs the tasks queued on the main looper; without this, results posted to the main
            // thread never arrive and the wait times out.
            ShadowLooper.idleMainLooper();
            try {
                // The 20 ms pause lets background threads make progress, so a full wait is at most
                // roughly 1500 passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A non-static inner class, so it can append to the enclosing test's received list.
     */
    private class Printer implements ConnectStatusCallBack {
        @Override
        public void onConnectSuccess(WindClient.ConnectMethod method) {
            System.out.println("connected: " + method);
        }

        @Override
        public void onAuthSuccess() {
            System.out.println("connection signed in");
        }

        /**
         * The only callback whose data the test uses; the others print or do nothing.
         */
        @Override
        public void onReceiveMessage(List<WindIMMessage> messages) {
            received.addAll(messages);
        }

        @Override
        public void onReceiveEvent(List<WindIMEvent> events) {
        }

        @Override
        public void onPingDelay(int delay) {
        }

        @Override
        public void onError(Throwable throwable) {
            System.out.println("error: " + throwable);
        }

        @Override
        public void onTokenInvalid(TokenInvalidException exception) {
            System.out.println("token invalid: " + exception.getDisplayMessage());
        }
    }
}
