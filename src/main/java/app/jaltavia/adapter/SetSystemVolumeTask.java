/*
 * Defers a system volume type change until the engine exists. run forwards the stored type to
 * adaptee unchanged.
 */
package app.jaltavia.adapter;

import org.jaltavia.sdk.Constant;

public class SetSystemVolumeTask implements Runnable {

    public final BrtcAdapter adapter;

    public final Constant.BRTCSystemVolumeType type;

    public SetSystemVolumeTask(BrtcAdapter adapter, Constant.BRTCSystemVolumeType type) {
        this.adapter = adapter;
        this.type = type;
    }

    @Override
    public void run() {
        adapter.adaptee.setSystemVolumeType(type);
    }
}
