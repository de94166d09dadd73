/*
 * Deferred leaveRoom call, run by runOrQueue either at once or after the engine is built.
 */
package app.jaltavia.adapter;

public class LeaveRoomTask implements Runnable {

    public final BrtcAdapter adapter;

    public LeaveRoomTask(BrtcAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.adaptee.leaveRoom();
    }
}
