/*
 * Base for video render targets: it holds the view, its context, a main-thread Handler and the
 * mirror and render-mode state, leaving the actual view setup to subclasses.
 */
package org.jaltavia.sdk;

import android.content.Context;
import android.os.Handler;
import android.view.View;

public abstract class BRTCCanvas {
    public View                     view;
    public Context                  context;
    public Handler                  mainHandler;

    public boolean                  horizontalMirror;
    public boolean                  verticalMirror;
    public Constant.BRTCVideoRenderMode renderMode;

    /**
     * Sets no mirroring and Fit mode, then calls init(). This means init runs inside this
     * constructor, before a subclass's own field initializers and constructor body.
     */
    public BRTCCanvas(Context context) {
        this.context = context;
        this.mainHandler = new Handler(context.getMainLooper());
        horizontalMirror = false;
        verticalMirror = false;
        renderMode = Constant.BRTCVideoRenderMode.BRTCVideoRenderModeFit;
        init();
    }

    abstract public void init();

    abstract public void setZOrderMediaOverlay(boolean on);

    abstract public void setMirror(boolean mirrorX, boolean mirrorY);

    abstract public void setRenderMode(Constant.BRTCVideoRenderMode mode);

    public Constant.BRTCVideoRenderMode getRenderMode() {
        return renderMode;
    }

    public View getView() {
        return view;
    }
}
