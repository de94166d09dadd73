package app.jaltavia.adapter;

/**
 * Deferred call that runs switchCamera once the engine exists.
 */
public class StopPublishTask implements Runnable {

    public final BrtcAdapter adapter;

    public StopPublishTask(BrtcAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.adaptee.switchCamera();
    }
}
