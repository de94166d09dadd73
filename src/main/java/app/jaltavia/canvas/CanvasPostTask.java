/*
 * Makes the canvas's surface view the only child of its container, filling it and centred, then
 * fits it again.
 */
package app.jaltavia.canvas;

import android.view.Gravity;
import android.widget.FrameLayout;

/**
 * Puts the canvas's surface into its container, on the main thread.
 */
public class CanvasPostTask implements Runnable {
    public final TxVideoCanvas canvas;

    public CanvasPostTask(TxVideoCanvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public void run() {
        // Clearing first means a second run doesn't add the surface twice; addView throws if the
        // child still has a parent.
        canvas.container.removeAllViews();
        canvas.container.addView(canvas.surfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        canvas.updateLayout();
    }
}
