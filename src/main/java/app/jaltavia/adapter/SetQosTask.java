/*
 * Keeps a network QoS parameter and passes it to the engine when runOrQueue runs it, either
 * immediately or after the join.
 */
package app.jaltavia.adapter;

import org.jaltavia.sdk.Constant;

public class SetQosTask implements Runnable {

    public final BrtcAdapter adapter;

    public final Constant.BRTCNetworkQosParam param;

    public SetQosTask(BrtcAdapter adapter, Constant.BRTCNetworkQosParam param) {
        this.adapter = adapter;
        this.param = param;
    }

    @Override
    public void run() {
        adapter.adaptee.setNetworkQosParam(param);
    }
}
