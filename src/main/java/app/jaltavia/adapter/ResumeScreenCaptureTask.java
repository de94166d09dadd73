package app.jaltavia.adapter;

/**
 * Deferred call that runs resumeScreenCapture once the engine exists.
 */
public class ResumeScreenCaptureTask implements Runnable {

    public final BrtcAdapter adapter;

    public ResumeScreenCaptureTask(BrtcAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.adaptee.resumeScreenCapture();
    }
}
