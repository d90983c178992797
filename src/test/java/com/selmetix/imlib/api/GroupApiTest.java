/*
 * Checks KitApiClient's group calls against a scripted HTTP server. Each test queues a reply,
 * makes the call with a TestObserver, then compares the recorded request and the rows the call
 * left in the local database. Replies and request objects are written with single quotes, which
 * the helpers turn into JSON. Replies are consumed in the order the calls are made, and take()
 * hands back requests in that same order. So every request a call makes, including the extra ones
 * some calls make themselves, must be taken or skipped before the next one can be checked.
 */
package com.selmetix.imlib.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.selmetix.imlib.WindTestCase;
import com.selmetix.imlib.api.request.*;
import com.selmetix.imlib.api.response.ApiGroupMemberRequestResponse;
import com.selmetix.imlib.api.response.ApiGroupQRCodeJoinResponse;
import com.selmetix.imlib.bean.Optional;
import com.selmetix.imlib.bean.event.RoomEvent;
import com.selmetix.imlib.connect.http.error.ApiException;
import com.selmetix.imlib.db.entity.*;

import io.reactivex.observers.TestObserver;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

public class GroupApiTest extends WindTestCase {

    /**
     * The group id behind the group() and rel() lookups; the JSON literals in the tests write 5
     * directly, so changing it means changing those strings too.
     */
    private static final long G = 5;

    /**
     * Every single quote becomes a double quote before Gson parses, so "{'groupId':5}" reads as
     * {"groupId":5}; a value can therefore never contain an apostrophe.
     */
    private static <T> T req(String json, Class<T> type) {
        return new Gson().fromJson(json.replace('\'', '"'), type);
    }

    /**
     * Nests a profile and a relationship for one group, with role 1, mute 1 and topTime 3 but no
     * top field; the create test reads these back as role 1, mute true, top false, topTime 3.
     */
    private static String group(long gid, String name) {
        return "{'groupProfileResponse':{'groupId':" + gid + ",'name':'" + name
                + "'},'groupRelationShipResponse':{'groupId':" + gid + ",'role':1,'mute':1,'topTime':3}}";
    }

    /**
     * forbidSpeakEnd is always 9 and the name is "n" plus the uid, so member(8, 2, 1) later shows
     * as "8Admin!9" and stores a user named n8.
     */
    private static String member(long uid, int role, int forbid) {
        return "{'userId':" + uid + ",'role':" + role + ",'forbidSpeak':" + forbid + ",'forbidSpeakEnd':9,'name':'n" + uid + "'}";
    }

    /**
     * Queues the reply before the call so the server already has the answer; the call must
     * complete without error, or the assertion fails.
     */
    private TestObserver<String> ok(String data, Consumer<TestObserver<String>> call) {
        reply(data);
        TestObserver<String> o = new TestObserver<>();
        call.accept(o);
        return done(o).assertComplete();
    }

    /**
     * Queues nothing, so the caller must reply first; it returns the first emitted value and fails
     * when the call emits none.
     */
    private static <T> T value(Consumer<TestObserver<T>> call) {
        TestObserver<T> o = new TestObserver<>();
        call.accept(o);
        return done(o).assertComplete().values().get(0);
    }

    /**
     * Path and body are joined by one space; reading the body drains it, so each recorded request
     * can be printed only once.
     */
    private String sent() throws InterruptedException {
        RecordedRequest request = take();
        return request.getPath() + " " + request.getBody().readUtf8();
    }

    private GroupEntity group() {
        return db().groupDao().getGroup(G);
    }

    private GroupRelationEntity rel() {
        return db().groupRelationDao().getGroupRelation(ME, G);
    }

    /**
     * Sorting by uid makes the text independent of the DAO's order; each member prints as uid,
     * role and, when speaking is forbidden, "!" with its end. Role codes 1, 2, 3 and 5 print as
     * Owner, Admin, Member and Member here.
     */
    private String members() {
        return db().groupMemberDao().getGroupMembers(ME, G).stream().sorted((a, b) -> Long.compare(a.getUid(), b.getUid()))
                .map(m -> m.getUid() + "" + m.getGroupRole() + (m.isForbidSpeak() ? "!" + m.getForbidSpeakEnd() : ""))
                .collect(Collectors.joining(" "));
    }

