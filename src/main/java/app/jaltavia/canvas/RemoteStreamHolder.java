package app.jaltavia.canvas;

import org.jaltavia.sdk.model.output.BRTCStream;

/**
 * One user's stream under TRTC: its state, the canvas it is shown on and the size of its first
 * frame.
 */
public class RemoteStreamHolder {
    public BRTCStream stream;
    public TxVideoCanvas canvas;
    public int width;
    public int height;

    public RemoteStreamHolder(String uid) {
        stream = new BRTCStream(uid, uid);
    }

    /** A canvas bound after the first frame gets that frame's size at once. */
    public void setCanvas(TxVideoCanvas canvas) {
        this.canvas = canvas;
        if (canvas != null && width != 0 && height != 0) {
            canvas.videoWidth = width;
            canvas.videoHeight = height;
            canvas.updateLayout();
        }
    }
}
