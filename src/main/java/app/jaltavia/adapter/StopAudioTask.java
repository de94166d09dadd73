package app.jaltavia.adapter;

/**
 * Deferred call that runs stopLocalVideo once the engine exists.
 */
public class StopAudioTask implements Runnable {

    public final BrtcAdapter adapter;

    public StopAudioTask(BrtcAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.adaptee.stopLocalVideo();
    }
}
