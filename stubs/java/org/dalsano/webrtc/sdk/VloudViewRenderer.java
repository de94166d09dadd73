// Stand-in for the Vloud client's video view: keeps how it would draw; no frames are drawn.
package org.dalsano.webrtc.sdk;

import android.content.Context;
import android.view.View;

import com.baijiayun.RendererCommon;
import com.baijiayun.VideoFrame;
import com.baijiayun.VideoSink;

public class VloudViewRenderer extends View implements VideoSink {
    public RendererCommon.RendererEvents events;
    public boolean mirror;
    public boolean mirrorVertically;
    public RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
    public boolean mediaOverlay;

    public VloudViewRenderer(Context context) {
        super(context);
    }

    public void init(RendererCommon.RendererEvents events) {
        this.events = events;
    }

    public void release() {
        events = null;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setMirrorVertically(boolean mirrorVertically) {
        this.mirrorVertically = mirrorVertically;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void setZOrderMediaOverlay(boolean mediaOverlay) {
        this.mediaOverlay = mediaOverlay;
    }

    @Override
    public void onFrame(VideoFrame frame) {
    }
}
