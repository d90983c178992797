/*
 * Checks the contacts and friend-group calls against the mock server and the local database.
 * Friend lists are stored and then read back, while search and friend requests store nothing until
 * a friend is accepted. Online state is polled on a timer. Group, alias and tag changes follow the
 * server's answers and post "friend_update". Each answer is queued with reply or replyCode before
 * its call, and most calls go through run from ProfileApiTest.
 */
package com.selmetix.imlib.api;

import static com.selmetix.imlib.api.ProfileApiTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.selmetix.imlib.WindTestCase;
import com.selmetix.imlib.api.request.ApiAddFriendRequest;
import com.selmetix.imlib.api.request.ApiFriendGroupCreateRequest;
import com.selmetix.imlib.api.request.ApiFriendGroupNameChangeRequest;
import com.selmetix.imlib.api.request.ApiFriendGroupUpdateRequest.ApiFriendGroupUpdateRequestBuilder;
import com.selmetix.imlib.api.request.ApiFriendsRequest;
import com.selmetix.imlib.api.response.ApiCheckUserOnlineResponse;
import com.selmetix.imlib.api.response.ApiGetAddFriendsResponse;
import com.selmetix.imlib.api.response.ApiUserProfileResponse;
import com.selmetix.imlib.bean.Optional;
import com.selmetix.imlib.db.entity.FriendGroupEntity;
import com.selmetix.imlib.db.entity.FriendRelationEntity;
import com.selmetix.imlib.db.inner.FriendExtra;

