package app.jaltavia.room;

import android.widget.FrameLayout;

/**
 * Puts the canvas's renderer into its container, on the main thread.
 */
public class RenderAttachTask implements Runnable {
    public final VloudCanvas canvas;

    public RenderAttachTask(VloudCanvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public void run() {
        canvas.container.removeAllViews();
        canvas.container.addView(canvas.view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
