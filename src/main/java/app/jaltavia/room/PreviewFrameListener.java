/*
 * Forwards each onSizeChanged call as onFirstVideoFrameRendered with the local user's id and the
 * new size, and does nothing when the engine has no event handler.
 */
package app.jaltavia.room;

public class PreviewFrameListener implements BrtcEngine.FrameSizeListener {
    public final LocalPreviewTask task;

    public PreviewFrameListener(LocalPreviewTask task) {
        this.task = task;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (task.captureTask.engine.eventHandler != null) {
            task.captureTask.engine.eventHandler.onFirstVideoFrameRendered(task.captureTask
                    .engine.user.getUserId(), width, height);
        }

    }
}
