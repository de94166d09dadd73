package app.jaltavia.adapter;

/**
 * Deferred speakerphone switch, applied once the engine exists.
 */
public class SetSpeakerTask implements Runnable {

    public final BrtcAdapter adapter;

    public final boolean enable;

    public SetSpeakerTask(BrtcAdapter adapter, boolean enable) {
        this.adapter = adapter;
        this.enable = enable;
    }

    @Override
    public void run() {
        adapter.adaptee.setSpeakerphone(enable);
    }
}
