/*
 * When run, stops the local preview through the adapter's adaptee, looked up at run time.
 */
package app.jaltavia.adapter;

public class StopLocalPreviewTask implements Runnable {

    public final BrtcAdapter adapter;

    public StopLocalPreviewTask(BrtcAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.adaptee.stopLocalPreview();
    }
}
