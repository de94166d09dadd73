package app.jaltavia.adapter;

/**
 * Deferred call that runs resumeLocalVideo once the engine exists.
 */
public class PauseTask implements Runnable {

    public final BrtcAdapter adapter;

    public PauseTask(BrtcAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.adaptee.resumeLocalVideo();
    }
}
