/*
 * Fits a canvas's surface again after layout passes that change the size of the view it listens
 * on.
 */
package app.jaltavia.canvas;

import android.view.View;

/**
 * Fits the surface again whenever the container's size changes.
 */
public class CanvasLayoutListener implements View.OnLayoutChangeListener {
    public final TxVideoCanvas canvas;

    public CanvasLayoutListener(TxVideoCanvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only width and height are compared, so a pure move such as left 0 to 10 with right 100
        // to 110 keeps width 100 and skips updateLayout.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            canvas.updateLayout();
        }
    }
}
