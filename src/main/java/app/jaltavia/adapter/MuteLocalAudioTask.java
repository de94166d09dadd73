package app.jaltavia.adapter;

/**
 * Deferred flag passed to muteLocalAudio once the engine exists.
 */
public class MuteLocalAudioTask implements Runnable {

    public final BrtcAdapter adapter;

    public final boolean mute;

    public MuteLocalAudioTask(BrtcAdapter adapter, boolean mute) {
        this.adapter = adapter;
        this.mute = mute;
    }

    @Override
    public void run() {
        adapter.adaptee.muteLocalAudio(mute);
    }
}
