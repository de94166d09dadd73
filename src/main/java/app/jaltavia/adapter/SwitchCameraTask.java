/*
 * Deferred camera switch with no arguments. Each queued instance runs once, in order.
 */
package app.jaltavia.adapter;

public class SwitchCameraTask implements Runnable {

    public final BrtcAdapter adapter;

    public SwitchCameraTask(BrtcAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.adaptee.switchCamera();
    }
}
