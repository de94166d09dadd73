package app.jaltavia.adapter;

import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;

/**
 * Holds the enable flag and small-stream config; both go to enableEncSmallVideoStream once the engine exists.
 */
public class EnableEncSmallVideoStreamTask implements Runnable {

    public final BrtcAdapter adapter;
    public final boolean enable;
    public final BRTCSendVideoConfig config;

    public EnableEncSmallVideoStreamTask(BrtcAdapter adapter, boolean enable, BRTCSendVideoConfig config) {
        this.adapter = adapter;
        this.enable = enable;
        this.config = config;
    }

    @Override
    public void run() {
        adapter.adaptee.enableEncSmallVideoStream(enable, config);
    }
}
