/*
 * Forwards each onSizeChanged call as onFirstVideoFrameRendered for the bind task's remote user
 * id, and does nothing when the engine has no event handler.
 */
package app.jaltavia.room;

public class RemoteFrameListener implements BrtcEngine.FrameSizeListener {
    public final RemoteViewAttachTask attachTask;

    public RemoteFrameListener(RemoteViewAttachTask remoteViewAttachTask) {
        this.attachTask = remoteViewAttachTask;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (attachTask.bindTask.engine.eventHandler != null) {
            attachTask.bindTask.engine.eventHandler.onFirstVideoFrameRendered(attachTask.bindTask
                    .userId, width, height);
        }
    }
}
