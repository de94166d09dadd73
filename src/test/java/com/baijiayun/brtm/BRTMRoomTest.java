/*
 * Robolectric tests run BRTMRoom instances against a local StandInServer that serves RoomService.
 * setUp starts the server on a free port, writes its URL under "brtmUrl" in the "brtc_config"
 * preferences and sets the app id before any room is made. enter creates each room and records it,
 * so tearDown can leave every room before closing the server. Events stores each callback in lists
 * in arrival order, and await runs the main looper until a condition over those lists holds. Some
 * tests reach internal fields through ReflectionHelpers, for example to drop a socket or to read
 * the join flag.
 */
package com.baijiayun.brtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.listener.IBRTMUserListener;
import com.baijiayun.brtm.listener.defalutImpl.BRTMSimpleRoomListener;
import com.baijiayun.brtm.models.BRTMConfig;
import com.baijiayun.brtm.models.BRTMUserInfo;
import com.baijiayun.brtm.models.doc.BRTMDocumentModel;
import com.baijiayun.brtm.models.imodels.IUserModel;
import com.google.gson.JsonPrimitive;

import io.reactivex.plugins.RxJavaPlugins;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import okhttp3.WebSocket;
import okhttp3.mockwebserver.MockResponse;

import org.jaltavia.standin.RoomService;
import org.jaltavia.standin.Sig;
import org.jaltavia.standin.StandInServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The room SDK's jobs, two BRTMRoom instances against the room stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BRTMRoomTest {
    private static final String APP = "app1";
    private static final String ROOM = "room1";
    /** An enter answer whose master server can't be reached. */
    private static final String NO_MASTER = "{\"code\":0,\"data\":{\"partner_config\":{\"ms\":"
            + "{\"url\":\"ws://127.0.0.1:1/ms\",\"wss_ip\":\"127.0.0.1\"}},\"class_data\":{\"room_id\":\"room1\"},"
            + "\"feature_config\":{},\"user_data\":{\"number\":\"1001\",\"type\":0},\"token\":\"t\"}}";

    /** Records what a room tells its app. */
    static class Events extends BRTMSimpleRoomListener implements IBRTMUserListener {
        /**
         * The flags are set by the callbacks and never cleared, and the lists only grow, so tests
         * can index them with get(0) in arrival order.
         */
        boolean joined;
        boolean left;
        final List<BRTMError> errors = new ArrayList<>();
        final List<String> messages = new ArrayList<>();
        final List<String> broadcasts = new ArrayList<>();
        final List<String> usersIn = new ArrayList<>();
        final List<String> usersOut = new ArrayList<>();
        final List<String> found = new ArrayList<>();
        final List<Map<Integer, Boolean>> authUpdates = new ArrayList<>();
        final List<String> authUsers = new ArrayList<>();
        final List<BRTMError> kickOuts = new ArrayList<>();
        /**
         * Unlike the other lists, this one is replaced on each onUserListUpdate, so its size is
         * the size of the latest list sent.
         */
        List<IUserModel> users = new ArrayList<>();

        @Override public void onRoomJoined() { joined = true; }
        @Override public void onLeaveRoom() { left = true; }
        @Override public void onError(BRTMError error) { errors.add(error); }
        /**
         * The value's toString is used, so a Gson JsonPrimitive string keeps its JSON quotes, e.g.
         * key "hello" and value "v1" give hello="v1".
         */
        @Override public void onBroadcastMessageReceived(String key, Object value) { broadcasts.add(key + "=" + value); }
        @Override public void onMessageReceived(String key, Object value, String fromNumber) { messages.add(key + "=" + value + " from " + fromNumber); }
        @Override public void onUserIn(IUserModel user) { usersIn.add(user.getNumber()); }
        @Override public void onUserOut(IUserModel user) { usersOut.add(user.getNumber()); }
        @Override public void onUserListUpdate(List<IUserModel> list) { users = list; }
        @Override public void onBlockUserListUpdate(List<IUserModel> list) { }
        @Override public void onSearchUserResult(List<IUserModel> list) { for (IUserModel user : list) found.add(user.getNumber()); }
        /**
         * authUpdates and authUsers are filled together, so the same index in each describes one
         * notice.
         */
        @Override public void onResponseUserUpdateWithAuth(IUserModel user, Map<Integer, Boolean> modified) { authUpdates.add(modified); authUsers.add(user.getNumber()); }
        @Override public void onKickOut(BRTMError error) { kickOuts.add(error); }
    }

    private StandInServer server;
    private final List<BRTMRoom> rooms = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, and url() then reports the address actually
        // used.
        server = new StandInServer().start(0);
        server.add(new RoomService());
        useHost(server.url());
        BRTMRoom.setAppId(APP);
    }

    @After
    public void tearDown() throws Exception {
        // Every room made by enter or failedEnter is left here, even one that never joined or has
        // already left.
        for (BRTMRoom room : rooms) {
            room.leaveRoom();
        }
        server.close();
    }

    private static void useHost(String url) {
        // commit writes before it returns, unlike apply, so the new host is stored before the test
        // goes on to create a room.
        RuntimeEnvironment.getApplication().getSharedPreferences("brtc_config", Context.MODE_PRIVATE)
                .edit().putString("brtmUrl", url).commit();
    }

    /** Runs the main looper until the condition holds (at most 15 s). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each round, so a condition that already holds returns at
        // once; otherwise each round runs the queued main-looper tasks and sleeps 10 ms so socket
        // threads can progress.
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private BRTMRoom enter(int userId, Events events, boolean waitJoined) throws InterruptedException {
        BRTMRoom room = BRTMRoom.createInstance(RuntimeEnvironment.getApplication());
        // The room is recorded before it joins, so tearDown leaves it even if the join or a later
        // assertion fails.
        rooms.add(room);
        room.setRoomListener(events);
        room.setUserListener(events);
        BRTMConfig config = new BRTMConfig(ROOM, new BRTMUserInfo(userId, BRTMConstants.BRTMUserRole.User),
                Sig.make(APP, ROOM, String.valueOf(userId), 600));
        // The display name follows the number, e.g. 1001 gives "用户1001", which animatedSlides
        // later looks for in a page URL.
        config.userInfo.userName = "用户" + userId;
        room.joinRoomWithConfig(config);
        // Tests that expect the join to fail pass false and wait for an error instead.
        if (waitJoined) {
            await(() -> events.joined);
        }
        return room;
    }

    @Test
    public void enterRoom() throws Exception {
        Events a = new Events();
        BRTMRoom roomA = enter(1001, a, true);
        // The current user's number is the string form of the id given to enter.
        assertEquals("1001", roomA.getCurrentUser().getNumber());
        assertTrue(roomA.getCurrentUser().getUserId() != null);
        assertTrue(a.errors.isEmpty());
    }

    @Test
    public void loadUsersAndSeeASecondUserCome() throws Exception {
        Events a = new Events();
        BRTMRoom roomA = enter(1001, a, true);
        // The user list comes only after loadMoreUser asks for it; a size of 1 is the own user.
        roomA.getOnlineUserManager().loadMoreUser();
        await(() -> a.users.size() == 1);
        enter(1002, new Events(), true);
        // After that first load, a newcomer arrives through onUserIn and also enlarges the list,
        // with no second load.
        await(() -> a.usersIn.contains("1002") && a.users.size() == 2);
        assertEquals(2, roomA.getOnlineUserManager().getOnlineUser().size());
    }

    @Test
    public void leaveRoom() throws Exception {
        Events a = new Events();
        Events b = new Events();
        BRTMRoom roomA = enter(1001, a, true);
        BRTMRoom roomB = enter(1002, b, true);
        await(() -> a.usersIn.contains("1002"));
        roomB.leaveRoom();
        // onLeaveRoom has already fired when leaveRoom returns, so this is checked without
        // waiting.
        assertTrue(b.left);
        await(() -> a.usersOut.contains("1002"));
        // A never called loadMoreUser, and its online list is empty once 1002 is gone.
        assertTrue(roomA.getOnlineUserManager().getOnlineUser().isEmpty());
    }

    @Test
    public void searchUser() throws Exception {
        enter(1002, new Events(), true);
        Events a = new Events();
        BRTMRoom roomA = enter(1001, a, true);
        roomA.getOnlineUserManager().searchUserByUserId("1002");
        // Results arrive through onSearchUserResult, which adds each found user's number.
        await(() -> a.found.contains("1002"));
    }

    @Test
    public void changeUserPermissionBits() throws Exception {
        Events b = new Events();
        enter(1002, b, true);
        Events a = new Events();
        BRTMRoom roomA = enter(1001, a, true);
        roomA.getOnlineUserManager().loadMoreUser();
        await(() -> a.users.size() == 2);
        // A null return means the change was accepted; both the room that made the change and the
        // changed user's room then receive an auth notice.
        assertNull(roomA.getOnlineUserManager().setUserAuthWithIndex("1002", 3, true));
        await(() -> !a.authUpdates.isEmpty() && !b.authUpdates.isEmpty());
        assertEquals(Boolean.TRUE, b.authUpdates.get(0).get(3));
        // A's own copy of 1002's bits has bit 3 set, while bit 2 is still unset.
        assertTrue(roomA.getOnlineUserManager().getUserAuthAtIndex("1002", 3));
        assertTrue(!roomA.getOnlineUserManager().getUserAuthAtIndex("1002", 2));
        // another participant hears of the bits that changed for that user, not of how they differ from its own
        assertNull(roomA.getOnlineUserManager().setUserAuthWithIndex("1002", 5, true));
        await(() -> a.authUpdates.size() == 2);
        // A's second notice holds only bit 5, although bit 3 is also set for 1002 by now.
        assertEquals(Collections.singletonMap(5, true), a.authUpdates.get(1));
    }

    @Test
    public void permissionsOfTwoUsersNotYetKnown() throws Exception {
        enter(1002, new Events(), true);
        enter(1003, new Events(), true);
        Events a = new Events();
        BRTMRoom roomA = enter(1001, a, true);
        // each user is looked up first; the first one's answer comes after the second change is asked
        assertNull(roomA.getOnlineUserManager().setUserAuthWithIndex("1002", 3, true));
        assertNull(roomA.getOnlineUserManager().setUserAuthWithIndex("1003", 5, true));
        await(() -> !a.authUsers.isEmpty());
        // Neither user was loaded, so both changes wait on lookups, and A's first notice concerns
        // 1003 with bit 5 alone.
        assertEquals("1003", a.authUsers.get(0));
        assertEquals(Collections.singletonMap(5, true), a.authUpdates.get(0));
    }

    @Test
    public void kickOutUser() throws Exception {
        Events a = new Events();
        Events b = new Events();
        BRTMRoom roomA = enter(1001, a, true);
        enter(1002, b, true);
        await(() -> a.usersIn.contains("1002"));
        // Only the target receives onKickOut, with code 5004; the room that asked for the kick
        // receives none.
        assertNull(roomA.getOnlineUserManager().requestKickOutUser("1002"));
        await(() -> !b.kickOuts.isEmpty());
        assertEquals(5004, b.kickOuts.get(0).getCode());
        assertTrue(a.kickOuts.isEmpty());
    }

    @Test
    public void sendPeerMessage() throws Exception {
        Events b = new Events();
        enter(1002, b, true);
        Events a = new Events();
        BRTMRoom roomA = enter(1001, a, true);
        // 1002 is not known to A yet: the number is looked up on the server first
        assertNull(roomA.sendMessage("hello", new JsonPrimitive("v1"), "1002"));
        await(() -> b.messages.contains("hello=\"v1\" from 1001"));
        roomA.getOnlineUserManager().loadMoreUser();
        await(() -> a.users.size() == 2);
        // With 1002 now in A's list, a second message is sent without another lookup and arrives
        // as well.
        assertNull(roomA.sendMessage("hello", new JsonPrimitive("v2"), "1002"));
        await(() -> b.messages.contains("hello=\"v2\" from 1001"));
        // A peer message is not echoed back to its sender.
        assertTrue(a.messages.isEmpty());
    }

    @Test
    public void broadcastAndReadTheCache() throws Exception {
        Events a = new Events();
        Events b = new Events();
        BRTMRoom roomA = enter(1001, a, true);
        BRTMRoom roomB = enter(1002, b, true);
        // Broadcasts also reach the sender, so each room counts two; only the one sent with true
        // as the last argument is kept for the cache.
        roomA.sendBroadcastMessage("plain", new JsonPrimitive("p"), false);
        roomA.sendBroadcastMessage("open_doc_id", new JsonPrimitive("d1"), true);
        await(() -> a.broadcasts.size() == 2 && b.broadcasts.size() == 2);
        // B asks for both keys, but its count only rises from 2 to 3, and the extra entry is the
        // cached open_doc_id broadcast.
        roomB.requestBroadcastMessageCache("plain");
        roomB.requestBroadcastMessageCache("open_doc_id");
        await(() -> b.broadcasts.size() == 3);
        assertEquals("open_doc_id=\"d1\"", b.broadcasts.get(2));
    }

    @Test
    public void backInTheRoomAfterTheSocketDrops() throws Exception {
        Events b = new Events();
        BRTMRoom roomB = enter(1002, b, true);
        Events a = new Events();
        BRTMRoom roomA = enter(1001, a, true);
        await(() -> b.usersIn.contains("1001"));
        // A's room-server socket drops as on a network fault; A reconnects and logs in again
        BRTMSDKContextImpl context = ReflectionHelpers.getField(roomA, "sdkContext");
        ((WebSocket) ReflectionHelpers.getField(ReflectionHelpers.getField(context.getRoomServer(), "wsClient"), "webSocket")).cancel();
        // B sees 1001 go and come back, so usersIn holds two entries for 1001 in total.
        await(() -> b.usersOut.contains("1001") && b.usersIn.size() == 2);
        roomB.sendBroadcastMessage("back", new JsonPrimitive("b"), false);
        // A broadcast from B reaching A shows that A is logged in again, and no error was reported
        // along the way.
        await(() -> a.broadcasts.contains("back=\"b\""));
        assertTrue(a.errors.isEmpty());
    }

    @Test
    public void loginTwiceAsOneUser() throws Exception {
        Events first = new Events();
        Events second = new Events();
        enter(1001, first, true);
        enter(1001, second, true);
        // A second login with the same number causes error 3004 in the first room only.
        await(() -> !first.errors.isEmpty());
        assertEquals(3004, first.errors.get(0).getCode());
        assertTrue(second.errors.isEmpty());
    }

    @Test
    public void serverGone() throws Exception {
        Events a = new Events();
        enter(1001, a, true);
        server.close();
        // With the server closed, the joined room reports error 1004.
        await(() -> !a.errors.isEmpty());
        assertEquals(1004, a.errors.get(0).getCode());
    }

    @Test
    public void peerMessagesAreRateLimited() throws Exception {
        Events a = new Events();
        BRTMRoom roomA = enter(1001, a, true);
        enter(1002, new Events(), true);
        await(() -> a.usersIn.contains("1002"));
        // Sixty messages in a row are accepted, and the sixty-first returns error 3003
        // synchronously.
        for (int i = 0; i < 60; i++) {
            assertNull(roomA.sendMessage("m", new JsonPrimitive(i), "1002"));
        }
        assertEquals(3003, roomA.sendMessage("m", new JsonPrimitive(60), "1002").getCode());
    }

    @Test
    public void unknownUserNumber() throws Exception {
        BRTMRoom roomA = enter(1001, new Events(), true);
        // For a number no one has, the kick returns 4001 and the auth read throws a BRTMError with
        // the same code.
        assertEquals(4001, roomA.getOnlineUserManager().requestKickOutUser("9999").getCode());
        try {
            roomA.getOnlineUserManager().getUserAuthAtIndex("9999", 0);
            throw new AssertionError("no error");
        } catch (BRTMError error) {
            assertEquals(4001, error.getCode());
        }
        // The same unknown number with bit index 64 returns code 2000 instead.
        assertEquals(2000, roomA.getOnlineUserManager().setUserAuthWithIndex("9999", 64, true).getCode());
    }

    @Test
    public void failedEnter() throws Exception {
        Events a = new Events();
        BRTMRoom room = BRTMRoom.createInstance(RuntimeEnvironment.getApplication());
        rooms.add(room);
        room.setRoomListener(a);
        // The signature is made for a different room than the config names, so the enter fails
        // with 3000 and onRoomJoined never fires.
        room.joinRoomWithConfig(new BRTMConfig(ROOM, new BRTMUserInfo(1001, BRTMConstants.BRTMUserRole.User),
                Sig.make(APP, "another room", "1001", 600)));
        await(() -> !a.errors.isEmpty());
        assertEquals(3000, a.errors.get(0).getCode());
        assertTrue(!a.joined);
    }

    @Test
    public void masterServerUnreachable() throws Exception {
        // This server answers every request with NO_MASTER, and the host from setUp is replaced
        // for this test only.
        try (StandInServer noMaster = new StandInServer().start(0)) {
            noMaster.add(request -> new MockResponse().setBody(NO_MASTER));
            useHost(noMaster.url());
            Events a = new Events();
            // The test does not wait for a join, because the unreachable master server leads to
            // error 1003 instead.
            enter(1001, a, false);
            await(() -> !a.errors.isEmpty());
            assertEquals(1003, a.errors.get(0).getCode());
            assertTrue(!a.joined);
        }
    }

    @Test
    public void enterAgainAfterLeaving() throws Exception {
        try (StandInServer twice = new StandInServer().start(0)) {
            // the first enter answer names a master server that can't be reached, the next ones the stand-in's
            AtomicBoolean first = new AtomicBoolean(true);
            // Only the first enter request gets NO_MASTER; the handler returns null for any other
            // request, and the RoomService added next serves those.
            twice.add(request -> request.getPath().startsWith("/vrm/api/rmc/room/enter") && first.getAndSet(false)
                    ? new MockResponse().setBody(NO_MASTER) : null);
            twice.add(new RoomService());
            useHost(twice.url());
            Events a = new Events();
            BRTMRoom roomA = enter(1001, a, false);
            await(() -> !a.errors.isEmpty());
            roomA.leaveRoom();
            // the same room enters again, with no new listener
            roomA.joinRoomWithConfig(new BRTMConfig(ROOM, new BRTMUserInfo(1001, BRTMConstants.BRTMUserRole.User),
                    Sig.make(APP, ROOM, "1001", 600)));
            // The room's private isRoomJoined flag is read by reflection until it becomes true
            // after the second enter.
            await(() -> ReflectionHelpers.<Boolean>getField(roomA, "isRoomJoined"));
        }
    }

    @Test
    public void documentViewsBeforeTheirData() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // BRTMAnimatedWebView is built on a real Activity made by Robolectric.
        BRTMAnimatedWebView web = new BRTMAnimatedWebView(activity);
        // the slides' page keeps the Activity, which its dialogs and dropdowns need
        assertSame(activity, web.getContext());
        activity.setContentView(web);
        // the page speaks before the view has a presenter
        web.send("{\"name\":\"log\",\"data\":{}}");
        shadowOf(Looper.getMainLooper()).idle();
        // erase-all on slides that have no pages yet
        new BRTMStaticPPT(activity, new BRTMSDKContextImpl(activity)).eraseAllShapes();
    }

    @Test
    public void animatedSlides() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        // Errors that RxJava cannot deliver are collected here instead of crashing, so they can be
        // asserted at the end.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            BRTMRoom roomA = enter(1001, new Events(), true);
            roomA.enableDocumentService();
            // Enabling the document service loads document "0" with one page;
            // addPageToDocument("0") below grows the same list.
            await(() -> roomA.getDocumentManager().getDocumentList("0").size() == 1);
            BRTMDocumentModel deck = new BRTMDocumentModel();
            deck.name = "deck.pptx";
            deck.pptUrl = server.url() + "/deck/index.html";
            deck.pageInfoModel = new BRTMDocumentModel.BRTMDocPageInfoModel();
            deck.pageInfoModel.totalPages = 3;
            deck.pageInfoModel.urlPrefix = server.url() + "/deck/";
            BRTMSDKContextImpl context = ReflectionHelpers.getField(roomA, "sdkContext");
            context.getRoomServer().requestDocAdd(deck);
            // The list for "" reaches 4, which matches document "0"'s single page plus the deck's
            // totalPages of 3.
            await(() -> roomA.getDocumentManager().getDocumentList("").size() == 4);
            IBRTMDocument all = roomA.obtainDocument();
            all.init("");
            assertEquals(BRTMDocumentType.ANIMATED, all.getDocumentType());
            // erase-all before the page has shown one
            all.clearAllShapes();
            // the page is told the user's name as one query value, and that it has no whiteboard
            String url = shadowOf((WebView) ((ViewGroup) ((ViewGroup) all.getView()).getChildAt(0)).getChildAt(0)).getLastLoadedUrl();
            // The name is URL-encoded and framed by & on both sides, so it is passed as exactly
            // one query value.
            assertTrue(url, url.contains("&user_name=" + URLEncoder.encode("用户1001", "UTF-8") + "&"));
            assertTrue(url, url.endsWith("&has_whiteboard=0"));
            // With the maximum page set to 1, going to page 2 returns code 2004, while page 1 is
            // allowed and returns null.
            all.setMaxPage(1);
            assertEquals(2004, all.goToPage(2).getCode());
            assertNull(all.goToPage(1));
            // a whiteboard page deleted while the slides show
            assertNull(all.addPageToDocument("0"));
            await(() -> roomA.getDocumentManager().getDocumentList("0").size() == 2);
            // Deleting index 1 of document "0" while the slides show brings its list back to one
            // page.
            assertNull(all.deletePageFromDocument("0", 1));
            await(() -> roomA.getDocumentManager().getDocumentList("0").size() == 1);
            // Tasks still queued are run first, so any error they raise is collected before the
            // list is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(String.valueOf(crashes), crashes.isEmpty());
        } finally {
            // Resetting restores RxJava's default error handling, so later tests are not affected
            // by this collector.
            RxJavaPlugins.reset();
        }
    }
}
