package app.jaltavia.adapter;

import org.jaltavia.sdk.Constant;

/**
 * Deferred encoder mirror mode, applied through setVideoMirrorMode once the engine exists.
 */
public class SetEncoderMirrorTask implements Runnable {

    public final BrtcAdapter adapter;

    public final Constant.BRTCVideoMirrorMode mode;

    public SetEncoderMirrorTask(BrtcAdapter adapter, Constant.BRTCVideoMirrorMode mode) {
        this.adapter = adapter;
        this.mode = mode;
    }

    @Override
    public void run() {
        adapter.adaptee.setVideoMirrorMode(mode);
    }
}
