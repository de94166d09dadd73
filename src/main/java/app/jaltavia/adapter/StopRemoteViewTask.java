/*
 * Keeps one user id and, when run, stops that user's remote view on the adapter's adaptee, which
 * must be non-null by then.
 */
package app.jaltavia.adapter;

/**
 * Deferred call that runs stopRemoteView for one user.
 */
public class StopRemoteViewTask implements Runnable {

    public final BrtcAdapter adapter;

    public final int userId;

    public StopRemoteViewTask(BrtcAdapter adapter, int userId) {
        this.adapter = adapter;
        this.userId = userId;
    }

    @Override
    public void run() {
        adapter.adaptee.stopRemoteView(userId);
    }
}
