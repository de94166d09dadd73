/*
 * Forwards each onSizeChanged call as onFirstVideoFrameRendered for the switch task's user, and
 * does nothing when the engine has no event handler.
 */
package app.jaltavia.room;

public class StreamTypeFrameListener implements BrtcEngine.FrameSizeListener {
    public final StreamTypeSwitchTask switchTask;

    public StreamTypeFrameListener(StreamTypeSwitchTask switchTask) {
        this.switchTask = switchTask;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (switchTask.engine.eventHandler != null) {
            switchTask.engine.eventHandler.onFirstVideoFrameRendered(switchTask.userId, width, height);
        }
    }
}
