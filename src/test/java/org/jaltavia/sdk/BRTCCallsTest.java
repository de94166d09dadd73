/*
 * Runs each test twice, once on the Vloud engine and once on TRTC, through the same BRTC calls. A
 * test joins, may bring in a second client seen as user 43 (its returned Runnable makes it leave),
 * makes the calls, and waits for recorded event lines to match a pattern. Clearing events before a
 * wait stops earlier lines from matching. Where events cannot show a result, engine state is read
 * instead: TRTCCloud's shared instance, the Vloud beauty processor's fields by name, or
 * BrtcEngine's fields.
 */
package org.jaltavia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;

import com.baijiayun.VideoSource;
import com.baijiayun.gpuimage.GPUImageBeautifyFilter;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.trtc.TRTCCloud;

import java.util.Arrays;
import java.util.Collection;

import org.dalsano.webrtc.sdk.VloudClient;
import org.jaltavia.sdk.adapter.boomcore.BRTCScreenCapture;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.jaltavia.room.BrtcEngine;

/** The BRTC calls the app doesn't make, as an app would make them after a join, on each engine. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BRTCCallsTest extends BRTCTestBase {
    /**
     * The engine under test, VLOUD or TRTC, fixed per run by the constructor.
     */
    private final String engine;

    public BRTCCallsTest(String engine) {
        this.engine = engine;
    }

    /**
     * The name pattern puts the engine into each run's name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> engines() {
        return Arrays.asList(new Object[] {VLOUD}, new Object[] {TRTC});
    }

    @Test
    public void mutesAllRemoteStreams() throws Exception {
        BRTC brtc = join(engine);
        Runnable leave = other(engine);
        // Remote streams start muted; the calls reach the streams there are.
        await("onUserVideoAvailable 43 true");
        brtc.muteAllRemoteAudioStreams(false);
        brtc.muteAllRemoteVideoStreams(false);
        await("onStatistics.* 43:48/[1-9]\\d*");

        // The first figure after 43: falls to 0 once audio is muted, and the second does too once
        // video is muted. Events are cleared each time so older statistics cannot satisfy the
        // wait.
        brtc.muteAllRemoteAudioStreams(true);
        events.clear();
        await("onStatistics.* 43:0/[1-9]\\d*");
        brtc.muteAllRemoteVideoStreams(true);
        events.clear();
        await("onStatistics.* 43:0/0");
        leave.run();
    }

    @Test
    public void remoteStreamTypeFollowsThePriorTypeAndUpdateRemoteView() throws Exception {
        BRTC brtc = join(engine);
        // Set before the second client joins, so its stream is first received as the prior type.
        // The second figure reads 100 until updateRemoteView asks for the big stream, and then it
        // reads 400.
        brtc.setPriorRemoteVideoStreamType(1);
        Runnable leave = other(engine);
        await("onUserVideoAvailable 43 true");
        brtc.muteRemoteVideoStream(43, false);
        await("onStatistics.* 43:\\d+/100");

        BRTCCanvas canvas = brtc.createCanvas(app);
        brtc.startRemoteView(43, canvas);
        // The view is bound on the main thread before it can be updated.
        ShadowLooper.idleMainLooper();
        brtc.updateRemoteView(43, canvas, Constant.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
        events.clear();
        await("onStatistics.* 43:\\d+/400");
        if (engine.equals(TRTC)) {
            // TRTC reports a user it doesn't know.
            brtc.updateRemoteView(44, canvas, Constant.BRTCVideoStreamType.BRTCVideoStreamTypeBig);
            await("onError -1");
        }
        leave.run();
    }

    @Test
    public void beautyLevelsReachTheFilter() throws Exception {
        BRTC brtc = join(engine);
        startCamera(brtc);
        BRTCBeautyManager beauty = brtc.getBeautyManager();
        beauty.setEnabled(true);
        // A beauty level of 0.5 and a bright level of 2 are sent. On TRTC they arrive as 5 and 9;
        // on Vloud 0.5 arrives unchanged and 2 arrives as 1.
        beauty.setBeautyLevel(0.5f);
        beauty.setBrightLevel(2f);

        if (engine.equals(TRTC)) {
            // TRTC takes tenths, up to 9.
            TXBeautyManager filter = TRTCCloud.sharedInstance(app).getBeautyManager();
            assertEquals(TXBeautyManager.BEAUTY_STYLE_NATURE, filter.beautyStyle);
            assertEquals(5, filter.beautyLevel, 0);
            assertEquals(9, filter.whitenessLevel, 0);
        } else {
            Object processor = VloudClient.getVloudBeautyManager().observer;
            GPUImageBeautifyFilter filter = (GPUImageBeautifyFilter) field(processor, "beautifyFilter");
            assertEquals(true, field(processor, "enableVpp"));
            assertEquals(0.5f, filter.beautyLevel, 0);
            assertEquals(1f, filter.brightLevel, 0);
        }
    }

    @Test
    public void pausesAndResumesTheScreenShare() throws Exception {
        BRTC brtc = join(engine);
        startCamera(brtc);
        // Audio is sent too, so the first figure stays non-zero throughout. Pausing the share
        // brings only the second figure to 0, and resuming lifts it again.
        brtc.enableLocalAudio(true);
        brtc.muteLocalAudioStream(false);
        brtc.startScreenCapture(new BRTCSendVideoConfig(), new BRTCScreenShareConfig());
        // Only Vloud goes through the capture permission helper activity here.
        if (engine.equals(VLOUD)) {
            grantScreenCapture();
        }
        await("onScreenCaptureStarted");
        await("onStatistics me:[1-9]\\d*/[1-9]\\d*");

        brtc.pauseScreenCapture();
        events.clear();
        await("onScreenCapturePaused");
        await("onStatistics me:[1-9]\\d*/0");
        brtc.resumeScreenCapture();
        events.clear();
        await("onScreenCaptureResumed");
        await("onStatistics me:[1-9]\\d*/[1-9]\\d*");
    }

    /** The user allows the capture in the system's MediaProjection dialog. */
    private void grantScreenCapture() throws Exception {
        Intent helper = null;
        // Polls up to 500 times at 10 ms intervals, about five seconds, for the helper activity
        // the capture starts.
        for (int i = 0; i < 500 && helper == null; i++) {
            Thread.sleep(10);
            helper = shadowOf(app).getNextStartedActivity();
        }
        // The helper is taken only through create(), then the main looper runs so it issues its
        // request for a result.
        Activity activity = Robolectric.buildActivity(BRTCScreenCapture.BRTCScreenCaptureActivity.class, helper).create().get();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The pending request is answered with RESULT_OK and an empty Intent, as if the user had
        // allowed the capture.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void encoderMirrorAndSystemVolumeTypeReachTheEngine() throws Exception {
        BRTC brtc = join(engine);
        startCamera(brtc);
        brtc.setVideoEncoderMirror(Constant.BRTCVideoMirrorMode.BRTCVideoMirrorVertical);
        brtc.setSystemVolumeType(Constant.BRTCSystemVolumeType.BRTCSystemVolumeTypeMedia);
        // Both engines report SDK version 1.
        assertEquals("1", brtc.getSDKVersion());

        if (engine.equals(TRTC)) {
            // A vertical mirror is a horizontal one turned by 180 degrees; TRTC's media volume is 1.
            TRTCCloud cloud = TRTCCloud.sharedInstance(app);
            assertTrue(until(() -> cloud.encoderMirror && cloud.encoderRotation == 2));
            assertEquals(1, cloud.systemVolumeType);
        } else {
            // On Vloud the mirror is held on the local stream, the media volume type reads as 2,
            // and the audio mode stays MODE_NORMAL.
            BrtcEngine vloud = (BrtcEngine) engine(brtc);
            assertEquals(VideoSource.EncMirrorMode.VERTICAL_MIRROR, vloud.localStream.vloudStream.encoderMirror);
            assertEquals(AudioManager.MODE_NORMAL, ((AudioManager) app.getSystemService(AudioManager.class)).getMode());
            assertEquals(2, vloud.client.systemVolumeType);
        }
    }
}
