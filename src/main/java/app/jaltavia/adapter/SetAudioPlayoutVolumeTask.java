package app.jaltavia.adapter;

/**
 * Deferred volume passed to setAudioPlayoutVolume once the engine exists.
 */
public class SetAudioPlayoutVolumeTask implements Runnable {

    public final BrtcAdapter adapter;

    public final int volume;

    public SetAudioPlayoutVolumeTask(BrtcAdapter adapter, int volume) {
        this.adapter = adapter;
        this.volume = volume;
    }

    @Override
    public void run() {
        adapter.adaptee.setAudioPlayoutVolume(volume);
    }
}
