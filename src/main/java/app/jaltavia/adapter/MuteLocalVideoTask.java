package app.jaltavia.adapter;

/**
 * Deferred local video mute state, applied once the engine exists.
 */
public class MuteLocalVideoTask implements Runnable {

    public final BrtcAdapter adapter;

    public final boolean mute;

    public MuteLocalVideoTask(BrtcAdapter adapter, boolean mute) {
        this.adapter = adapter;
        this.mute = mute;
    }

    @Override
    public void run() {
        adapter.adaptee.muteLocalVideo(mute);
    }
}
