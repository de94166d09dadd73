/*
 * Calls BrtcEngine.attachCanvas for the engine and canvas on the running thread. It then queues a
 * LocalPreviewTask on the engine's work handler, which creates the local stream and starts the
 * preview.
 */
package app.jaltavia.room;

import org.jaltavia.sdk.BRTCCanvas;

public class LocalCaptureTask implements Runnable {
    public final BrtcEngine engine;
    public final BRTCCanvas canvas;

    public LocalCaptureTask(BrtcEngine engine, BRTCCanvas canvas) {
        this.engine = engine;
        this.canvas = canvas;
    }

    @Override
    public void run() {
        // 绑定
        BrtcEngine.attachCanvas(engine, canvas);
        engine.workHandler.post(new LocalPreviewTask(this));
    }
}
