/*
 * Tests the login API calls against the mock HTTP server supplied by WindTestCase. Each test
 * queues replies, calls a KitApiLoginClient or KitApiClient method with a TestObserver, and waits
 * for it to terminate. It then checks the recorded request's path and JSON body along with the
 * delivered value or error. Expected JSON is written with single quotes, which the helpers swap
 * for double quotes before comparing. Some tests replace the server's dispatcher or install a test
 * clock; the phone-code test resets RxJavaPlugins when done.
 */
package com.lanbevan.wind.api;

import static org.junit.Assert.assertEquals;

import com.lanbevan.wind.api.request.ApiCheckInviteCodeRequest;
import com.lanbevan.wind.api.request.ApiCheckPhoneCodeRequest;
import com.lanbevan.wind.api.request.ApiForgetPasswordCheckAccountRequest;
import com.lanbevan.wind.api.request.ApiForgetPasswordVerifyQuestionRequest;
import com.lanbevan.wind.api.request.ApiLoginByPhoneRequest;
import com.lanbevan.wind.api.request.ApiResetPasswordRequest;
import com.lanbevan.wind.api.response.ApiForgetPasswordCheckAccountResponse;
import com.selmetix.imlib.WindTestCase;
import com.selmetix.imlib.api.KitApiClient;
import com.selmetix.imlib.api.request.ApiLoginByQRCodeRequest;
import com.selmetix.imlib.api.request.ApiPushAuthRequest;
import com.selmetix.imlib.api.request.ApiRegisterAccountRequest;
import com.selmetix.imlib.api.request.ApiRegisterCheckAccountRequest;
import com.selmetix.imlib.api.response.ApiDefaultAvatarResponse;
import com.selmetix.imlib.api.response.ApiLoginResponse;
import com.selmetix.imlib.api.response.RegisterConfig;
import com.selmetix.imlib.bean.Optional;
import com.selmetix.imlib.connect.TokenManager;
import com.selmetix.imlib.connect.http.error.ApiException;
import com.selmetix.imlib.connect.http.error.Errors;
import com.selmetix.imlib.db.manager.WindPushManager;

