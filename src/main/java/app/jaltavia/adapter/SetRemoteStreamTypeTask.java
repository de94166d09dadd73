/*
 * Holds a user id and a video stream type and, when run, passes both to setRemoteVideoStreamType
 * on the adapter's adaptee of that moment.
 */
package app.jaltavia.adapter;

import org.jaltavia.sdk.Constant;

public class SetRemoteStreamTypeTask implements Runnable {

    public final BrtcAdapter adapter;

    public final int userId;

    public final Constant.BRTCVideoStreamType type;

    public SetRemoteStreamTypeTask(BrtcAdapter adapter, int userId, Constant.BRTCVideoStreamType type) {
        this.adapter = adapter;
        this.userId = userId;
        this.type = type;
    }

    @Override
    public void run() {
        adapter.adaptee.setRemoteVideoStreamType(userId, type);
    }
}
