package app.jaltavia.room;

public class StreamTypeFrameListener implements BrtcEngine.FrameSizeListener {
    /**
     * Despite its name this holds the switch task; engine.engine reaches the event handler.
     */
    public final StreamTypeSwitchTask engine;

    public StreamTypeFrameListener(StreamTypeSwitchTask engine) {
        this.engine = engine;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (engine.engine.eventHandler != null) {
            engine.engine.eventHandler.onFirstVideoFrameRendered(engine.userId, width, height);
        }
    }
}
