package app.jaltavia.adapter;

/**
 * Deferred video mute state for one remote user, applied through muteRemoteVideoStream.
 */
public class MuteRemoteVideoTask implements Runnable {

    public final BrtcAdapter adapter;

    public final int userId;

    public final boolean mute;

    public MuteRemoteVideoTask(BrtcAdapter adapter, int userId, boolean mute) {
        this.adapter = adapter;
        this.userId = userId;
        this.mute = mute;
    }

    @Override
    public void run() {
        adapter.adaptee.muteRemoteVideoStream(userId, mute);
    }
}
