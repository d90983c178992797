/*
 * Checks KitApiClient's own-profile, avatar, account-safety and friend-setting calls against a
 * scripted HTTP server and the local database. Replies are queued before each call and requests
 * are taken afterwards, in call order. The profile edits also show that each edit builds its
 * request from the profile stored by the previous call.
 */
package com.selmetix.imlib.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.selmetix.imlib.WindClient;
import com.selmetix.imlib.WindTestCase;
import com.selmetix.imlib.api.request.ApiSafetyChangePasswordRequest;
import com.selmetix.imlib.api.request.ApiSecretProtectionVerifyRequest;
import com.selmetix.imlib.api.request.ApiUserUpdateFriendAliasDescRequest;
import com.selmetix.imlib.api.request.ApiUserUpdateFriendAliasRequest.ApiUserUpdateFriendAliasRequestBuilder;
import com.selmetix.imlib.api.request.ApiUserUpdateFriendTopRequest;
import com.selmetix.imlib.api.request.ApiUserUpdateMuteRequest;
import com.selmetix.imlib.api.request.UserSafetyQuestionRequest;
import com.selmetix.imlib.api.response.ApiSafetyQuestionResponse;
import com.selmetix.imlib.bean.Optional;
import com.selmetix.imlib.connect.PathSource;
import com.selmetix.imlib.connect.http.error.ApiException;
import com.selmetix.imlib.db.entity.FriendRelationEntity;
import com.selmetix.imlib.db.entity.RoomEntity;
import com.selmetix.imlib.db.entity.UserEntity;

