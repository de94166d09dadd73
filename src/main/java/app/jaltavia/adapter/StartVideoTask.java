package app.jaltavia.adapter;

import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;

/**
 * Holds the front-camera flag and send config; both go to startLocalVideo once the engine exists.
 */
public class StartVideoTask implements Runnable {

    public final BrtcAdapter adapter;
    public final boolean enable;
    public final BRTCSendVideoConfig config;

    public StartVideoTask(BrtcAdapter adapter, boolean enable, BRTCSendVideoConfig config) {
        this.adapter = adapter;
        this.enable = enable;
        this.config = config;
    }

    @Override
    public void run() {
        adapter.adaptee.startLocalVideo(enable, config);
    }
}
