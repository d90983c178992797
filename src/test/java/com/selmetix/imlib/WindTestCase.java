package com.selmetix.imlib;

import static org.junit.Assert.fail;

import com.selmetix.imlib.bean.WindIMEvent;
import com.selmetix.imlib.bean.WindIMMessage;
import com.selmetix.imlib.connect.TokenManager;
import com.selmetix.imlib.connect.callback.ConnectStatusCallBack;
import com.selmetix.imlib.connect.http.error.TokenInvalidException;
import com.selmetix.imlib.db.WindDatabase;

import io.reactivex.Scheduler;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the library as the Android host does (its manifest provider), points it at a MockWebServer and
 * records what the app's status callback hears.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WindTestCase {

    protected static final long ME = 7;
    /**
     * Each ping loop pings on the thread of its timer: a roomy pool keeps those pings from holding up the other
     * timers of the test.
     */
    private static final Scheduler TIMERS = Schedulers.from(Executors.newScheduledThreadPool(64));
    protected final MockWebServer server = new MockWebServer();
    protected final Recorder callback = new Recorder();
    protected WindClient client;

    @Before
    public void startClient() throws Exception {
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> TIMERS);
        // Each test gets a new Application from Robolectric, so the singleton is built again for it.
        for (String name : new String[]{"instance", "sApplication"}) {
            Field field = WindClient.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Robolectric.setupContentProvider(WindClient.FileProvider4IMClient.class);
        server.start();
        client = WindClient.getInstance().setAppServerHost(server.getHostName()).setPort(server.getPort())
                .setConnectMethod(WindClient.ConnectMethod.HTTP);
    }

    @After
    public void stopClient() throws Exception {
        client.disConnectionAll();
        server.shutdown();
    }

    /** The app's state after a login: a stored token and a connected client. */
    protected void signIn() {
        TokenManager.setToken("tk", ME);
        client.connect(callback);
    }

    protected WindDatabase db() {
        return client.getDatabaseClient();
    }

    /** Queues a 200 envelope; single quotes in the data stand for double quotes. */
    protected void reply(String data) {
        server.enqueue(new MockResponse().setBody(envelope(200, data)));
    }

    protected void replyCode(int code) {
        server.enqueue(new MockResponse().setBody(envelope(code, "null")));
    }

    protected static String envelope(int code, String data) {
        return ("{'code':" + code + ",'message':'m" + code + "','data':" + data + "}").replace('\'', '"');
    }

    protected RecordedRequest take() throws InterruptedException {
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        if (request == null) {
            fail("no request");
        }
        return request;
    }

    /** Runs the main looper until the condition holds. */
    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Puts on the given clock only the timers that the caller's class starts: the other loops keep real time,
     * instead of running on the test thread whenever the clock moves.
     */
    protected static void clockFor(Class<?> caller, Scheduler clock) {
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> {
            for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
                if (frame.getClassName().startsWith(caller.getName())) {
                    return clock;
                }
            }
            return TIMERS;
        });
    }

    protected static <T> TestObserver<T> done(TestObserver<T> observer) {
        await(observer::isTerminated);
        return observer;
    }

    protected static class Recorder implements ConnectStatusCallBack {
        public final List<Object> connected = new CopyOnWriteArrayList<>();
        public final List<WindIMMessage> messages = new CopyOnWriteArrayList<>();
        public final List<WindIMEvent> events = new CopyOnWriteArrayList<>();
        public final List<Integer> pings = new CopyOnWriteArrayList<>();
        public final List<Throwable> errors = new CopyOnWriteArrayList<>();
        public volatile int auths;
        public volatile TokenInvalidException tokenInvalid;

        @Override
        public void onConnectSuccess(WindClient.ConnectMethod method) {
            connected.add(method);
        }

        @Override
        public void onAuthSuccess() {
            auths++;
        }

        @Override
        public void onReceiveMessage(List<WindIMMessage> messages) {
            this.messages.addAll(messages);
        }

        @Override
        public void onReceiveEvent(List<WindIMEvent> events) {
            this.events.addAll(events);
        }

        @Override
        public void onPingDelay(int delay) {
            pings.add(delay);
        }

        @Override
        public void onError(Throwable throwable) {
            errors.add(throwable);
        }

        @Override
        public void onTokenInvalid(TokenInvalidException exception) {
            tokenInvalid = exception;
        }
    }
}
