/*
 * Declares camera and audio device controls; most calls return an int status, while the torch
 * switch and the autofocus and front-camera queries return booleans and the maximum zoom a float.
 */
package org.jaltavia.sdk;

public interface BRTCDeviceManager {
    int setAudioRoute(Constant.BRTCAudioRouteMode route);

    int enableCameraAutoFocus(boolean enable);

    boolean isAutoFocusEnabled();

    int setCameraFocusPosition(int x, int y);

    int setCameraZoomRatio(float x);

    float getCameraZoomMaxRatio();

    int setSystemVolumeType(Constant.BRTCSystemVolumeType type);

    boolean enableCameraTorch(boolean enable);

    int switchCamera(boolean frontCamera);

    boolean isFrontCamera();

}
