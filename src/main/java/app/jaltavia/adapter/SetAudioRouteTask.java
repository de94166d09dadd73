/*
 * Holds an audio route mode until runOrQueue runs it, then applies it to the adapter's current
 * engine.
 */
package app.jaltavia.adapter;

import org.jaltavia.sdk.Constant;

public class SetAudioRouteTask implements Runnable {
    public final BrtcAdapter adapter;

    public final Constant.BRTCAudioRouteMode mode;

    public SetAudioRouteTask(BrtcAdapter adapter, Constant.BRTCAudioRouteMode mode) {
        this.adapter = adapter;
        this.mode = mode;
    }

    @Override
    public void run() {
        adapter.adaptee.setAudioRoute(mode);
    }
}
