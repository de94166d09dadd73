/*
 * Holds the video and screen-share configs; when run, both go to startScreenCapture on the
 * adapter's adaptee of that moment.
 */
package app.jaltavia.adapter;

import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;

public class StartScreenCaptureTask implements Runnable {

    public final BrtcAdapter adapter;

    public final BRTCSendVideoConfig videoConfig;

    public final BRTCScreenShareConfig screenConfig;

    public StartScreenCaptureTask(BrtcAdapter adapter, BRTCSendVideoConfig videoConfig, BRTCScreenShareConfig screenConfig) {
        this.adapter = adapter;
        this.videoConfig = videoConfig;
        this.screenConfig = screenConfig;
    }

    @Override
    public void run() {
        // The configs are the constructor's own objects, not copies, so later edits to them reach
        // this call.
        adapter.adaptee.startScreenCapture(videoConfig, screenConfig);
    }
}
