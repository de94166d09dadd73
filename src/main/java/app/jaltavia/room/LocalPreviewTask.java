/*
 * Runs on the engine's work handler. It creates a local stream from a new camera capturer, starts
 * its preview, sets the canvas and a frame-size sink as its renders, and reports a videoEnable
 * event.
 */
package app.jaltavia.room;

import com.baijiayun.utils.LogUtil;

import app.jaltavia.adapter.CanvasWrapper;
import com.google.gson.JsonObject;

public class LocalPreviewTask implements Runnable {

    public final LocalCaptureTask captureTask;

    public LocalPreviewTask(LocalCaptureTask task) {
        captureTask = task;
    }

    @Override
    public void run() {
        // 创建本地流
        boolean created = captureTask.engine.createLocalStream(captureTask.engine.createCameraCapturer());

        // On failure the method returns before the videoEnable report, so no event is sent when
        // the stream was not created.
        if (!created) {
            LogUtil.e("BRTC", "Failed to create local stream, cannot start preview");
            return;
        } else {
            try {
                // An IllegalStateException from preview is printed and ignored, and the render is
                // still set afterwards. The canvas must be a CanvasWrapper, since its delegate is
                // the view handed to setRender.
                captureTask.engine.localStream.vloudStream.preview();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // 绑定本地渲染视图
            captureTask.engine.localStream.setRender(((CanvasWrapper) captureTask.canvas).delegate,
                    new BrtcEngine.LocalVideoSink(new PreviewFrameListener(this)));
        }

        // 上报视频开启事件
        String userId = String.valueOf(captureTask.engine.user.getUserId());

        // The stream property is the local user id as a string. Start and end come from two
        // separate currentTimeMillis calls, so end can exceed start slightly.
        JsonObject param = new JsonObject();
        param.addProperty("stream", userId);
        captureTask.engine.reportEvent("videoEnable",
                param, System.currentTimeMillis(), System.currentTimeMillis(), 1);

    }
}
