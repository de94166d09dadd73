// Stand-in for the WebRTC fork's CameraVideoCapturer.
package com.baijiayun;

public interface CameraVideoCapturer extends VideoCapturer {
    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraDisconnected();

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);

    void stopCapture();

    boolean enableTorch(boolean on);

    boolean isCameraTorchSupported();

    boolean isCameraZoomSupported();

    void setZoom(int zoom);
}
