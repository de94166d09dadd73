/*
 * When run, stops screen capture through the adapter's adaptee, looked up at run time.
 */
package app.jaltavia.adapter;

public class StopScreenCaptureTask implements Runnable {

    public final BrtcAdapter adapter;

    public StopScreenCaptureTask(BrtcAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.adaptee.stopScreenCapture();
    }
}
