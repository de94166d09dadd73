package app.jaltavia.canvas;

import com.tencent.rtmp.ui.TXCloudVideoView;

import app.jaltavia.adapter.CanvasWrapper;

/**
 * The worker-thread half of startRemoteView: binds the prepared canvas to the user and starts
 * the remote view on it. An unknown user is reported as error -1, as in setRemoteView.
 */
public class CanvasBindRunnable implements Runnable {
    public final CanvasBindTask bindTask;

    public CanvasBindRunnable(CanvasBindTask bindTask) {
        this.bindTask = bindTask;
    }

    @Override
    public void run() {
        TrtcRtcEngine engine = bindTask.engine;
        RemoteStreamHolder holder = engine.remoteStreams.get(bindTask.userId);
        if (holder == null) {
            engine.eventHandler.onError(-1);
            return;
        }
        CanvasWrapper canvasWrapper = (CanvasWrapper) bindTask.canvas;
        holder.setCanvas((TxVideoCanvas) canvasWrapper.delegate);
        engine.cloudWrapper.trtcCloud.startRemoteView(String.valueOf(bindTask.userId), (TXCloudVideoView) canvasWrapper.delegate.getView());
    }
}
