package app.jaltavia.adapter;

/**
 * Deferred flag passed to enableAudioVolumeEvaluation once the engine exists.
 */
public class MuteLocalVideoTask implements Runnable {

    public final BrtcAdapter adapter;

    public final boolean enable;

    public MuteLocalVideoTask(BrtcAdapter adapter, boolean enable) {
        this.adapter = adapter;
        this.enable = enable;
    }

    @Override
    public void run() {
        adapter.adaptee.enableAudioVolumeEvaluation(enable);
    }
}
