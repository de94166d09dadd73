package app.jaltavia.adapter;

/**
 * Deferred video profile value passed to setVideoProfile.
 */
public class SetQualityTask implements Runnable {

    public final BrtcAdapter adapter;

    public final int profile;

    public SetQualityTask(BrtcAdapter adapter, int profile) {
        this.adapter = adapter;
        this.profile = profile;
    }

    @Override
    public void run() {
        adapter.adaptee.setVideoProfile(profile);
    }
}
