package app.jaltavia.adapter;

/**
 * Deferred call that runs stopScreenCapture once the engine exists.
 */
public class SwitchCameraTask implements Runnable {

    public final BrtcAdapter adapter;

    public SwitchCameraTask(BrtcAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.adaptee.stopScreenCapture();
    }
}
