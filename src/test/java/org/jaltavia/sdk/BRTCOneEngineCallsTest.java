package org.jaltavia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dalsano.webrtc.sdk.VloudClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.jaltavia.room.BrtcEngine;

/**
 * The BRTC calls the app doesn't make that only one engine carries: the device manager, extra
 * parameters and the native log on Vloud, SEI messages on TRTC.
 */
@RunWith(RobolectricTestRunner.class)
public class BRTCOneEngineCallsTest extends BRTCTestBase {

    @Test
    public void deviceManagerSwitchesTheCameraAndRoutesTheAudio() throws Exception {
        BRTC brtc = join(VLOUD);
        startCamera(brtc);
        BRTCDeviceManager devices = brtc.getDeviceManager();
        assertTrue(devices.isFrontCamera());
        devices.switchCamera(false);
        assertFalse(devices.isFrontCamera());
        // Asking for the side in use changes nothing.
        devices.switchCamera(false);
        assertFalse(devices.isFrontCamera());

        AudioManager audio = app.getSystemService(AudioManager.class);
        devices.setAudioRoute(Constant.BRTCAudioRouteMode.BRTCAudioModeSpeakerphone);
        assertTrue(audio.isSpeakerphoneOn());
        devices.setAudioRoute(Constant.BRTCAudioRouteMode.BRTCAudioModeEarpiece);
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void extraParametersSetTheAudioProcessingAndFieldTrials() throws Exception {
        BRTC brtc = BRTC.sharedInstance(app);
        brtc.setExtraParameters("{\"brtc.audio.params\": {\"aec\": false}, \"brtc.field.trials\": {\"WebRTC-Test/\": \"Enabled/\"}}");
        join(VLOUD);
        // Not JSON: nothing changes.
        brtc.setExtraParameters("{");
        startCamera(brtc);

        BrtcEngine engine = (BrtcEngine) engine(brtc);
        assertEquals(false, engine.localStream.vloudStream.getConfig().audioProcessConfig.get("echo_cancellation"));
        assertEquals(true, engine.localStream.vloudStream.getConfig().audioProcessConfig.get("noise_suppression"));
        assertTrue(VloudClient.fieldTrials.contains("WebRTC-Test/Enabled/"));
    }

    @Test
    public void logListenerGetsTheLinesFromTheLevelUp() throws Exception {
        BRTC brtc = join(VLOUD);
        List<String> lines = new CopyOnWriteArrayList<>();
        brtc.setLogListener((level, tag, message) -> lines.add(level + " " + tag + " " + message));
        brtc.setLogLevel(Constant.BRTCLogLevel.BRTCLogLevelInfo.getValue());
        // the call screen's folder, which nothing has made
        File dir = new File(app.getExternalFilesDir(null), "log/brtc");
        assertFalse(dir.exists());
        brtc.setLogDirPath(dir.getAbsolutePath());
        Runnable leave = other(VLOUD);
        await("onUserJoined 1001 43");
        // The client's own log comes through the engine.
        assertTrue(lines.toString(), lines.contains("2 BRTC-native [VloudClient]43 joined 1001@app7"));
        for (String line : lines) {
            assertTrue(line, line.charAt(0) >= '2');
        }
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
        assertTrue(brtc.sendSEIMsg("hello".getBytes(), 1));
        await("other onRecvSEIMsg 42 hello");
        leave.run();
    }
}
