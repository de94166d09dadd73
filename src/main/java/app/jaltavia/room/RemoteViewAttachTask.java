/*
 * Looks up the remote holder for the bind task's user and sets the canvas delegate plus a
 * frame-size sink as its renders. If no holder exists yet, nothing is stored.
 */
package app.jaltavia.room;

import app.jaltavia.adapter.CanvasWrapper;

/**
 * 在WorkHandler上绑定远端流
 */
public class RemoteViewAttachTask implements Runnable {
    public final RemoteViewBindTask bindTask;

    public RemoteViewAttachTask(RemoteViewBindTask remoteViewBindTask) {
        this.bindTask = remoteViewBindTask;
    }

    @Override
    public void run() {
        RemoteStreamHolder holder = bindTask.engine.getRemoteStream(bindTask.userId);
        if (holder == null) {
            return;
        }
        holder.setRender(((CanvasWrapper) bindTask.canvas).delegate, new BrtcEngine.LocalVideoSink(
                new RemoteFrameListener(
                this)));
    }
}
