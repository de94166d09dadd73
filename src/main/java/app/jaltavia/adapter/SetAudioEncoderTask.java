package app.jaltavia.adapter;

import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;

/**
 * Holds the audio config until the engine exists, then passes it to setAudioEncoderConfig.
 */
public class SetAudioEncoderTask implements Runnable {

    public final BrtcAdapter adapter;

    public final BRTCSendAudioConfig config;

    public SetAudioEncoderTask(BrtcAdapter adapter, BRTCSendAudioConfig config) {
        this.adapter = adapter;
        this.config = config;
    }

    @Override
    public void run() {
        adapter.adaptee.setAudioEncoderConfig(config);
    }
}
