/*
 * Prepares the canvas on the main thread with setupLocalCanvas, then posts a CanvasBindRunnable
 * built from this task, carrying its engine, canvas and user id, to the engine's work handler.
 */
package app.jaltavia.canvas;

import org.jaltavia.sdk.BRTCCanvas;

/**
 * 在主线程准备画布，然后回到工作线程继续绑定
 */
public class CanvasBindTask implements Runnable {
    public final TrtcRtcEngine engine;
    public final BRTCCanvas canvas;
    public final int userId;

    public CanvasBindTask(TrtcRtcEngine engine, BRTCCanvas canvas, int userId) {
        this.engine = engine;
        this.canvas = canvas;
        this.userId = userId;
    }

    @Override
    public void run() {
        TrtcRtcEngine.setupLocalCanvas(this.engine, this.canvas);
        this.engine.workHandler.post(new CanvasBindRunnable(this));
    }
}
