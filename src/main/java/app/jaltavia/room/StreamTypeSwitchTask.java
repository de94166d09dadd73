/*
 * Switches a remote user's stream between big and small video, then binds the canvas with a
 * frame-size sink, all on the calling thread.
 */
package app.jaltavia.room;

import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.Constant;

import app.jaltavia.adapter.CanvasWrapper;

public class StreamTypeSwitchTask implements Runnable {
    public final BrtcEngine engine;
    public final BRTCCanvas canvas;
    public final Constant.BRTCVideoStreamType streamType;
    public final int userId;

    public StreamTypeSwitchTask(BrtcEngine engine, int userId, Constant.BRTCVideoStreamType streamType, BRTCCanvas canvas) {
        this.engine = engine;
        this.userId = userId;
        this.streamType = streamType;
        this.canvas = canvas;
    }

    @Override
    public void run() {
        RemoteStreamHolder holder = engine.getRemoteStream(userId);
        // A missing holder, or a holder with no stream yet, returns before setRender, so the
        // canvas is not stored for later either.
        if (holder == null) {
            return;
        }
        try {
            if (holder.vloudStream == null) {
                return;
            }
            // The toggle runs only when the config reports more than one video stream: Big maps to
            // index 1 and any other type to 0. With a single stream, holder.streamType keeps its
            // old value.
            if (holder.vloudStream.getConfig().getVideoStreamCount() > 1) {
                holder.streamType = streamType;
                holder.vloudStream.toggleVideoStream((streamType == Constant.BRTCVideoStreamType
                        .BRTCVideoStreamTypeBig) ? 1 : 0);
            }
        } catch (IllegalStateException e) {
            // The exception is printed and ignored, and setRender below still runs.
            e.printStackTrace();
        }
        holder.setRender(((CanvasWrapper) canvas).delegate, new BrtcEngine.LocalVideoSink(new StreamTypeFrameListener(this)));

    }
}
