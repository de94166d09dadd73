/*
 * Calls BrtcEngine.attachCanvas on the running thread, then posts a RemoteViewAttachTask. That
 * task reads this task's engine, user id and canvas when it runs on the work handler.
 */
package app.jaltavia.room;

import org.jaltavia.sdk.BRTCCanvas;

/**
 * 绑定远端的流和渲染控件
 */
public class RemoteViewBindTask implements Runnable {
    public final BrtcEngine engine;
    public final int userId;
    public final BRTCCanvas canvas;

    public RemoteViewBindTask(BrtcEngine engine, BRTCCanvas canvas, int userId) {
        this.engine = engine;
        this.canvas = canvas;
        this.userId = userId;
    }

    @Override
    public void run() {
        // 渲染绑定并不在这里直接进行，而是放到WorkHandler排队执行。
        BrtcEngine.attachCanvas(engine, canvas);
        engine.workHandler.post(new RemoteViewAttachTask(this));
    }
}
