/*
 * Tears down a room's media and reports the departure when run. The local stream is detached from
 * its render, unpublished, removed from the client and released. Each remote stream is detached,
 * stops status reporting, is unsubscribed and is removed from the client. The engine is then
 * marked out of the room, a leaveRoom event with a reason string is reported, the client leaves,
 * and the event handler receives onLeaveRoom with the original reason.
 */
package app.jaltavia.room;

import com.google.gson.JsonObject;

import java.util.Map;

import org.dalsano.webrtc.sdk.VloudStream;
import org.jaltavia.sdk.Constant;

public class LeaveRoomTask implements Runnable {

    public final BrtcEngine room;
    public final Constant.BRTCUserOfflineReason reason;

    public LeaveRoomTask(BrtcEngine room, Constant.BRTCUserOfflineReason reason) {
        this.room = room;
        this.reason = reason;
    }

    @Override
    public void run() {
        // Release local stream
        if (room.localStream != null) {
            room.localStream.setRender(null, null);
            VloudStream localStream = room.localStream.vloudStream;
            if (null != localStream) {
                try {
                    localStream.unPublish();
                    room.client.removeStream(localStream);
                    localStream.release();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
            room.localStream = null;
        }

        // Release remote streams
        if (room.remoteStreams != null) {
            for (Map.Entry<Integer, RemoteStreamHolder> entry : room.remoteStreams.entrySet()) {
                VloudStream remoteStream = entry.getValue().vloudStream;
                entry.getValue().setRender(null, null);
                if (null != remoteStream) {
                    try {
                        remoteStream.stopReportStatus();
                        remoteStream.unSubscribe();
                        room.client.removeStream(remoteStream);
                    } catch (IllegalStateException e) {
                        // Same per-stream catch as for the local stream, so the loop goes on to
                        // the remaining remote streams.
                        e.printStackTrace();
                    }
                }
            }
        }

        room.inRoom = false;

        String result;
        // The reason is mapped by enum ordinal. Ordinals 2 to 5 each get their own string, and
        // every other ordinal, including 0 and 1, reports "none".
        switch (reason.ordinal()) {
            case 2:
                result = "evicted";
                break;

            case 3:
                result = "rejoined";
                break;

            case 4:
                result = "token_expire";
                break;

            case 5:
                result = "room_close";
                break;

            default:
                result = "none";
                break;
        }

        JsonObject data = new JsonObject();
        data.addProperty("reason", result);
        // The start and end times are the same instant, read twice.
        room.reportEvent("leaveRoom", data, System.currentTimeMillis(), System.currentTimeMillis(), 1);

        room.client.leaveRoom();
        room.eventHandler.onLeaveRoom(reason);
    }
}