import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class ContactsApiTest extends WindTestCase {

    /**
     * Holds the uids of the "friend_update" posts, collected once the last test starts observing.
     */
    private final List<Long> updates = new ArrayList<>();

    private FriendRelationEntity relation(long uid) {
        // Null when no relation for ME and that uid is stored.
        return db().userDao().getFriendRelation(ME, uid);
    }

    private void friend(long uid, long tag) {
        db().userDao().insertFriendRelation(FriendRelationEntity.FriendRelationEntityBuilder.aFriendRelationEntity()
                .withLoginId(ME).withUid(uid).withFriendTagId(tag).build());
    }

    private static String sorted(List<String> items) {
        Collections.sort(items);
        return items.toString();
    }

    private static String friends(List<FriendExtra> friends) {
        List<String> out = new ArrayList<>();
        for (FriendExtra f : friends) {
            FriendRelationEntity r = f.getRelation();
            // Prints the uid, then the user's Latin name if a user row is joined, then the top and
            // mute flags; a friend without a user row prints just the uid and the flags.
            out.add(r.getUid() + (f.getUser() == null ? "" : f.getUser().getLatin()) + r.isTop() + r.isMute());
        }
        // Sorted as strings, so 10 and 11 come before 9.
        return sorted(out);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void friendListStoresUsersAndRelationsThenEmitsTheStoredList() throws Exception {
        signIn();
        // Friend 11 is stored locally only, with no user row; the expected list shows it kept
        // beside the server's friends.
        friend(11, 0);
        // As the expected string shows, top 1 becomes true, top 2 becomes false, and a missing
        // mute is false.
        reply("{'userProfileResponseList':[{'id':9,'name':'张三','top':1,'mute':1},{'id':10,'name':'李四','top':2}]}");
        String emitted = friends((List<FriendExtra>) run(o -> KitContactsApiClient.getFriends(new ApiFriendsRequest(), o)));
        // The Latin names appear in capitals, derived from the names given.
        assertEquals("[10LISIfalsefalse, 11falsefalse, 9ZHANGSANtruetrue]", emitted);
        // The emitted list matches what the database now holds.
        assertEquals(emitted, friends(db().userDao().getFriends(ME)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void findAndAddStoreNothingUntilAFriendIsAccepted() throws Exception {
        signIn();
        reply("{'id':9,'name':'Nine'}");
        assertEquals("Nine", ((ApiUserProfileResponse) run(o -> KitContactsApiClient.searchUser("nine", o))).getName());
        // Search sends the account as a query parameter.
        assertEquals("/api/user/profile/account?account=nine", take().getPath());
        ApiAddFriendRequest add = new ApiAddFriendRequest();
        add.setUserId(9);
        reply("'sent'");
        assertEquals("sent", ((Optional<?>) run(o -> KitContactsApiClient.addFriend(add, o))).get());
        assertEquals("{\"userId\":9}", take().getBody().readUtf8());
        reply("[{'userId':9,'message':'hi'}]");
        assertEquals("hi", ((List<ApiGetAddFriendsResponse>) run(KitContactsApiClient::getAddFriends)).get(0).getMessage());
        assertEquals("/api/friend/add/list", take().getPath());
        // Search, add and the request list leave no user row for 9 and no friends.
        assertNull(db().userDao().getUser(9));
        assertTrue(db().userDao().getFriends(ME).isEmpty());

        // Two answers: null data for the accept, then the profile fetched next.
        reply("null");
        reply("{'id':9,'name':'Nine','relation':1,'alias':'n'}");
        // Accepting yields an empty string once both requests are done.
        assertEquals("", run(o -> KitContactsApiClient.acceptFriend(9, o)));
        assertEquals("/api/friend/accept?uid=9", take().getPath());
        assertEquals("/api/user/profile?uid=9", take().getPath());
        // The fetched profile is stored as user 9, and its alias is stored on the relation.
        assertEquals("Nine", db().userDao().getUser(9).getName());
        assertEquals("n", relation(9).getAlias());
    }

    @Test
    public void onlineStateIsPolledEverySixtySeconds() {
        signIn();
        reply("{'online':true}");
        reply("{'online':false}");
        TestScheduler clock = new TestScheduler();
        TestObserver<Optional<ApiCheckUserOnlineResponse>> online = new TestObserver<>();
        // Only the first poll's timer goes on the clock: the poll runs within the call.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        try {
            KitApiClient.checkUserOnline(9, online);
        } finally {
            // reset also drops the setup's timer pool handler for the rest of this test.
            RxJavaPlugins.reset();
        }
        // At 59 seconds only the immediate first poll has emitted.
        clock.advanceTimeBy(59, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        online.assertValueCount(1);
        // The sixtieth second fires the second poll, which gets the second queued reply.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        await(() -> online.valueCount() == 2);
        // Disposing stops further polls before the test ends.
        online.dispose();
        assertTrue(online.values().get(0).get().isOnline() && !online.values().get(1).get().isOnline());
    }

    private String groups() {
        List<String> out = new ArrayList<>();
        for (FriendGroupEntity g : db().friendGroupDao().getFriendGroups(ME)) {
            // Joins nid and name, sorted like the friend list.
            out.add(g.getNid() + g.getName());
        }
        return sorted(out);
    }

    /** updateUserAliasAndGroup for friend 9 with the two answers: result, stored tag and alias, friend_update posts. */
    private String aliasAndGroup(long tag, int groupCode, int aliasCode) {
        // The first queued code answers the group change and the second answers the alias change,
        // as the stored results show.
        replyCode(groupCode);
        replyCode(aliasCode);
        Object result = run(o -> KitApiClient.updateUserAliasAndGroup(9, tag, "a" + tag, o));
        return result + " " + relation(9).getFriendTagId() + " " + relation(9).getAlias() + " " + updates;
    }

    @Test
    public void friendGroupsFollowTheServer() {
        signIn();
        // Both create variants store the new group from the server's reply.
        reply("{'id':1,'name':'A'}");
        run(o -> KitApiClient.createFriendGroup(new ApiFriendGroupCreateRequest(), o));
        reply("{'id':2,'name':'B'}");
        run(o -> KitApiClient.createFriendGroupRx(new ApiFriendGroupCreateRequest(), o));
        assertEquals("[1A, 2B]", groups());
        reply("[{'id':2,'name':'B2'},{'id':3,'name':'C'}]");
        run(KitApiClient::getFriendGroupList);
        // The fetched list replaces the stored groups: group 1 is dropped, group 2 is renamed and
        // group 3 is added.
        assertEquals("[2B2, 3C]", groups());
        ApiFriendGroupNameChangeRequest rename = new ApiFriendGroupNameChangeRequest();
        rename.setFriendTagId(3);
        rename.setName("D");
        // A 200 envelope with null data is enough for the rename to be stored.
        replyCode(200);
        run(o -> KitApiClient.changeFriendGroupNameRx(rename, o));
        assertEquals("[2B2, 3D]", groups());

        friend(9, 3);
        replyCode(200);
        // Deleting group 3 moves friend 9 back to tag 0.
        run(o -> KitApiClient.deleteFriendGroupRx(3, o));
        assertEquals(0, relation(9).getFriendTagId());
        friend(9, 2);
        replyCode(200);
        run(o -> KitApiClient.deleteFriendGroup(2, o));
        // After both deletes no group is stored.
        assertEquals("[]", groups());
        assertEquals(0, relation(9).getFriendTagId());
        replyCode(200);
        // The moved friend comes back with tag 5, as sent.
        FriendExtra moved = (FriendExtra) run(o -> KitApiClient.updateFriendToGroup(ApiFriendGroupUpdateRequestBuilder
                .anApiFriendGroupUpdateRequest().withFriendUserId(9).withFriendTagId(5).build(), o));
        assertEquals(5, moved.getRelation().getFriendTagId());

        LiveEventBus.get("friend_update", Long.class).observeForever(updates::add);
        // Both changes succeed: the result is true, tag 6 and alias a6 are stored, and one post is
        // made for uid 9.
        assertEquals("true 6 a6 [9]", aliasAndGroup(6, 200, 200));
        // The alias change is refused: the result is false, yet tag 7 is stored, the alias stays
        // a6 and nothing is posted.
        assertEquals("false 7 a6 [9]", aliasAndGroup(7, 200, 500));
        // The group change is refused: the tag stays 7, alias a8 is stored and a second post
        // follows, so in these cases a post follows each stored alias change.
        assertEquals("false 7 a8 [9, 9]", aliasAndGroup(8, 500, 200));
    }
}
