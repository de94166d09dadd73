/*
 * Holds a capture volume and, when run, passes it to setAudioCaptureVolume on whatever adaptee the
 * adapter holds at that moment.
 */
package app.jaltavia.adapter;

public class SetAudioCaptureVolumeTask implements Runnable {

    public final BrtcAdapter adapter;

    public final int volume;

    public SetAudioCaptureVolumeTask(BrtcAdapter adapter, int volume) {
        this.adapter = adapter;
        this.volume = volume;
    }

    @Override
    public void run() {
        adapter.adaptee.setAudioCaptureVolume(volume);
    }
}
