package app.jaltavia.room;

import org.dalsano.webrtc.sdk.VloudViewRenderer;

/**
 * Posted on detach; releases the renderer that init set up.
 */
public class RendererReleaseTask implements Runnable {
    public final VloudViewRenderer renderer;

    public RendererReleaseTask(VloudCanvas canvas, VloudViewRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        renderer.release();
    }
}
