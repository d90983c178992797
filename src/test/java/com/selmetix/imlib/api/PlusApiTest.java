/*
 * Checks KitApiClient's emotion, discover, notice and update calls against a scripted HTTP server
 * and the local database. It also checks how getDiscoverWebsV2 times its retries. For that test, a
 * scheduler backed by a TestScheduler records each delayed task and runs nothing until the test
 * advances its clock, so the request count can be checked at each step of time.
 */
package com.selmetix.imlib.api;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.selmetix.imlib.WindTestCase;
import com.selmetix.imlib.api.request.ApiCollectCustomEmotionRequest;
import com.selmetix.imlib.api.response.ApiDiscoverV2Response;
import com.selmetix.imlib.api.response.ApiDiscoverWebResponse;
import com.selmetix.imlib.api.response.ApiSitePostResponse;
import com.selmetix.imlib.api.response.ApiSitePostResponseV2;
import com.selmetix.imlib.api.response.ApiUpdateResponse;
import com.selmetix.imlib.bean.Optional;
import com.selmetix.imlib.connect.http.error.ApiException;
import com.selmetix.imlib.db.entity.CustomEmotionEntity;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;

public class PlusApiTest extends WindTestCase {

    /**
     * Waits for the call to finish but asserts nothing, so each caller chooses between
     * assertComplete and assertError.
     */
    private static <T> TestObserver<T> run(Consumer<TestObserver<T>> call) {
        TestObserver<T> o = new TestObserver<>();
        call.accept(o);
        return done(o);
    }

    /**
     * Unwraps the Optional of the first value; the call must have completed.
     */
    private static <T> T value(Consumer<TestObserver<Optional<T>>> call) {
        return run(call).assertComplete().values().get(0).get();
    }

    /**
     * Each emotion prints as id followed by image path, sorted, so ids 32 and 33 give "32q 33r".
     */
    private String emotions() {
        return db().customEmotionDao().getCustomEmotions().stream().map(e -> e.getCustomEmotionId() + e.getImagePath())
                .sorted().collect(Collectors.joining(" "));
    }

    private String path() throws InterruptedException {
        return take().getPath();
    }

    @Test
    public void emotionsFollowTheServer() throws Exception {
        signIn();
        reply("{'id':31,'imagePath':'p','height':2,'width':3,'original':'o'}");
        ApiCollectCustomEmotionRequest request = new Gson().fromJson("{\"imagePath\":\"p\"}", ApiCollectCustomEmotionRequest.class);
        run(o -> KitApiClient.collectCustomEmotion(request, o)).assertComplete();
        CustomEmotionEntity e = db().customEmotionDao().getCustomEmotions().get(0);
        assertEquals("31p 2 3 o", emotions() + " " + e.getHeight() + " " + e.getWidth() + " " + e.getOriginal());
        reply("{'content':[{'id':32,'imagePath':'q'},{'id':33,'imagePath':'r'}]}");
        run(KitApiClient::getCollectCustomEmotion).assertComplete();
        // Emotion 31 is gone, so the list reply replaces the stored emotions rather than adding to
        // them.
        assertEquals("32q 33r", emotions());
        CustomEmotionEntity stored = CustomEmotionEntity.CustomEmotionEntityBuilder.aCustomEmotionEntity().withCustomEmotionId(32).build();
        // A failed delete must raise ApiException and keep row 32; only the successful one removes
        // it.
        replyCode(500);
        run(o -> KitApiClient.deleteCustomEmotion(stored, o)).assertError(ApiException.class);
        assertEquals("32q 33r", emotions());
        reply("null");
        run(o -> KitApiClient.deleteCustomEmotion(stored, o)).assertComplete();
        assertEquals("33r", emotions());
        assertEquals("/api/emotion/collect /api/emotion/list?page=0&size=10000 /api/emotion/delete?id=32",
                path() + " " + path() + " " + path());
    }

    @Test
    public void discoverAndNoticesHandOnTheReply() throws Exception {
        signIn();
        reply("[{'name':'w'}]");
        List<ApiDiscoverWebResponse> webs = value(KitApiClient::getDiscoverWebs);
        reply("{'title':'t'}");
        ApiSitePostResponse post = value(KitApiClient::getSitePost);
        reply("{'title':'u'}");
        ApiSitePostResponseV2 postV2 = value(KitApiClient::getSitePostV2);
        reply("{'versionCode':3}");
        ApiUpdateResponse update = value(KitApiClient::checkUpdate);
        assertEquals("w t u 3", webs.get(0).getName() + " " + post.getTitle() + " " + postV2.getTitle() + " " + update.getVersionCode());
        assertEquals("/api/discover/webs /api/site/post /api/site/post/v2 /api/app/update", path() + " " + path() + " " + path() + " " + path());
    }

    /** Each timer is recorded once queued; the retried requests run on this thread, inside advanceTimeBy. */
    @Test
    public void discoverV2RetriesEveryTwoSeconds() throws Exception {
        // Delays in milliseconds of every task scheduled directly, added after the TestScheduler
        // has queued it.
        List<Long> timers = new CopyOnWriteArrayList<>();
        TestScheduler clock = new TestScheduler();
        // Workers and direct tasks both go to the TestScheduler, so nothing delayed runs until
        // advanceTimeBy.
        Scheduler recording = new Scheduler() {
            @Override
            public Worker createWorker() {
                return clock.createWorker();
            }

            @Override
            public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
                Disposable task = clock.scheduleDirect(run, delay, unit);
                timers.add(unit.toMillis(delay));
                return task;
            }
        };
        clockFor(KitApiClient.class, recording);
        try {
            signIn();
            // Two failures and then a success mean the first request and two retries reach the
            // server.
            server.enqueue(new MockResponse().setResponseCode(500));
            server.enqueue(new MockResponse().setResponseCode(500));
            reply("{'version':2}");
            TestObserver<ApiDiscoverV2Response> o = new TestObserver<>();
            KitApiClient.getDiscoverWebsV2(o);
            // Waits until the first retry delay of 2000 ms has been scheduled before moving the
            // clock.
            await(() -> timers.contains(2000L));
            // After the first failure the count is 1; 1999 ms later it is still 1, and at 2000 ms
            // it becomes 2. The next round moves it from 2 to 3.
            for (int count = 2; count <= 3; count++) {
                clock.advanceTimeBy(1999, TimeUnit.MILLISECONDS);
                assertEquals(count - 1, server.getRequestCount());
                clock.advanceTimeBy(1, TimeUnit.MILLISECONDS);
                assertEquals(count, server.getRequestCount());
            }
            assertEquals(2, done(o).assertComplete().values().get(0).getVersion());
            reply("null");
            // A null reply completes with no value instead of an error.
            run(KitApiClient::getDiscoverWebsV2).assertComplete().assertNoValues();
        } finally {
            // Resets the computation scheduler handler so that later tests do not run on the test
            // clock.
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }
}
