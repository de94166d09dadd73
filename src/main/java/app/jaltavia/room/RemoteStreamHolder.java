/*
 * Holds render state for one remote user: the canvas view and sink to render into, plus the render
 * mode and stream type. Renders can be set before the media stream exists; setRender then only
 * stores them, and attachStream adds them once a stream arrives. With a stream present, setRender
 * swaps renders by removing the old view and sink and adding the new ones.
 */
package app.jaltavia.room;

import com.baijiayun.VideoSink;

import org.dalsano.webrtc.sdk.VloudStream;
import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.Constant;
import org.jaltavia.sdk.model.output.BRTCStream;

public class RemoteStreamHolder {
    public BRTCStream stream;
    public VloudStream vloudStream;
    public boolean enabled;
    public BRTCCanvas canvas;
    public VideoSink sink;
    /**
     * Only when true does setRender apply renderMode to a newly bound canvas.
     */
    public boolean renderModeSet = false;
    public Constant.BRTCVideoRenderMode renderMode;
    public Constant.BRTCVideoStreamType streamType;

    /**
     * The uid is used for both BRTCStream arguments; defaults are fit rendering and the big video
     * stream.
     */
    public RemoteStreamHolder(String uid) {
        this.stream = new BRTCStream(uid, uid);
        this.renderMode = Constant.BRTCVideoRenderMode.BRTCVideoRenderModeFit;
        this.streamType = Constant.BRTCVideoStreamType.BRTCVideoStreamTypeBig;
    }


    public void setRender(BRTCCanvas canvas, VideoSink sink) {
        try {
            if (vloudStream == null) {
                this.canvas = canvas;
                this.sink = sink;
                return;
            }
            // The old view and sink are removed before the fields are replaced. Passing the same
            // canvas again therefore removes and re-adds its view instead of adding it twice, and
            // passing null for both leaves the stream with neither.
            if (this.canvas != null) {
                vloudStream.removeRender(((VideoSink) this.canvas.getView()));
            }
            if (this.sink != null) {
                vloudStream.removeRender((this.sink));
            }
            this.canvas = canvas;
            if (canvas != null) {
                if (renderModeSet) {
                    // 还原旧的渲染模式
                    canvas.setRenderMode(renderMode);
                }
                vloudStream.addRender(((VideoSink) this.canvas.getView()));
            }
            this.sink = sink;
            if (sink != null) {
                vloudStream.addRender((sink));
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * The stored canvas view and sink are added to the new stream.
     */
    public void attachStream(VloudStream vloudStream) {
        this.vloudStream = vloudStream;
        if (canvas != null && vloudStream != null) {
            vloudStream.addRender(((VideoSink) this.canvas.getView()));
        }
        if (sink != null && vloudStream != null) {
            vloudStream.addRender(sink);
        }
    }
}
