/*
 * Defers a snapshot request for one user. The listener travels with the request, so the engine
 * receives the caller's callback whenever the task finally runs.
 */
package app.jaltavia.adapter;

import org.jaltavia.sdk.IBRTCEventHandler;

public class SnapshotTask implements Runnable {
    public final BrtcAdapter adapter;

    public final int userId;

    public final IBRTCEventHandler.BRTCSnapShotListener listener;

    public SnapshotTask(BrtcAdapter adapter, int userId, IBRTCEventHandler.BRTCSnapShotListener listener) {
        this.adapter = adapter;
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    public void run() {
        adapter.adaptee.takeSnapshot(userId, listener);
    }
}
