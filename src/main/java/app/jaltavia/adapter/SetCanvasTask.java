package app.jaltavia.adapter;

import org.jaltavia.sdk.BRTCCanvas;

/**
 * Deferred local view; the canvas is held until the engine exists.
 */
public class SetCanvasTask implements Runnable {

    public final BrtcAdapter adapter;

    public final BRTCCanvas canvas;

    public SetCanvasTask(BrtcAdapter adapter, BRTCCanvas canvas) {
        this.adapter = adapter;
        this.canvas = canvas;
    }

    @Override
    public void run() {
        adapter.adaptee.setLocalView(canvas);
    }
}
