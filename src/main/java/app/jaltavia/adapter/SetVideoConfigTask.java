/*
 * Holds an encoder config for a deferred setVideoEncoderConfig. The config is kept by reference,
 * so changes made to it before the drain are seen.
 */
package app.jaltavia.adapter;

import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;

public class SetVideoConfigTask implements Runnable {

    public final BrtcAdapter adapter;

    public final BRTCSendVideoConfig config;

    public SetVideoConfigTask(BrtcAdapter adapter, BRTCSendVideoConfig config) {
        this.adapter = adapter;
        this.config = config;
    }

    @Override
    public void run() {
        adapter.adaptee.setVideoEncoderConfig(config);
    }
}
