// Stand-in for the WebRTC fork's Camera1Enumerator: lists the device's cameras; no frames are captured.
package com.baijiayun;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

public class Camera1Enumerator implements CameraEnumerator {

    /**
     * captureToTexture is ignored here. WebRTC's Camera1Enumerator uses it to choose between
     * texture and byte-buffer frames.
     */
    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            names[i] = "Camera " + i;
        }
        return names;
    }

    private static int index(String deviceName) {
        return Integer.parseInt(deviceName.substring("Camera ".length()));
    }

    private static int facing(String deviceName) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(index(deviceName), info);
        return info.facing;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return facing(deviceName) == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return facing(deviceName) == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    private static Camera.Parameters parameters(String deviceName) {
        Camera camera = Camera.open(index(deviceName));
        try {
            return camera.getParameters();
        } finally {
            camera.release();
        }
    }

    @Override
    public List<CameraEnumerationAndroid.CaptureFormat> getSupportedFormats(String deviceName) {
        Camera.Parameters parameters = parameters(deviceName);
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        int[] range = ranges == null || ranges.isEmpty() ? new int[] {0, 0} : ranges.get(ranges.size() - 1);
        List<CameraEnumerationAndroid.CaptureFormat> formats = new ArrayList<>();
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            formats.add(new CameraEnumerationAndroid.CaptureFormat(size.width, size.height, range[0], range[1]));
        }
        return formats;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        // The events handler is dropped, so no camera events are ever reported. WebRTC's capturer
        // calls it on opening, the first frame, errors and close.
        return new Capturer(deviceName);
    }

    /** Keeps the camera choice, torch and zoom that the calls ask for. */
    private class Capturer implements CameraVideoCapturer {
        private String deviceName;
        private boolean torch;
        private int zoom;

        Capturer(String deviceName) {
            this.deviceName = deviceName;
        }

        @Override
        public void switchCamera(CameraSwitchHandler handler) {
            for (String name : getDeviceNames()) {
                if (facing(name) != facing(deviceName)) {
                    deviceName = name;
                    handler.onCameraSwitchDone(isFrontFacing(name));
                    return;
                }
            }
            handler.onCameraSwitchError("No camera to switch to");
        }

        @Override
        public void stopCapture() {
        }

        @Override
        public boolean enableTorch(boolean on) {
            torch = on && isCameraTorchSupported();
            return torch == on;
        }

        @Override
        public boolean isCameraTorchSupported() {
            List<String> modes = parameters(deviceName).getSupportedFlashModes();
            return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
        }

        @Override
        public boolean isCameraZoomSupported() {
            return parameters(deviceName).isZoomSupported();
        }

        @Override
        public void setZoom(int zoom) {
            if (isCameraZoomSupported()) {
                this.zoom = Math.min(zoom, parameters(deviceName).getMaxZoom());
            }
        }
    }
}
