/*
 * Holds an interval and, when run, passes it unchanged to enableAudioVolumeEvaluation on the
 * adapter's adaptee, which must be non-null by then.
 */
package app.jaltavia.adapter;

/**
 * Deferred volume evaluation interval passed to enableAudioVolumeEvaluation.
 */
public class EnableAudioVolumeEvaluationTask implements Runnable {

    public final BrtcAdapter adapter;

    public final int interval;

    public EnableAudioVolumeEvaluationTask(BrtcAdapter adapter, int interval) {
        this.adapter = adapter;
        this.interval = interval;
    }

    @Override
    public void run() {
        adapter.adaptee.enableAudioVolumeEvaluation(interval);
    }
}
