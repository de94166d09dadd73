/*
 * Stores a stream type number and forwards it unchanged to setPriorRemoteVideoStreamType when run;
 * the adapter's adaptee must be non-null by then.
 */
package app.jaltavia.adapter;

/**
 * Deferred default remote stream type passed to setPriorRemoteVideoStreamType.
 */
public class SetPriorRemoteStreamTypeTask implements Runnable {

    public final BrtcAdapter adapter;

    public final int type;

    public SetPriorRemoteStreamTypeTask(BrtcAdapter adapter, int type) {
        this.adapter = adapter;
        this.type = type;
    }

    @Override
    public void run() {
        adapter.adaptee.setPriorRemoteVideoStreamType(type);
    }
}
