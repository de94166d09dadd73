package app.jaltavia.adapter;

/**
 * Deferred flag passed to muteLocalVideo once the engine exists.
 */
public class MuteRemoteVideoTask implements Runnable {

    public final BrtcAdapter adapter;

    public final boolean mute;

    public MuteRemoteVideoTask(BrtcAdapter adapter, boolean mute) {
        this.adapter = adapter;
        this.mute = mute;
    }

    @Override
    public void run() {
        adapter.adaptee.muteLocalVideo(mute);
    }
}
