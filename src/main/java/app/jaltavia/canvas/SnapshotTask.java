package app.jaltavia.canvas;

import android.graphics.Bitmap;

import com.tencent.trtc.TRTCCloudListener;

import org.jaltavia.sdk.IBRTCEventHandler;

/**
 * Asks TRTC for a snapshot of the user's big stream (the local user's own one for the local id)
 * and hands it to the listener.
 */
public class SnapshotTask implements Runnable {
    public final TrtcRtcEngine engine;
    public final int userId;
    public final IBRTCEventHandler.BRTCSnapShotListener listener;

    public SnapshotTask(TrtcRtcEngine engine, int userId, IBRTCEventHandler.BRTCSnapShotListener listener) {
        this.engine = engine;
        this.userId = userId;
        this.listener = listener;
    }

    @Override
    public void run() {
        String trtcUserId = userId == engine.user.getUserId() ? null : String.valueOf(userId);
        engine.cloudWrapper.trtcCloud.snapshotVideo(trtcUserId, 0, new TRTCCloudListener.TRTCSnapshotListener() {
            @Override
            public void onSnapshotComplete(Bitmap bitmap) {
                listener.onSnapShotVideo(userId, bitmap);
            }
        });
    }
}
