/*
 * Captures a user id and a mute flag so that BrtcAdapter can replay the call in order once adaptee
 * exists.
 */
package app.jaltavia.adapter;

/**
 * Deferred mute state for one remote user, applied through muteRemoteAudioStream.
 */
public class MuteRemoteAudioTask implements Runnable {

    public final BrtcAdapter adapter;
    public final int userId;
    public final boolean mute;

    public MuteRemoteAudioTask(BrtcAdapter adapter, int userId, boolean mute) {
        this.adapter = adapter;
        this.userId = userId;
        this.mute = mute;
    }

    @Override
    public void run() {
        // Relies on runOrQueue having seen adaptee as non-null before running this.
        adapter.adaptee.muteRemoteAudioStream(userId, mute);
    }
}