    /**
     * Fills every table a leave call should clear: the group, ME's relation, one member (uid 8)
     * and a group room with the same id.
     */
    private void seed(long gid) {
        db().groupDao().insertGroup(GroupEntity.GroupEntityBuilder.aGroupEntity().withGid(gid).build());
        db().groupRelationDao().insertGroupRelation(GroupRelationEntity.GroupRelationEntityBuilder.aGroupRelationEntity()
                .withLoginId(ME).withGid(gid).build());
        db().groupMemberDao().insertGroupMembers(Collections.singletonList(GroupMemberEntity.GroupMemberEntityBuilder
                .aGroupMemberEntity().withLoginId(ME).withGid(gid).withUid(8).build()));
        RoomEntity room = new RoomEntity();
        room.setLoginId(ME);
        room.setRoomId(gid);
        room.setGroup(true);
        db().roomDao().insertRoom(room);
    }

    @Test
    public void createAndListFollowTheServer() throws Exception {
        signIn();
        ok(group(G, "g"), o -> KitApiClient.createGroup(req("{'name':'g','remoteIds':[8]}", ApiGroupCreateRequest.class), o));
        // Fixes both the path and the field order of the serialized request body.
        assertEquals("/api/group/create {\"name\":\"g\",\"remoteIds\":[8]}", sent());
        GroupRelationEntity r = rel();
        // mute 1 is stored as true, while top stays false because the reply carries no top field,
        // even though topTime is 3.
        assertEquals("g 1 true false 3", group().getName() + " " + r.getRole() + " " + r.isMute() + " " + r.isTop() + " " + r.getTopTime());
        ok("[" + group(6, "a") + "," + group(8, "b") + "]", o -> KitApiClient.getGroups(o));
        assertEquals("a b", db().groupDao().getGroup(6).getName() + " " + db().groupDao().getGroup(8).getName());
        // Sorted so that the check does not depend on the order in which the DAO returns
        // relations.
        assertEquals("[6, 8]", db().groupRelationDao().getGroupRelations(ME).stream().map(GroupRelationEntity::getGid)
                .sorted().collect(Collectors.toList()).toString());
    }

    @Test
    public void profileCallsStoreTheReply() throws Exception {
        signIn();
        // This reply is flat, not nested: role 2 and top 1 give role 2 and top true, while mute is
        // absent and reads false.
        ok("{'groupId':5,'name':'g','role':2,'top':1,'topTime':4}", o -> KitApiClient.getGroupProfile(G, o));
        GroupRelationEntity r = rel();
        assertEquals("g 2 false true 4", group().getName() + " " + r.getRole() + " " + r.isMute() + " " + r.isTop() + " " + r.getTopTime());
        // The reply's mute 1 reaches the relation row, as the next check shows.
        ok("{'groupId':5,'name':'h','mute':1}", o -> KitApiClient.updateGroupProfile(req("{'groupId':5,'name':'h'}",
                ApiGroupProfileUpdateRequest.class), o));
        assertEquals("h true", group().getName() + " " + rel().isMute());
        ok("{'groupId':5,'name':'h','announcement':'n'}", o -> KitApiClient.updateGroupAnnouncement(req("{'groupId':5}",
                ApiGroupAnnouncementUpdateRequest.class), o));
        assertEquals("n", group().getAnnouncement());
        ok("{'groupId':5,'name':'h','forbidSpeak':1}", o -> KitApiClient.updateGroupManagerForbidSpeck(req("{'groupId':5,'change':1}",
                ApiGroupForbidSpeckRequest.class), o));
        assertEquals(1, group().getForbidSpeak());
        // The known content "pixels" lets the multipart upload body be recognised below.
        File picture = File.createTempFile("pic", ".png");
        picture.deleteOnExit();
        Files.write(picture.toPath(), "pixels".getBytes());
        // Queued before ok adds the profile reply, so the upload is answered with the path and the
        // profile update with the group.
        reply("'u/a.png'");
        ok("{'groupId':5,'name':'h','avatar':'u/a.png'}", o -> KitApiClient.changeGroupAvatar(picture, G, o));
        // Skips the four earlier requests of this test (profile, profile update, announcement,
        // forbid speak), which were never taken.
        for (int i = 0; i < 4; i++) {
            take();
        }
        String upload = sent();
        assertTrue(upload, upload.startsWith("/api/file/upload/ ") && upload.contains("pixels"));
        // The avatar sent in the update is the path the upload reply gave.
        assertEquals("/api/group/profile/update {\"groupId\":5,\"name\":\"h\",\"avatar\":\"u/a.png\"}", sent());
        assertEquals("u/a.png", group().getAvatar());
    }

