/*
 * Stores a zoom distance for setZoom, applied immediately or after the join depending on
 * runOrQueue.
 */
package app.jaltavia.adapter;

public class SetZoomTask implements Runnable {

    public final BrtcAdapter adapter;

    public final int zoom;

    public SetZoomTask(BrtcAdapter adapter, int zoom) {
        this.adapter = adapter;
        this.zoom = zoom;
    }

    @Override
    public void run() {
        adapter.adaptee.setZoom(zoom);
    }
}
