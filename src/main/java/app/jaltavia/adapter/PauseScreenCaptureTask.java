package app.jaltavia.adapter;

/**
 * Deferred call that runs pauseScreenCapture once the engine exists.
 */
public class PauseScreenCaptureTask implements Runnable {

    public final BrtcAdapter adapter;

    public PauseScreenCaptureTask(BrtcAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.adaptee.pauseScreenCapture();
    }
}
