package app.jaltavia.adapter;

/**
 * Deferred local audio capture switch, applied once the engine exists.
 */
public class EnableLocalAudioTask implements Runnable {

    public final BrtcAdapter adapter;

    public final boolean enable;

    public EnableLocalAudioTask(BrtcAdapter adapter, boolean enable) {
        this.adapter = adapter;
        this.enable = enable;
    }

    @Override
    public void run() {
        adapter.adaptee.enableLocalAudio(enable);
    }
}
