package org.jaltavia.sdk;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.hardware.Camera;

import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.dalsano.webrtc.sdk.VloudClient;
import org.dalsano.webrtc.sdk.VloudClientObserver;
import org.dalsano.webrtc.sdk.VloudStream;
import org.dalsano.webrtc.sdk.bean.JoinConfig;
import org.dalsano.webrtc.sdk.bean.VloudStreamConfig;
import org.jaltavia.sdk.model.BRTCUser;
import org.jaltavia.sdk.model.input.BRTCConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.model.output.BRTCVolumeInfo;
import org.jaltavia.standin.Sig;
import org.jaltavia.standin.StandInServer;
import org.jaltavia.standin.TokenService;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import app.jaltavia.adapter.AbstractRtcEngine;
import app.jaltavia.adapter.BrtcAdapter;

/**
 * Joins BRTC through the token stand-in, on Vloud (app id app7) or TRTC (a TRTC SDKAppID), on a
 * device with a front and a back camera, and records each event handed to the app as
 * "name arg arg": volumes as user:volume, statistics as me:audio/video kbps and user:audio/video.
 */
public abstract class BRTCTestBase {
    protected static final String VLOUD = "app7";
    protected static final String TRTC = "1400000123";

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final List<String> events = new CopyOnWriteArrayList<>();
    protected StandInServer server;

    protected final IBRTCEventHandler handler = (IBRTCEventHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {IBRTCEventHandler.class}, (proxy, method, args) -> {
                StringBuilder event = new StringBuilder(method.getName());
                for (Object arg : args == null ? new Object[0] : args) {
                    event.append(' ').append(describe(arg));
                }
                events.add(event.toString());
                return null;
            });

    private static Object describe(Object arg) {
        StringBuilder text = new StringBuilder();
        if (arg instanceof byte[]) {
            return new String((byte[]) arg);
        } else if (arg instanceof List) {
            for (Object info : (List<?>) arg) {
                text.append(((BRTCVolumeInfo) info).userId).append(':').append(((BRTCVolumeInfo) info).volume).append(' ');
            }
        } else if (arg instanceof BRTCStatistics) {
            for (BRTCStatistics.BRTCLocalStatistics local : ((BRTCStatistics) arg).localArray) {
                text.append("me:").append(local.audioBitrate).append('/').append(local.videoBitrate).append(' ');
            }
            for (BRTCStatistics.BRTCRemoteStatistics remote : ((BRTCStatistics) arg).remoteArray) {
                text.append(remote.userId).append(':').append(remote.audioBitrate).append('/').append(remote.videoBitrate).append(' ');
            }
        } else {
            return arg;
        }
        return text.toString().trim();
    }

    @Before
    public void startTokenService() throws Exception {
        server = new StandInServer().start(0);
        server.add(new TokenService());
        app.getSharedPreferences("brtc", Context.MODE_PRIVATE).edit().putString("kTokenApi", server.url()).commit();
        twoCameras();
    }

    /** The device has a back and a front camera. */
    public static void twoCameras() {
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    @After
    public void stop() throws Exception {
        BRTC.destroy();
        server.close();
    }

    protected BRTC join(String appId, String roomId, String sig) {
        BRTC brtc = BRTC.sharedInstance(app);
        brtc.setEventHandler(handler);
        brtc.joinRoom(new BRTCConfig(appId, roomId, new BRTCUser(42), sig, app));
        return brtc;
    }

    /** User 42 joins room 1001 of the app. */
    protected BRTC join(String appId) throws InterruptedException {
        BRTC brtc = join(appId, "1001", Sig.make(appId, "1001", "42", 60));
        await("onJoinedRoom 1001 42");
        return brtc;
    }

    /** The camera on and sent, as the app starts it. */
    protected void startCamera(BRTC brtc) throws InterruptedException {
        brtc.setVideoEncoderConfiguration(new BRTCSendVideoConfig());
        brtc.startLocalPreview(brtc.createCanvas(app));
        brtc.muteLocalVideoStream(false);
        await("onSendFirstLocalVideoFrame 42");
    }

    /**
     * User 43 joins room 1001 through the stand-in's own API and publishes as {@link #publish} says; on TRTC it records the SEI messages it gets as
     * "other onRecvSEIMsg user text". Returns how it leaves.
     */
    protected Runnable other(String appId) {
        if (appId.equals(TRTC)) {
            TRTCCloud other = new TRTCCloud(app);
            other.setListener(new TRTCCloudListener() {
                @Override
                public void onRecvSEIMsg(String userId, byte[] data) {
                    events.add("other onRecvSEIMsg " + userId + " " + new String(data));
                }
            });
            TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
            params.userId = "43";
            params.role = 20;
            params.businessInfo = "{\"strGroupId\":\"1001@" + appId + "\"}";
            other.enterRoom(params, 1);
            publish(other, 43);
            return other::exitRoom;
        }
        VloudClient other = VloudClient.create(appId, (VloudClientObserver) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {VloudClientObserver.class}, (proxy, method, args) -> null));
        other.joinRoom(new JoinConfig.Builder().setRoomId("1001@" + appId).setUserId("43").create(), "token");
        publish(other, 43);
        return () -> VloudClient.destroy(other);
    }

    /**
     * The participant (a TRTCCloud or a VloudClient of the stand-ins, in the room) sends audio at 48 kbps and
     * video at 15 fps in a 640x360 400 kbps and a 320x180 100 kbps layer.
     */
    public static void publish(Object participant, int uid) {
        if (participant instanceof TRTCCloud) {
            TRTCCloud trtc = (TRTCCloud) participant;
            TRTCCloudDef.TRTCVideoEncParam big = new TRTCCloudDef.TRTCVideoEncParam();
            big.videoBitrate = 400;
            TRTCCloudDef.TRTCVideoEncParam small = new TRTCCloudDef.TRTCVideoEncParam();
            small.videoResolution = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_180;
            small.videoBitrate = 100;
            trtc.setVideoEncoderParam(big);
            trtc.enableEncSmallVideoStream(true, small);
            trtc.startLocalAudio();
            trtc.startLocalPreview(true, null);
        } else {
            VloudStream stream = VloudStream.create(VloudStreamConfig.Builder.create().setStreamId(String.valueOf(uid)).setHasAudio(true)
                    .setHasVideo(true).setAudioBandWidth(48).setFps(15).addVideoInfo(640, 360, 400).addVideoInfo(320, 180, 100).getConfig());
            ((VloudClient) participant).addStream(stream);
            stream.publish();
        }
    }

    /** Waits up to 10 s for an event that matches the pattern. */
    protected void await(String pattern) throws InterruptedException {
        boolean seen = until(() -> seen(pattern));
        assertTrue(events + " has no " + pattern, seen);
    }

    /** Whether the condition comes true within 10 s, the main looper and its clock running on. */
    protected static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** Whether an event is the pattern, or starts with it and then a space. */
    protected boolean seen(String pattern) {
        for (String event : events) {
            if (event.matches(pattern + "( .*)?")) {
                return true;
            }
        }
        return false;
    }

    /** The engine the adapter chose. */
    protected static AbstractRtcEngine engine(BRTC brtc) throws Exception {
        return ((BrtcAdapter) field(brtc, "brtcAdapter")).adaptee;
    }

    /** A field the code keeps private, e.g. BRTC's adapter. */
    protected static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
