/*
 * Forwards camera capturer events to a BrtcEngine. An error, a disconnect or a close each clear
 * the engine's cameraEnumerator, and only an error also dispatches error code 5003 through
 * BrtcEngine.dispatchError. Freeze and first-frame events are only logged, and opening is ignored.
 */
package app.jaltavia.room;

import com.baijiayun.CameraVideoCapturer;
import com.baijiayun.utils.LogUtil;

/**
 * Camera capturer event handler.
 */
public class CameraEventListener implements CameraVideoCapturer.CameraEventsHandler {
    public final BrtcEngine room;

    public CameraEventListener(BrtcEngine room) {
        this.room = room;
    }

    @Override
    public void onCameraError(String errorDescription) {
        LogUtil.e("BRTC", "Camera error: " + errorDescription);
        // Cleared before the error is dispatched, so any code reacting to the error already sees
        // no enumerator.
        room.cameraEnumerator = null;
        BrtcEngine.dispatchError(room, 5003);
    }

    @Override
    public void onCameraDisconnected() {
        LogUtil.w("BRTC", "Camera disconnected");
        room.cameraEnumerator = null;
    }

    @Override
    public void onCameraFreezed(String errorDescription) {
        LogUtil.w("BRTC", "Camera freezed");
    }

    @Override
    public void onCameraOpening(String cameraName) {
    }

    @Override
    public void onFirstFrameAvailable() {
        LogUtil.i("BRTC", "The first camera frame available");
    }

    @Override
    public void onCameraClosed() {
        LogUtil.w("BRTC", "Camera closed");
        room.cameraEnumerator = null;
    }
}