import io.reactivex.observers.TestObserver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.function.Consumer;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class ProfileApiTest extends WindTestCase {

    /** Makes the call with a new observer; returns the first value once it completed. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static Object run(Consumer<TestObserver> call) {
        TestObserver o = new TestObserver();
        call.accept(o);
        // Checking for no errors first means a failure names the error instead of only reporting
        // that the call did not complete.
        done(o).assertNoErrors().assertComplete();
        return o.values().isEmpty() ? null : o.values().get(0);
    }

    /** The server echoes the profile it got; checks that it got {@code sent}. */
    private void edit(String sent, Consumer<TestObserver> call) throws Exception {
        // The echo puts id 7 before the sent fields: dropping the brace of "{'avatar':'a',...}"
        // gives "{'id':7,'avatar':'a',...}".
        reply("{'id':7," + sent.substring(1));
        run(call);
        RecordedRequest request = take();
        assertEquals("/api/user/profile/mine/update", request.getPath());
        // Turns double quotes back into single ones so the body compares with sent; this works
        // only while no value holds a quote.
        assertEquals(sent, request.getBody().readUtf8().replace('"', '\''));
    }

    @Test
    public void ownProfileIsStoredAndEachEditResendsItWithOneFieldChanged() throws Exception {
        signIn();
        reply("{'id':7,'avatar':'a','age':20,'name':'Me','signature':'s','sex':1}");
        run(KitApiClient::getMineUserProfile);
        assertEquals("/api/user/profile/mine", take().getPath());
        assertEquals("Me", db().userDao().getUser(ME).getName());
        // Each edit resends the whole profile, keeping earlier changes such as name N in the later
        // edits.
        edit("{'avatar':'a','age':20,'name':'N','signature':'s','sex':1}", o -> KitApiClient.changeMineName("N", o));
        edit("{'avatar':'a','age':30,'name':'N','signature':'s','sex':1}", o -> KitApiClient.changeMineAge(30, o));
        edit("{'avatar':'a','age':30,'name':'N','signature':'s','sex':2}", o -> KitApiClient.changeMineSex(2, o));
        edit("{'avatar':'a','age':30,'name':'N','signature':'t','sex':2}", o -> KitApiClient.changeMineSign("t", o));
        assertEquals("t", db().userDao().getUser(ME).getSignature());
    }

    /** Sets a noisy PNG of the given side as avatar; returns the upload. */
    private String avatar(int side) throws Exception {
        File picture = new File(WindClient.getApp().getCacheDir(), side + ".png");
        // Random pixels seeded by the side are hard for PNG to compress, so the 500 side gives a
        // large file and the 20 side a small one.
        Bitmap bitmap = Bitmap.createBitmap(new Random(side).ints(side * side).toArray(), side, side, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Two replies are queued: the upload gets the path and the profile update gets the user
        // with that avatar.
        reply("'u" + side + "'");
        reply("{'id':7,'name':'Me','avatar':'u" + side + "'}");
        run(o -> KitApiClient.changeMineAvatar(picture, o));
        RecordedRequest upload = take();
        assertEquals("/api/file/upload/", upload.getPath());
        // Age and sex are 0 and there is no signature because the user row inserted by the test
        // holds only the uid and the name.
        assertEquals("{'avatar':'u" + side + "','age':0,'name':'Me','sex':0}", take().getBody().readUtf8().replace('"', '\''));
        assertEquals("u" + side, db().userDao().getUser(ME).getAvatar());
        return upload.getBody().readUtf8();
    }

    @Test
    public void avatarIsReencodedOnlyAbove400KbThenUploadedAndTheReplyStored() throws Exception {
        signIn();
        db().userDao().insertUser(UserEntity.UserEntityBuilder.anUserEntity().withUid(ME).withName("Me").build());
        // The large picture is written as a new file in the image folder, and that file, not
        // 500.png, is the one uploaded.
        String big = avatar(500);
        File[] made = PathSource.getImageFiles().listFiles();
        assertEquals(1, made.length);
        assertTrue(big.contains("filename=\"" + made[0].getName() + "\""));
        // The small picture is uploaded under its own name, and no second file appears in the
        // image folder.
        assertTrue(avatar(20).contains("filename=\"20.png\""));
        assertEquals(1, PathSource.getImageFiles().listFiles().length);
    }

    @Test
    public void accountSafetyCallsHandOnTheServersResult() {
        signIn();
        // Four replies are queued for the four calls, in the order they are made; each result
        // comes back wrapped in an Optional.
        reply("'p'");
        reply("{'question':'q'}");
        reply("'u'");
        reply("'v'");
        assertEquals("p", ((Optional<?>) run(o -> KitApiClient.changePassword(new ApiSafetyChangePasswordRequest(), o))).get());
        assertEquals("q", ((ApiSafetyQuestionResponse) ((Optional<?>) run(KitApiClient::getSafetyQuestion)).get()).getQuestion());
        assertEquals("u", ((Optional<?>) run(o -> KitApiClient.updateUserSafetyQuestion(new UserSafetyQuestionRequest(), o))).get());
        assertEquals("v", ((Optional<?>) run(o -> KitApiClient.verifySecretQuestion(new ApiSecretProtectionVerifyRequest(), o))).get());
    }

    private String friend() {
        FriendRelationEntity r = db().userDao().getFriendRelation(ME, 9);
        return r.getAlias() + " " + r.getAliasDesc() + " " + r.isTop() + " " + r.isMute();
    }

    @Test
    public void userProfileIsStoredAndFriendSettingsChangeOnlyOnceAccepted() throws Exception {
        signIn();
        // top 1 is stored as true, while mute 2 reads as false.
        reply("{'id':9,'name':'Nine','relation':1,'top':1,'mute':2,'alias':'a','longAlias':'d'}");
        run(o -> KitApiClient.getUserProfile(9, o));
        assertEquals("/api/user/profile?uid=9", take().getPath());
        assertEquals("Nine", db().userDao().getUser(9).getName());
        assertEquals("a d true false", friend());
        // A private room for user 9 lets the later mute check reach the room row too.
        RoomEntity room = new RoomEntity();
        room.setLoginId(ME);
        room.setRoomId(9);
        db().roomDao().insertRoom(room);

        ApiUserUpdateFriendTopRequest top = new ApiUserUpdateFriendTopRequest();
        top.setUserId(9);
        // The refused request must leave the stored flags as they were.
        replyCode(500);
        TestObserver refused = new TestObserver();
        KitApiClient.topRelationUser(top, refused);
        done(refused).assertError(ApiException.class);
        assertEquals("a d true false", friend());
        replyCode(200);
        // The request sets no change, and once accepted the stored top flag ends false.
        run(o -> KitApiClient.topRelationUser(top, o));
        assertEquals("a d false false", friend());

        ApiUserUpdateMuteRequest mute = new ApiUserUpdateMuteRequest();
        mute.setUserId(9);
        mute.setChange(1);
        replyCode(200);
        run(o -> KitApiClient.updateUserMute(mute, o));
        assertEquals("a d false true", friend());
        assertTrue(db().roomDao().getRoom(ME, 9, false).isMute());

        replyCode(200);
        run(o -> KitApiClient.setUserAlias(ApiUserUpdateFriendAliasRequestBuilder.anApiUserUpdateFriendAliasRequest()
                .withFriendUserId(9).withAlias("b").build(), o));
        assertEquals("b d false true", friend());
        ApiUserUpdateFriendAliasDescRequest desc = new ApiUserUpdateFriendAliasDescRequest();
        desc.setFriendUserId(9);
        desc.setLongAlias("e");
        replyCode(200);
        // setUserAliasDescWithAlias sends two requests, so two replies are queued; it emits true
        // once both are accepted.
        replyCode(200);
        assertEquals(true, run(o -> KitApiClient.setUserAliasDescWithAlias(ApiUserUpdateFriendAliasRequestBuilder
                .anApiUserUpdateFriendAliasRequest().withFriendUserId(9).withAlias("c").build(), desc, o)));
        assertEquals("c e false true", friend());

        replyCode(200);
        run(o -> KitApiClient.deleteFriend(9, o));
        // Deleting the friend removes the whole relation row.
        assertNull(db().userDao().getFriendRelation(ME, 9));
    }
}
