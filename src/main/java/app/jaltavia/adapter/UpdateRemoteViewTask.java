/*
 * Holds a remote user id, a canvas and a stream type; when run, all three go, in that order, to
 * setRemoteView on the adaptee the adapter holds at that moment.
 */
package app.jaltavia.adapter;

import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.Constant;

public class UpdateRemoteViewTask implements Runnable {

    public final BrtcAdapter adapter;

    public final int userId;

    public final BRTCCanvas canvas;

    public final Constant.BRTCVideoStreamType type;

    public UpdateRemoteViewTask(BrtcAdapter adapter, int userId,
                                     BRTCCanvas canvas, Constant.BRTCVideoStreamType type) {
        this.adapter = adapter;
        this.userId = userId;
        this.canvas = canvas;
        this.type = type;
    }

    @Override
    public void run() {
        adapter.adaptee.setRemoteView(userId, canvas, type);
    }
}
