package app.jaltavia.adapter;

/**
 * Deferred call that runs stopLocalPreview once the engine exists.
 */
public class StopPreviewTask implements Runnable {

    public final BrtcAdapter adapter;

    public StopPreviewTask(BrtcAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.adaptee.stopLocalPreview();
    }
}
