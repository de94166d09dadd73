/*
 * Pairs a remote user id with a render mode, so a per-user rendering change made before the join
 * is applied in order when the queued calls drain.
 */
package app.jaltavia.adapter;

import org.jaltavia.sdk.Constant;

public class SetRemoteRenderModeTask implements Runnable {

    public final BrtcAdapter adapter;

    public final int userId;

    public final Constant.BRTCVideoRenderMode mode;

    public SetRemoteRenderModeTask(BrtcAdapter adapter, int userId, Constant.BRTCVideoRenderMode mode) {
        this.adapter = adapter;
        this.userId = userId;
        this.mode = mode;
    }

    @Override
    public void run() {
        adapter.adaptee.setRemoteRenderMode(userId, mode);
    }
}