    @Test
    public void membersFollowTheServer() {
        signIn();
        ok("[" + member(7, 1, 0) + "," + member(8, 2, 1) + "," + member(9, 5, 2) + "]", o -> KitApiClient.getGroupMembers(G, o));
        assertEquals("7Owner 8Admin!9 9Member", members());
        // Queued ahead of the member list that ok adds, so the invite call is answered with [10]
        // first and then with the new member.
        reply("[10]");
        ok("[" + member(10, 3, 0) + "]", o -> KitApiClient.inviteFriend2Group(req("{'groupId':5,'remoteIds':[10]}",
                ApiInviteFriendsRequest.class), o));
        // The member names are also stored as user rows.
        assertEquals("n8 n10", db().userDao().getUser(8).getName() + " " + db().userDao().getUser(10).getName());
        // The replies are null, so the forbid, kick, admin and owner changes checked below come
        // from the requests themselves: 10 gets end 99, 8 loses its "!9" and 9 goes.
        ok("null", o -> KitApiClient.setupGroupMemberForbid(req("{'groupId':5,'remoteId':10,'forbid':1,'forbidTime':99}",
                ApiForbidSpeakRequest.class), o));
        ok("null", o -> KitApiClient.setupGroupMemberForbid(req("{'groupId':5,'remoteId':8,'forbid':0}", ApiForbidSpeakRequest.class), o));
        ok("[9]", o -> KitApiClient.kickMemberFromGroup(req("{'groupId':5,'remoteIds':[9]}", ApiKickMemberRequest.class), o));
        assertEquals("7Owner 8Admin 10Member!99", members());
        ok("null", o -> KitApiClient.setupGroupAdmin(req("{'groupId':5,'remoteId':8,'set':false}", ApiSetupAdminRequest.class), o));
        ok("null", o -> KitApiClient.setupGroupAdmin(req("{'groupId':5,'remoteId':10,'set':true}", ApiSetupAdminRequest.class), o));
        // Handing the group to 8 makes the old owner 7 a Member, giving "7Member 8Owner
        // 10Admin!99".
        ok("null", o -> KitApiClient.translateGroupOwner(req("{'groupId':5,'remoteId':8}", ApiGroupTranslateRequest.class), o));
        assertEquals("7Member 8Owner 10Admin!99", members());
    }

    @Test
    public void leavingRemovesTheLocalRows() throws Exception {
        signIn();
        // Thread-safe because the bus observer adds to the list while this test thread reads it.
        List<RoomEvent> events = new CopyOnWriteArrayList<>();
        LiveEventBus.get("room_delete", RoomEvent.class).observeForever(events::add);
        seed(5);
        seed(6);
        // One group is quit and the other dismissed, so the two outcomes can be told apart below.
        ok("null", o -> KitApiClient.quitGroup(5, o));
        ok("null", o -> KitApiClient.dismissGroup(6, o));
        assertEquals("/api/group/quit?gid=5 /api/group/dismiss?gid=6", take().getPath() + " " + take().getPath());
        // Events arrive asynchronously, so the test waits for both before reading them.
        await(() -> events.size() == 2);
        assertEquals("true5 true6", events.get(0).isGroup() + "" + events.get(0).getRoomId() + " " + events.get(1).isGroup()
                + events.get(1).getRoomId());
        // Quitting keeps the group row; dismissing removes it.
        assertNotNull(db().groupDao().getGroup(5));
        assertNull(db().groupDao().getGroup(6));
        // Both calls remove the relation, the members and the room.
        for (long gid : new long[]{5, 6}) {
            assertNull(db().groupRelationDao().getGroupRelation(ME, gid));
            assertTrue(db().groupMemberDao().getGroupMembers(ME, gid).isEmpty());
            assertNull(db().roomDao().getRoom(ME, gid, true));
        }
    }

