package app.jaltavia.adapter;

/**
 * Deferred flag passed to muteAllRemoteVideoStreams once the engine exists.
 */
public class MuteAllRemoteVideoTask implements Runnable {

    public final BrtcAdapter adapter;

    public final boolean mute;

    public MuteAllRemoteVideoTask(BrtcAdapter adapter, boolean mute) {
        this.adapter = adapter;
        this.mute = mute;
    }

    @Override
    public void run() {
        adapter.adaptee.muteAllRemoteVideoStreams(mute);
    }
}
