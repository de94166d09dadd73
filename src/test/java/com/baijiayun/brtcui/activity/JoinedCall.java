package com.baijiayun.brtcui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.baijiayun.brtcui.service.user.UserAvStateService;
import com.baijiayun.brtm.BRTMRoom;
import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.listener.defalutImpl.BRTMSimpleRoomListener;
import com.baijiayun.brtm.models.BRTMConfig;
import com.baijiayun.brtm.models.BRTMUserInfo;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import com.google.gson.JsonParser;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.dalsano.webrtc.sdk.VloudClient;
import org.dalsano.webrtc.sdk.VloudClientObserver;
import org.dalsano.webrtc.sdk.bean.JoinConfig;
import org.jaltavia.brtc_android_demo.R;
import org.jaltavia.brtc_android_demo.activity.EnterInitActivity;
import org.jaltavia.sdk.BRTC;
import org.jaltavia.standin.RoomService;
import org.jaltavia.standin.SignInService;
import org.jaltavia.standin.Sig;
import org.jaltavia.standin.StandInServer;
import org.jaltavia.standin.TokenService;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared test base: a call joined as the app joins it. {@code new JoinedCall(appId)} starts the stand-ins
 * (sign-in, token, room), points the app and both SDKs at them, logs user 42 in, fills EnterInitActivity
 * (room {@link #ROOM}, user 42, App ID appId or "" for the manifest's), taps the views tapBeforeStart (e.g.
 * R.id.rb_tencent) and then start; the token goes to
 * CallingNvMActivity ({@link #call}), which is awaited until it has joined the RTC room (own tile, loading bar
 * gone) and the room SDK (own user listed). {@link #second()} joins user 43 (uid 430, "用户43") to the same room through
 * another BRTMRoom ({@link #otherRoom}) and the media stand-in ({@link #otherVloud}, or {@link #otherTrtc} for a
 * TRTC app id); {@link #joinMedia} joins more users to the media room alone. {@link #close()} ends it all.
 * {@link #await} runs the main looper until a condition holds.
 */
public class JoinedCall implements AutoCloseable {
    public static final String ROOM = "1001";
    public static final int UID = 420;
    public static final int OTHER_UID = 430;

    public final Application app = RuntimeEnvironment.getApplication();
    public final StandInServer server;
    public final SignInService signIn;
    public final EnterInitActivity form;
    public final ActivityController<CallingNvMActivity> controller;
    public final CallingNvMActivity call;
    public BRTMRoom otherRoom;
    public VloudClient otherVloud;
    public TRTCCloud otherTrtc;
    private final List<Runnable> media = new ArrayList<>();

    private static final String PHONE = "13800000000";

    /** Logs in at the sign-in stand-in as a user would (SMS code, then login): the login token. */
    private String logIn() throws Exception {
        post("sms", "{\"phone\":\"" + PHONE + "\"}");
        String login = post("login", "{\"phone\":\"" + PHONE + "\",\"sms_code\":\"" + signIn.lastSmsCode(PHONE) + "\"}");
        return JsonParser.parseString(login).getAsJsonObject().getAsJsonObject("data").get("du").getAsString();
    }

    private String post(String path, String json) throws Exception {
        Request request = new Request.Builder().url(server.url() + "/api/auth/service/" + path)
                .post(RequestBody.create(MediaType.get("application/json"), json)).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    public JoinedCall(String appId, int... tapBeforeStart) throws Exception {
        this(new TokenService(), appId, tapBeforeStart);
    }

    /** The same with the given token service, e.g. one that grants fewer permissions. */
    public JoinedCall(TokenService tokens, String appId, int... tapBeforeStart) throws Exception {
        server = new StandInServer().start(0);
        signIn = server.add(new SignInService());
        server.add(tokens);
        server.add(new RoomService());
        app.getSharedPreferences("brtc_config", Context.MODE_PRIVATE).edit().putString("finalUrl", server.url())
                .putString("brtmUrl", server.url()).putString("Ulogin", PHONE).putString("Utoken", logIn()).commit();
        app.getSharedPreferences("brtc", Context.MODE_PRIVATE).edit().putString("kTokenApi", server.url()).commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        form = Robolectric.buildActivity(EnterInitActivity.class, new Intent(app, EnterInitActivity.class)).setup().get();
        ((EditText) form.findViewById(R.id.et_roomid)).setText(ROOM);
        ((EditText) form.findViewById(R.id.et_userid)).setText("42");
        ((EditText) form.findViewById(R.id.et_user_name)).setText("用户42");
        ((EditText) form.findViewById(R.id.et_appid)).setText(appId);
        for (int id : tapBeforeStart) form.findViewById(id).performClick();
        beforeStart();
        form.findViewById(R.id.btn_start_call).performClick();
        await(() -> shadowOf(form).peekNextStartedActivity() != null);
        controller = Robolectric.buildActivity(CallingNvMActivity.class, shadowOf(form).getNextStartedActivity()).setup();
        call = controller.get();
        shadowOf(call).setIsTaskRoot(false); // it sits on the form in the app's task
        await(() -> call.findViewById(com.baijiayun.brtcui.R.id.loading_container).getVisibility() == View.GONE
                && call.videoPageAdapter.getCanvasByUserId(UID) != null
                && UserAvStateService.getInstance().getUserAvStateModelByUserId(String.valueOf(UID)) != null);
    }

    /** Runs once the stand-ins are up, just before start is tapped: what the room holds before the user enters. */
    protected void beforeStart() throws Exception {
    }

    /** Joins user 430 to the call's room in both SDKs and waits until the call screen has its tile and lists it. */
    public JoinedCall second() throws Exception {
        String appId = call.playerConfigModel.appId;
        otherRoom = BRTMRoom.createInstance(app);
        otherRoom.setRoomListener(new BRTMSimpleRoomListener());
        BRTMUserInfo user = new BRTMUserInfo(OTHER_UID, BRTMConstants.BRTMUserRole.User);
        user.userName = "用户43";
        otherRoom.joinRoomWithConfig(new BRTMConfig(ROOM, user, Sig.make(appId, ROOM, String.valueOf(OTHER_UID), 600)));
        Object other = joinMedia(OTHER_UID);
        otherTrtc = other instanceof TRTCCloud ? (TRTCCloud) other : null;
        otherVloud = other instanceof VloudClient ? (VloudClient) other : null;
        await(() -> call.videoPageAdapter.getCanvasByUserId(OTHER_UID) != null
                && UserAvStateService.getInstance().getUserAvStateModelByUserId(String.valueOf(OTHER_UID)) != null);
        return this;
    }

    /** Joins uid to the call's media room through the stand-in's own API: a TRTCCloud for a TRTC app id, else a VloudClient. */
    public Object joinMedia(int uid) {
        String appId = call.playerConfigModel.appId;
        if (appId.matches("\\d+") && Long.parseLong(appId) >= 1400000000L) {
            TRTCCloud trtc = new TRTCCloud(app);
            trtc.setListener(new TRTCCloudListener() { });
            TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
            params.userId = String.valueOf(uid);
            params.role = 20;
            params.businessInfo = "{\"strGroupId\":\"" + ROOM + "@" + appId + "\"}";
            trtc.enterRoom(params, 1);
            media.add(trtc::exitRoom);
            return trtc;
        }
        VloudClient vloud = VloudClient.create(appId, (VloudClientObserver) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {VloudClientObserver.class}, (proxy, method, args) -> null));
        vloud.joinRoom(new JoinConfig.Builder().setRoomId(ROOM + "@" + appId).setUserId(String.valueOf(uid)).create(), "token");
        media.add(() -> VloudClient.destroy(vloud));
        return vloud;
    }

    /** Runs the main looper, its clock 10 ms on each round, until the condition holds (at most 15 s). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Override
    public void close() throws Exception {
        if (otherRoom != null) otherRoom.leaveRoom();
        for (Runnable leave : media) leave.run();
        if (!call.isDestroyed()) controller.pause().stop().destroy();
        BRTC.destroy();
        server.close();
    }
}
