package app.jaltavia.adapter;

/**
 * Deferred audio mute state for one remote user, applied through muteRemoteAudio.
 */
public class SetRemoteAudioTask implements Runnable {

    public final BrtcAdapter adapter;

    public final int userId;

    public final boolean mute;

    public SetRemoteAudioTask(BrtcAdapter adapter, int userId, boolean mute) {
        this.adapter = adapter;
        this.userId = userId;
        this.mute = mute;
    }

    @Override
    public void run() {
        adapter.adaptee.muteRemoteAudio(userId, mute);
    }
}
