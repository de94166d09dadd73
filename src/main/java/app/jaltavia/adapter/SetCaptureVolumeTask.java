package app.jaltavia.adapter;

/**
 * Deferred volume passed to setRemoteVolume once the engine exists.
 */
public class SetCaptureVolumeTask implements Runnable {

    public final BrtcAdapter adapter;

    public final int volume;

    public SetCaptureVolumeTask(BrtcAdapter adapter, int volume) {
        this.adapter = adapter;
        this.volume = volume;
    }

    @Override
    public void run() {
        adapter.adaptee.setRemoteVolume(volume);
    }
}
