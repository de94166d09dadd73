package app.jaltavia.adapter;

/**
 * Deferred client role passed to setClientRole.
 */
public class SetVolumeLevelTask implements Runnable {

    public final BrtcAdapter adapter;

    public final int role;

    public SetVolumeLevelTask(BrtcAdapter adapter, int role) {
        this.adapter = adapter;
        this.role = role;
    }

    @Override
    public void run() {
        adapter.adaptee.setClientRole(role);
    }
}
