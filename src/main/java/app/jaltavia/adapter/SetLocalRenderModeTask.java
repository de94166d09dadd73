/*
 * Keeps a local render mode for setLocalRenderMode; the adaptee is looked up on the adapter when
 * the task runs, not when it is built.
 */
package app.jaltavia.adapter;

import org.jaltavia.sdk.Constant;

public class SetLocalRenderModeTask implements Runnable {

    public final BrtcAdapter adapter;

    public final Constant.BRTCVideoRenderMode mode;

    public SetLocalRenderModeTask(BrtcAdapter adapter, Constant.BRTCVideoRenderMode mode) {
        this.adapter = adapter;
        this.mode = mode;
    }

    @Override
    public void run() {
        adapter.adaptee.setLocalRenderMode(mode);
    }
}
