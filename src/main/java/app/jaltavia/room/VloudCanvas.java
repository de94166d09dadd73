/*
 * Canvas whose view is a VloudViewRenderer, with each renderer change posted to the main handler.
 * Attaching the view to a window posts a RendererInitTask, and detaching posts a
 * RendererReleaseTask. setRenderMode does nothing while container is null, and the task posted by
 * setZOrderMediaOverlay uses container when it runs.
 */
package app.jaltavia.room;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.baijiayun.RendererCommon;

import org.dalsano.webrtc.sdk.VloudViewRenderer;
import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.Constant;

public class VloudCanvas extends BRTCCanvas {
    /**
     * Flips on attach and back on detach, so repeated attach or detach notifications do not post
     * init or release twice in a row.
     */
    public boolean attached = false;
    /**
     * Parent layout for the renderer; setRenderMode returns early while it is null.
     */
    public FrameLayout container;

    public VloudCanvas(Context context) {
        super(context);
    }

    @Override
    public void init() {
        // The renderer is created here, so view is set only after init has run; the other methods
        // cast it to VloudViewRenderer.
        view = new VloudViewRenderer(context);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!attached) {
                    VloudViewRenderer renderer = (VloudViewRenderer) view;
                    mainHandler.post(new RendererInitTask(VloudCanvas.this,
                            renderer));
                    attached = true;
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (attached) {
                    VloudViewRenderer renderer = (VloudViewRenderer) view;
                    mainHandler.post(new RendererReleaseTask(VloudCanvas.this,
                            renderer));
                    attached = false;
                }
            }
        });
        // Applies default mirroring and the current renderMode; if container is still null here,
        // the setRenderMode call does nothing.
        setMirror(false, false);
        setRenderMode(renderMode);
    }

    @Override
    public void setMirror(boolean mirror, boolean mirrorVertically) {
        final VloudViewRenderer renderer = (VloudViewRenderer) view;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                renderer.setMirror(mirror);
                renderer.setMirrorVertically(mirrorVertically);
                renderer.requestLayout();
            }
        });
    }

    @Override
    public void setRenderMode(final Constant.BRTCVideoRenderMode mode) {
        // With no container the mode is neither applied nor stored, so it must be set again once
        // container is assigned.
        if (container == null) {
            return;
        }
        final VloudViewRenderer renderer = (VloudViewRenderer) view;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                // 仅序号为1的模式铺满，其余模式按比例适配
                if (mode.ordinal() != 1) {
                    renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
                } else {
                    renderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
                }
                renderer.requestLayout();
            }
        });

    }

    @Override
    public void setZOrderMediaOverlay(final boolean isMediaOverlay) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                VloudViewRenderer renderer = (VloudViewRenderer) view;
                renderer.setZOrderMediaOverlay(isMediaOverlay);
                // All children are removed and the renderer is re-added with its current layout
                // params; container is not checked here and must be non-null when this runs.
                container.removeAllViews();
                container.addView(renderer, renderer.getLayoutParams());
            }
        });

    }

}
