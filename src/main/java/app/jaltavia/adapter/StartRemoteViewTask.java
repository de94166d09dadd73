/*
 * Holds a remote user id and a canvas; when run, both go to setRemoteRenderView on the adaptee the
 * adapter holds then.
 */
package app.jaltavia.adapter;

import org.jaltavia.sdk.BRTCCanvas;

public class StartRemoteViewTask implements Runnable {

    public final BrtcAdapter adapter;

    public final int userId;

    public final BRTCCanvas canvas;

    public StartRemoteViewTask(BrtcAdapter adapter, int userId, BRTCCanvas canvas) {
        this.adapter = adapter;
        this.userId = userId;
        this.canvas = canvas;
    }

    @Override
    public void run() {
        adapter.adaptee.setRemoteRenderView(userId, canvas);
    }
}
