/*
 * Robolectric tests that each join room 1001 as user 42 through BRTCTestBase, mostly on Vloud, and
 * drive one BRTC call at a time. Each test checks the outcome either in the events the handler
 * records or in the chosen engine's private state, read through engine and field. Waiting goes
 * through await and until, which keep running the main looper for up to 10 s, so engine work
 * posted to the main thread can run before an assertion. Where a second participant is needed,
 * user 43 joins the same room through the client library directly and publishes, and the test ends
 * it at its close.
 */
package org.jaltavia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.AudioManager;

import com.baijiayun.TextureBufferImpl;
import com.baijiayun.VideoFrame;
import com.baijiayun.gpuimage.GPUImageBeautifyFilter;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dalsano.webrtc.sdk.VloudClient;
import org.dalsano.webrtc.sdk.VloudClientObserver;
import org.dalsano.webrtc.sdk.VloudStream;
import org.dalsano.webrtc.sdk.bean.JoinConfig;
import org.dalsano.webrtc.sdk.video.VloudVideoProcessor;
import org.jaltavia.sdk.adapter.boomcore.BRTCScreenCapture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import app.jaltavia.adapter.MainThreadEventProxy;
import app.jaltavia.room.BrtcEngine;

/**
 * The BRTC calls the app doesn't make that only one engine carries: the device manager, camera
 * sizes, beauty, remote views, the screen-capture helper, event delivery, extra parameters and the
 * native log on Vloud, SEI messages on TRTC.
 */
@RunWith(RobolectricTestRunner.class)
public class BRTCOneEngineCallsTest extends BRTCTestBase {

