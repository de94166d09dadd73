/*
 * Runs VloudViewRenderer.init with an events object whose first-frame and resolution callbacks are
 * empty. VloudCanvas posts this task to its main handler when its view attaches to a window.
 */
package app.jaltavia.room;

import com.baijiayun.RendererCommon;

import org.dalsano.webrtc.sdk.VloudViewRenderer;

public class RendererInitTask implements Runnable {

    public final VloudViewRenderer renderer;

    public RendererInitTask(VloudCanvas canvas, final VloudViewRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        renderer.init(new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight,
                    int rotation) {
            }
        });
    }
}
