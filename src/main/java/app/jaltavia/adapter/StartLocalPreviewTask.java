package app.jaltavia.adapter;

import org.jaltavia.sdk.BRTCCanvas;

/**
 * Deferred local preview; the canvas is held until the engine exists.
 */
public class StartLocalPreviewTask implements Runnable {

    public final BrtcAdapter adapter;

    public final BRTCCanvas canvas;

    public StartLocalPreviewTask(BrtcAdapter adapter, BRTCCanvas canvas) {
        this.adapter = adapter;
        this.canvas = canvas;
    }

    @Override
    public void run() {
        adapter.adaptee.startLocalPreview(canvas);
    }
}