import io.reactivex.Observer;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class KitApiLoginClientTest extends WindTestCase {

    /** Queues the replies, makes the call, checks the first request it sends and returns the one value. */
    @SafeVarargs
    private final <T> T call(String path, String body, Consumer<Observer<T>> call, String... replies) throws Exception {
        for (String reply : replies) {
            reply(reply);
        }
        TestObserver<T> o = new TestObserver<>();
        call.accept(o);
        done(o).assertNoErrors().assertValueCount(1);
        sent(path, body);
        return o.values().get(0);
    }

    /**
     * Takes the next recorded request and expects path "/api/" + path. The body must equal the
     * expected JSON after swapping ' for ", for example "{'phone':'p'}" becomes {"phone":"p"}. The
     * request is returned so callers can check headers.
     */
    private RecordedRequest sent(String path, String body) throws Exception {
        RecordedRequest r = take();
        assertEquals("/api/" + path, r.getPath());
        assertEquals(body.replace('\'', '"'), r.getBody().readUtf8());
        return r;
    }

    /**
     * The predicate casts to ApiException, so any other error type makes the cast fail and the
     * test errors instead of passing.
     */
    private static void fails(TestObserver<?> o, int code, String message) {
        done(o).assertNoValues().assertError(e -> ((ApiException) e).getCode() == code
                && ((ApiException) e).getDisplayMessage().equals(message));
    }

    @Test
    public void registerStoresTokenAndLinksPushTokenOnlyWhenSet() throws Exception {
        signIn();
        ApiRegisterAccountRequest request = new ApiRegisterAccountRequest();
        request.setAccount("a");
        ApiLoginResponse r = call("user/register/openid", "{'account':'a'}",
                o -> KitApiLoginClient.registerOpenId(request, o), "{'token':'t1','userId':9}");
        assertEquals("t1", r.getToken());
        assertEquals("t1", TokenManager.getToken());
        assertEquals(1, server.getRequestCount());
        WindPushManager.setToken("pt", 3);
        r = call("user/register", "{'account':'a'}",
                o -> KitApiLoginClient.register(request, o), "{'token':'t2','userId':8}", "'ok'");
        assertEquals("t2", r.getToken());
        // The userId 8 from the second register reply is what TokenManager keeps.
        assertEquals(8, TokenManager.getUserId());
        assertEquals("t2", sent("push/auth", "{'pushType':3,'pushToken':'pt'}").getHeader("token"));
    }

    /**
     * Answers by path instead of from the queue, so checkAccount's two requests get the right
     * reply in whatever order they arrive. The path equal to failPath gets HTTP 500, the config
     * path gets needInviteCode true, and any other path gets true. Passing "" matches no path, so
     * nothing fails.
     */
    private void serveCheckAccount(String failPath) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                return r.getPath().equals(failPath) ? new MockResponse().setResponseCode(500) : new MockResponse()
                        .setBody(envelope(200, r.getPath().endsWith("config") ? "{'needInviteCode':true}" : "true"));
            }
        });
    }

    @Test
    public void checkAccountCombinesBothAnswersOrGivesTheOneError() {
        signIn();
        ApiRegisterCheckAccountRequest request = new ApiRegisterCheckAccountRequest();
        serveCheckAccount("");
        TestObserver<RegisterConfig> o = new TestObserver<>();
        KitApiLoginClient.checkAccount(request, o);
        // One combined value holds both answers: the account check's true and the config's
        // needInviteCode.
        done(o).assertValue(c -> c.getAvailable().getData() && c.getResponse().isNeedInviteCode()).assertComplete();
        // Failing either request in turn must give one error mentioning 500 and no value, not a
        // partial result.
        for (String path : new String[]{"/api/user/register/check/account", "/api/user/register/config"}) {
            serveCheckAccount(path);
            KitApiLoginClient.checkAccount(request, o = new TestObserver<>());
            done(o).assertNoValues().assertError(e -> e.getMessage().contains("500"));
        }
    }

    @Test
    public void phoneCodesFollowCheckPhoneAndLoginCodeCountsDown() throws Exception {
        signIn();
        Optional<String> code = call("user/register/check/phone", "{'phone':'p'}",
                o -> KitApiLoginClient.getRegisterPhoneCode("p", o), "false", "'sent'");
        assertEquals("sent", code.get());
        sent("user/phone/code", "{'phone':'p'}");
        reply("true");
        TestObserver<Optional<String>> register = new TestObserver<>();
        KitApiLoginClient.getRegisterPhoneCode("p", register);
        fails(register, Errors.ERROR_PHONE_EXITS, Errors.getErrorMessage(Errors.ERROR_PHONE_EXITS));
        reply("false");
        TestObserver<Long> login = new TestObserver<>();
        KitApiLoginClient.getLoginPhoneCode("p", login);
        fails(login, Errors.ERROR_PHONE_NOT_FOUND, Errors.getErrorMessage(Errors.ERROR_PHONE_NOT_FOUND));
        assertEquals(4, server.getRequestCount());
        // With a registered phone, the login code request is followed by a countdown timed by the
        // test clock. The finally block resets RxJavaPlugins so that clock does not leak into
        // other tests.
        TestScheduler clock = new TestScheduler();
        clockFor(KitApiLoginClient.class, clock);
        try {
            reply("true");
            reply("'sent'");
            TestObserver<Long> countdown = new TestObserver<>();
            KitApiLoginClient.getLoginPhoneCode("p", countdown);
            // Time on a TestScheduler only moves when advanced, so each check pushes the clock a
            // minute forward until the countdown ends.
            await(() -> {
                clock.advanceTimeBy(1, TimeUnit.MINUTES);
                return countdown.isTerminated();
            });
            // The countdown emits 61 values, from 60 down to 0 inclusive. The two extra requests
            // bring the total to 6.
            countdown.assertValueCount(61).assertComplete();
            assertEquals(60, (long) countdown.values().get(0));
            assertEquals(0, (long) countdown.values().get(60));
            assertEquals(6, server.getRequestCount());
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void passThroughCallsSendRequestsAndHandOnReplies() throws Exception {
        signIn();
        ApiLoginByPhoneRequest phone = new ApiLoginByPhoneRequest();
        phone.setPhone("p");
        ApiLoginResponse login = call("user/login/phone", "{'phone':'p'}",
                o -> KitApiLoginClient.loginByPhone(phone, o), "{'token':'t'}");
        assertEquals("t", login.getToken());
        ApiCheckPhoneCodeRequest phoneCode = new ApiCheckPhoneCodeRequest();
        phoneCode.setCode("c");
        Optional<String> s = call("user/phone/code/check", "{'code':'c'}",
                o -> KitApiLoginClient.checkPhoneCode(phoneCode, o), "'a'");
        assertEquals("a", s.get());
        ApiCheckInviteCodeRequest invite = new ApiCheckInviteCodeRequest();
        invite.setInviteCode("i");
        s = call("user/invite/check", "{'inviteCode':'i'}", o -> KitApiLoginClient.checkInviteCode(invite, o), "'b'");
        assertEquals("b", s.get());
        ApiForgetPasswordCheckAccountRequest account = new ApiForgetPasswordCheckAccountRequest();
        account.setAccount("u");
        Optional<ApiForgetPasswordCheckAccountResponse> question = call("user/password/forget/account",
                "{'account':'u'}", o -> KitApiLoginClient.forgetPasswordCheckAccount(account, o), "{'question':'q'}");
        assertEquals("q", question.get().getQuestion());
        ApiForgetPasswordVerifyQuestionRequest answer = new ApiForgetPasswordVerifyQuestionRequest();
        answer.setAnswer("x");
        s = call("user/password/forget/question", "{'answer':'x'}",
                o -> KitApiLoginClient.forgetPasswordVerifyQuestion(answer, o), "'c'");
        assertEquals("c", s.get());
        ApiResetPasswordRequest reset = new ApiResetPasswordRequest();
        reset.setPassword("pw");
        s = call("user/password/reset", "{'password':'pw'}", o -> KitApiLoginClient.resetPassword(reset, o), "'d'");
        assertEquals("d", s.get());
        Optional<List<ApiDefaultAvatarResponse>> avatars = call("user/avatar/default", "",
                KitApiLoginClient::getDefaultAvatar, "[{'url':'v'}]");
        assertEquals("v", avatars.get().get(0).getUrl());
        ApiPushAuthRequest push = ApiPushAuthRequest.ApiPushAuthRequestBuilder.anApiPushAuthRequest()
                .withPushType(2).withPushToken("pt").build();
        s = call("push/auth", "{'pushType':2,'pushToken':'pt'}", o -> KitApiClient.apiPushAuth(push, o), "'e'");
        assertEquals("e", s.get());
        ApiLoginByQRCodeRequest qr = new ApiLoginByQRCodeRequest();
        qr.setCode("qr");
        s = call("login/qrcode", "{'code':'qr'}", o -> KitApiClient.loginByQRCode(qr, o), "'f'");
        assertEquals("f", s.get());
    }

    @Test
    public void nonOkCodeReachesOnErrorAsApiException() {
        signIn();
        // A reply carrying code 1500 must reach onError as an ApiException with that code and
        // display message m1500, and deliver no value.
        replyCode(1500);
        TestObserver<Optional<String>> o = new TestObserver<>();
        KitApiLoginClient.resetPassword(new ApiResetPasswordRequest(), o);
        fails(o, 1500, "m1500");
    }
}