    /** The back camera (0) captures 1280x720 only, the front one (1) 640x480 only. */
    @Implements(Camera.class)
    public static class SizedCameras extends ShadowCamera {
        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            // Overwriting preview-size-values replaces the list the shadow would report, which
            // getSupportedPreviewSizes then parses.
            parameters.set("preview-size-values", getLastOpenedCameraId() == 0 ? "1280x720" : "640x480");
            return parameters;
        }
    }

    @Test
    public void deviceManagerSwitchesTheCameraAndRoutesTheAudio() throws Exception {
        BRTC brtc = join(VLOUD);
        startCamera(brtc);
        BRTCDeviceManager devices = brtc.getDeviceManager();
        // After startCamera the front camera is expected to be in use, so switchCamera(false)
        // below has something to change.
        assertTrue(devices.isFrontCamera());
        devices.switchCamera(false);
        assertFalse(devices.isFrontCamera());
        // Asking for the side in use changes nothing.
        devices.switchCamera(false);
        assertFalse(devices.isFrontCamera());

        // The route is checked on the system AudioManager, whose speakerphone flag must be set for
        // the speaker and cleared for the earpiece.
        AudioManager audio = app.getSystemService(AudioManager.class);
        devices.setAudioRoute(Constant.BRTCAudioRouteMode.BRTCAudioModeSpeakerphone);
        assertTrue(audio.isSpeakerphoneOn());
        devices.setAudioRoute(Constant.BRTCAudioRouteMode.BRTCAudioModeEarpiece);
        assertFalse(audio.isSpeakerphoneOn());
        // The playout volume set on the earpiece is the one read there.
        brtc.setAudioPlayoutVolume(100);
        assertEquals(100, brtc.getAudioPlayoutVolume());
    }

    @Test
    @Config(shadows = SizedCameras.class)
    public void cameraOpenedAgainOnTheOtherSideSendsItsOwnSize() throws Exception {
        BRTC brtc = join(VLOUD);
        startCamera(brtc);
        // engine() reads BRTC's private adapter and returns the engine it chose. On Vloud that is
        // a BrtcEngine, whose localStream holds the VloudStream being sent.
        BrtcEngine engine = (BrtcEngine) engine(brtc);
        VloudStream front = engine.localStream.vloudStream;
        // videoInfos holds one int array per layer, starting with width and height. With
        // SizedCameras the front camera offers only 640x480, so the first layer's width is 640.
        assertEquals(640, front.getConfig().videoInfos.get(0)[0]);

        // With the microphone muted too, the stream goes and comes back with the camera.
        brtc.getDeviceManager().switchCamera(false);
        brtc.muteLocalAudioStream(true);
        brtc.muteLocalVideoStream(true);
        brtc.stopLocalPreview();
        brtc.muteLocalVideoStream(false);
        // The new stream must be a different object from front, so a stream that was kept rather
        // than rebuilt fails here even if its size is right.
        assertTrue(until(() -> engine.localStream.vloudStream != null && engine.localStream.vloudStream != front));
        int[] layer = engine.localStream.vloudStream.getConfig().videoInfos.get(0);
        // The back camera lists only 1280x720. A 640x480 layer here would mean the size was kept
        // from the front camera instead of read again.
        assertEquals("1280x720", layer[0] + "x" + layer[1]);
    }

    @Test
    public void beautyWorksAgainWhenTheCaptureRestarts() throws Exception {
        BRTC brtc = join(VLOUD);
        startCamera(brtc);
        brtc.getBeautyManager().setEnabled(true);
        brtc.getBeautyManager().setBeautyLevel(0.5f);
        // The stand-in's capturer neither starts nor stops: the processor is told as a camera would.
        VloudVideoProcessor processor = (VloudVideoProcessor) VloudClient.getVloudBeautyManager().observer;
        // A 640x360 OES texture with id 1, no release callback, and a null handler and converter.
        VideoFrame frame = new VideoFrame(new TextureBufferImpl(640, 360, VideoFrame.TextureBuffer.Type.OES, 1,
                new Matrix(), null, null, null), 0, 0);
        processor.onCapturerStarted(false);
        processor.ProcessorVideoFrame(frame);
        processor.onCapturerStopped();
        processor.onCapturerStarted(false);
        // assertNotSame compares identity. Getting the same VideoFrame object back after the stop
        // and new start would mean beauty was skipped.
        assertNotSame(frame, processor.ProcessorVideoFrame(frame));
        // field reads the processor's private beautifyFilter. Its level must still be the 0.5 set
        // before the restart, compared with zero tolerance.
        assertEquals(0.5f, ((GPUImageBeautifyFilter) field(processor, "beautifyFilter")).beautyLevel, 0);
    }

    @Test
    public void remoteViewBoundBeforeTheStreamReportsItsFirstFrame() throws Exception {
        BRTC brtc = join(VLOUD);
        // The second client's observer proxy returns null for every callback, so every event
        // checked comes from user 42's handler.
        VloudClient other = VloudClient.create(VLOUD, (VloudClientObserver) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {VloudClientObserver.class}, (proxy, method, args) -> null));
        // User 43 joins the room named "1001@" plus the app id but does not publish yet, so the
        // view below is bound before any stream exists.
        other.joinRoom(new JoinConfig.Builder().setRoomId("1001@" + VLOUD).setUserId("43").create(), "token");
        await("onUserJoined 1001 43");
        brtc.startRemoteView(43, brtc.createCanvas(app));
        // The looper is run once so work posted by startRemoteView takes effect. until keeps
        // running it while waiting for the remote stream's sink.
        ShadowLooper.idleMainLooper();
        BrtcEngine engine = (BrtcEngine) engine(brtc);
        assertTrue(until(() -> engine.getRemoteStream(43).sink != null));

        // Publishing only now adds the 640x360 and 320x180 layers after the sink is in place.
        // onFirstVideoFrameRendered must still arrive for user 43.
        publish(other, 43);
        await("onUserVideoAvailable 43 true");
        brtc.muteRemoteVideoStream(43, false);
        await("onFirstVideoFrameRendered 43");
        VloudClient.destroy(other);
    }

    @Test
    public void screenCaptureHelperWithoutAnOwnerJustFinishes() {
        // The helper is created with nothing else set up. The cancelled result with request code
        // 1001 must still finish it rather than leave it open.
        BRTCScreenCapture.BRTCScreenCaptureActivity helper =
                Robolectric.buildActivity(BRTCScreenCapture.BRTCScreenCaptureActivity.class).create().get();
        helper.onActivityResult(1001, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(helper.isFinishing());
    }

    @Test
    public void eventsPostedBeforeTheListenerIsClearedAreDropped() throws Exception {
        BRTC brtc = join(VLOUD);
        // onLeaveRoom is called on the engine's proxy directly and is expected to wait for the
        // main looper. The listener is cleared before the looper runs.
        MainThreadEventProxy proxy = ((BrtcEngine) engine(brtc)).eventHandler;
        proxy.onLeaveRoom(Constant.BRTCUserOfflineReason.BRtcUserOfflineReasonQuit);
        proxy.listener = null;
        ShadowLooper.idleMainLooper();
        // seen matches the event name with or without arguments, so any delivered onLeaveRoom
        // fails the test.
        assertFalse(seen("onLeaveRoom"));
    }

    @Test
    public void extraParametersSetTheAudioProcessingAndFieldTrials() throws Exception {
        BRTC brtc = BRTC.sharedInstance(app);
        brtc.setExtraParameters("{\"brtc.audio.params\": {\"aec\": false}, \"brtc.field.trials\": {\"WebRTC-Test/\": \"Enabled/\"}}");
        // The parameters were set on the shared instance before join, which uses the same
        // sharedInstance, so they must be kept until the engine exists.
        join(VLOUD);
        // Not JSON: nothing changes.
        brtc.setExtraParameters("{");
        startCamera(brtc);

        BrtcEngine engine = (BrtcEngine) engine(brtc);
        // aec false in brtc.audio.params turns off echo_cancellation in the sent stream's config,
        // while noise_suppression, not named, stays true. The malformed "{" call must have left
        // both as they were.
        assertEquals(false, engine.localStream.vloudStream.getConfig().audioProcessConfig.get("echo_cancellation"));
        assertEquals(true, engine.localStream.vloudStream.getConfig().audioProcessConfig.get("noise_suppression"));
        // The trial's key and value are joined as WebRTC-Test/Enabled/ in VloudClient.fieldTrials.
        assertTrue(VloudClient.fieldTrials.contains("WebRTC-Test/Enabled/"));
    }

    @Test
    public void logListenerGetsTheLinesFromTheLevelUp() throws Exception {
        BRTC brtc = join(VLOUD);
        // A CopyOnWriteArrayList lets log lines be added from other threads while the test
        // iterates over them.
        List<String> lines = new CopyOnWriteArrayList<>();
        // Each line is recorded as "level tag message".
        brtc.setLogListener((level, tag, message) -> lines.add(level + " " + tag + " " + message));
        brtc.setLogLevel(Constant.BRTCLogLevel.BRTCLogLevelInfo.getValue());
        // the call screen's folder, which nothing has made
        File dir = new File(app.getExternalFilesDir(null), "log/brtc");
        assertFalse(dir.exists());
        // The folder does not exist beforehand, so reading brtc.log below shows that setLogDirPath
        // creates it.
        brtc.setLogDirPath(dir.getAbsolutePath());
        Runnable leave = other(VLOUD);
        await("onUserJoined 1001 43");
        // The client's own log comes through the engine.
        assertTrue(lines.toString(), lines.contains("2 BRTC-native [VloudClient]43 joined 1001@app7"));
        for (String line : lines) {
            // charAt(0) is the level digit. Any line below 2 would mean lines under the set level
            // got through.
            assertTrue(line, line.charAt(0) >= '2');
        }
        // The file is read after the join event has been seen. The same native line must be in it,
        // written as I/BRTC-native after the time.
        List<String> written = Files.readAllLines(new File(dir, "brtc.log").toPath());
        assertTrue(written.toString(), written.stream().anyMatch(line -> line.endsWith(" I/BRTC-native: [VloudClient]43 joined 1001@app7")));
        for (String line : written) {
            // after the time (yyyy-MM-dd HH:mm:ss.SSS): the level's letter
            assertTrue(line, "IWE".indexOf(line.charAt(24)) >= 0);
        }
        leave.run();
    }

    @Test
    public void seiMessageReachesTheOtherParticipant() throws Exception {
        // No engine yet: nothing is sent.
        assertFalse(BRTC.sharedInstance(app).sendSEIMsg("early".getBytes(), 1));
        BRTC brtc = join(TRTC);
        Runnable leave = other(TRTC);
        startCamera(brtc);
        // On a joined TRTC engine with the camera sending, the call must now succeed.
        assertTrue(brtc.sendSEIMsg("hello".getBytes(), 1));
        // The other participant records the bytes as text, so "hello" must arrive from user 42
        // exactly as sent.
        await("other onRecvSEIMsg 42 hello");
        leave.run();
    }
}
