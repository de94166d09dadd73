package app.jaltavia.adapter;

/**
 * Deferred flag passed to muteAllRemoteAudio once the engine exists.
 */
public class SetMicTask implements Runnable {

    public final BrtcAdapter adapter;

    public final boolean mute;

    public SetMicTask(BrtcAdapter adapter, boolean mute) {
        this.adapter = adapter;
        this.mute = mute;
    }

    @Override
    public void run() {
        adapter.adaptee.muteAllRemoteAudio(mute);
    }
}