    @Test
    public void switchesStoreTheRequestedFlag() throws Exception {
        signIn();
        seed(G);
        // Each entry pairs a switch call with a reader that turns the stored flag into an int;
        // mute and top are booleans, read as 1 or 0. Insertion order keeps the calls and the paths
        // in a fixed sequence.
        Map<BiConsumer<String, TestObserver<String>>, Supplier<Object>> flags = new LinkedHashMap<>();
        flags.put((j, o) -> KitApiClient.updateGroupProfileMute(req(j, ApiGroupProfileMuteRequest.class), o), () -> rel().isMute() ? 1 : 0);
        flags.put((j, o) -> KitApiClient.updateGroupProfileTop(req(j, ApiGroupProfileTopRequest.class), o), () -> rel().isTop() ? 1 : 0);
        flags.put((j, o) -> KitApiClient.updateForbidAddingFriends(req(j, GroupSwitchRequest.class), o), () -> group().getForbidAddingFriends());
        flags.put((j, o) -> KitApiClient.updateGroupManagerShowMemberList(req(j, ApiGroupShowMemberListRequest.class), o),
                () -> group().getHideGroupMemberList());
        flags.put((j, o) -> KitApiClient.updateGroupManagerShowMemberListAll(req(j, ApiGroupShowMemberListRequest.class), o),
                () -> group().getHideGroupMemberListAll());
        flags.put((j, o) -> KitApiClient.updateGroupManagerInviteFriend(req(j, ApiGroupInviteFriendRequest.class), o),
                () -> group().getAllowInviteFromNormalMember());
        flags.put((j, o) -> KitApiClient.updateGroupManagerShowNumberName(req(j, ApiGroupShowNumberNameRequest.class), o),
                () -> group().getHideMemberNameWithNumber());
        flags.put((j, o) -> KitApiClient.updateGroupShowQrCode(req(j, ApiGroupShowQRCodeRequest.class), o), () -> group().getAllowShowQRCode());
        flags.put((j, o) -> KitApiClient.updateGroupJoinRule(req(j, ApiGroupJoinRuleRequest.class), o), () -> group().getVerifyJoinRequest());
        flags.put((j, o) -> KitApiClient.updateGroupRejectMemberQuit(req(j, ApiGroupRejectMemberQuitRequest.class), o),
                () -> group().getRejectMemberQuit());
        // Setting 1 and then 0 shows that each flag follows the request both ways, starting from
        // the seeded defaults.
        for (int change : new int[]{1, 0}) {
            for (Map.Entry<BiConsumer<String, TestObserver<String>>, Supplier<Object>> flag : flags.entrySet()) {
                // The reply is null, so the stored value can only come from the request's change.
                ok("null", o -> flag.getKey().accept("{'groupId':5,'change':" + change + "}", o));
                // The request path is the failure message, naming the switch that went wrong.
                assertEquals(take().getPath(), change, flag.getValue().get());
            }
        }
        // A refused call must raise ApiException and leave the flag at 0, the value the previous
        // round stored.
        replyCode(403);
        TestObserver<String> refused = new TestObserver<>();
        KitApiClient.updateGroupJoinRule(req("{'groupId':5,'change':1}", ApiGroupJoinRuleRequest.class), refused);
        done(refused).assertError(ApiException.class);
        assertEquals(0, group().getVerifyJoinRequest());
    }

    @Test
    public void joiningHandsOnTheServersAnswer() throws Exception {
        signIn();
        // Each reply is queued just before its own call, and the calls run one after another.
        reply("{'groupId':5,'name':'g'}");
        Optional<ApiGroupQRCodeJoinResponse> join = value(o -> KitApiClient.joinGroupByScanQRCode(
                req("{'groupId':5,'fromUserId':8}", ApiGroupJoinByScanQRCodeRequest.class), o));
        reply("[{'groupId':5,'userId':8}]");
        Optional<List<ApiGroupMemberRequestResponse>> asks = value(KitApiClient::getGroupMemberRequest);
        reply("'a'");
        Optional<String> commit = value(o -> KitApiClient.joinGroupCommit(req("{'groupId':5}", ApiGroupJoinRequest.class), o));
        reply("'b'");
        Optional<String> accept = value(o -> KitApiClient.acceptUserJoin(req("{'groupId':5,'userId':8}", ApiAcceptUserJoinRequest.class), o));
        assertEquals("g 8 a b", join.get().getName() + " " + asks.get().get(0).getUserId() + " " + commit.get() + " " + accept.get());
        // Each request is taken in call order.
        assertEquals("/api/group/join/qrcode /api/group/join/requests /api/group/join /api/group/join/accept",
                take().getPath() + " " + take().getPath() + " " + take().getPath() + " " + take().getPath());
    }
}
