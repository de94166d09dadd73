package app.jaltavia.adapter;

/**
 * Deferred flag passed to muteAllRemoteAudioStreams once the engine exists.
 */
public class MuteAllRemoteAudioTask implements Runnable {

    public final BrtcAdapter adapter;

    public final boolean mute;

    public MuteAllRemoteAudioTask(BrtcAdapter adapter, boolean mute) {
        this.adapter = adapter;
        this.mute = mute;
    }

    @Override
    public void run() {
        adapter.adaptee.muteAllRemoteAudioStreams(mute);
    }
}
