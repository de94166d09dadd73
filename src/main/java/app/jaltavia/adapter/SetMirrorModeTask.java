package app.jaltavia.adapter;

import org.jaltavia.sdk.Constant;

/**
 * Deferred remote mirror mode, applied through setRemoteMirrorMode once the engine exists.
 */
public class SetMirrorModeTask implements Runnable {

    public final BrtcAdapter adapter;

    public final Constant.BRTCVideoMirrorMode mode;

    public SetMirrorModeTask(BrtcAdapter adapter, Constant.BRTCVideoMirrorMode mode) {
        this.adapter = adapter;
        this.mode = mode;
    }

    @Override
    public void run() {
        adapter.adaptee.setRemoteMirrorMode(mode);
    }
}
