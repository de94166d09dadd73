package app.jaltavia.adapter;

import org.jaltavia.sdk.Constant;

/**
 * Deferred local view mirror mode, applied through setLocalViewMirror once the engine exists.
 */
public class SetLocalViewMirrorTask implements Runnable {

    public final BrtcAdapter adapter;

    public final Constant.BRTCVideoMirrorMode mode;

    public SetLocalViewMirrorTask(BrtcAdapter adapter, Constant.BRTCVideoMirrorMode mode) {
        this.adapter = adapter;
        this.mode = mode;
    }

    @Override
    public void run() {
        adapter.adaptee.setLocalViewMirror(mode);
    }
}
