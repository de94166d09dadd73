/*
 * Forwards camera, torch, audio-route and system-volume requests to a BrtcEngine handed in through
 * setBRTCAdapter. Until that call boomRTC is null, so every forwarding method does nothing and
 * returns its default. Once a TrtcRtcEngine is set, engineType becomes TRTC and the same methods
 * skip the engine entirely. The focus and zoom methods return fixed values and never touch an
 * engine.
 */
package org.jaltavia.sdk;

import com.baijiayun.CameraVideoCapturer;
import com.baijiayun.utils.LogUtil;

import app.jaltavia.adapter.AbstractRtcEngine;
import app.jaltavia.canvas.TrtcRtcEngine;
import app.jaltavia.room.BrtcEngine;
import app.jaltavia.core.engine.EngineType;

public class BRTCDeviceManagerImpl implements BRTCDeviceManager {

    private final static String TAG = "BRTCDeviceManagerImpl";

    /**
     * Assigned only when setBRTCAdapter receives a BrtcEngine and never cleared, so after a later
     * TRTC adapter it still holds the old engine and only the engineType checks keep it unused.
     */
    private BrtcEngine boomRTC;

    /**
     * Starts as BRTC, so before any adapter is set the engine checks pass and only the null check
     * on boomRTC stops the calls.
     */
    private EngineType engineType = EngineType.BRTC;

    @Override
    public boolean isAutoFocusEnabled() {
        return false;
    }

    @Override
    public int enableCameraAutoFocus(boolean enable) {
        return 0;
    }

    @Override
    public int setCameraFocusPosition(int x, int y) {
        return 0;
    }

    @Override
    public float getCameraZoomMaxRatio() {
        return 0;
    }

    @Override
    public int setCameraZoomRatio(float ratio) {
        return 0;
    }

    @Override
    public boolean enableCameraTorch(boolean enable) {
        // Stays false when the engine is TRTC, unset, or has no capturer; otherwise the capturer's
        // own result is returned.
        boolean torchEnable = false;
        if (engineType == EngineType.BRTC) {
            if (boomRTC != null && boomRTC.cameraCapturer != null) {
                CameraVideoCapturer videoCapturer = boomRTC.cameraCapturer;
                torchEnable = videoCapturer.enableTorch(enable);
            }
        }
        return torchEnable;
    }

    @Override
    public boolean isFrontCamera() {
        boolean isFrontFacing = false;
        if (engineType == EngineType.BRTC) {
            if (boomRTC != null && boomRTC.cameraFacing == Constant.CameraFacing.FRONT) {
                isFrontFacing = true;
            }
        }
        return isFrontFacing;
    }

    @Override
    public int setAudioRoute(Constant.BRTCAudioRouteMode mode) {
        if (engineType == EngineType.BRTC) {
            if (boomRTC != null) {
                boomRTC.setAudioRoute(mode);
            }
        }
        return 0;
    }

    /**
     * Any other AbstractRtcEngine subclass leaves both engineType and boomRTC unchanged.
     */
    public void setBRTCAdapter(AbstractRtcEngine core) {
        if (core instanceof TrtcRtcEngine) {
            engineType = EngineType.TRTC;
        } else if (core instanceof BrtcEngine) {
            engineType = EngineType.BRTC;
            boomRTC = (BrtcEngine) core;
        }
    }

    @Override
    public int setSystemVolumeType(Constant.BRTCSystemVolumeType type) {
        if (engineType == EngineType.BRTC) {
            if (boomRTC != null) {
                boomRTC.setSystemVolumeType(type);
            }
        }
        return 0;
    }

    @Override
    public int switchCamera(boolean isFront) {
        if (engineType == EngineType.BRTC) {
            if (boomRTC != null) {
                // The capturer call below takes no target side, so this check is what stops a
                // request for the current side from changing cameras; for example, isFront=true
                // with cameraFacing FRONT only logs and returns.
                if ((isFront && boomRTC.cameraFacing == Constant.CameraFacing.FRONT)
                        || (!isFront && boomRTC.cameraFacing == Constant.CameraFacing.BACK)) {
                    LogUtil.d("BRTC", "Does not need to switch, now is " + boomRTC.cameraFacing.toString());
                    return 0;
                }
                CameraVideoCapturer videoCapturer = boomRTC.cameraCapturer;
                if (videoCapturer != null) {
                    // This method does not update cameraFacing itself.
                    videoCapturer.switchCamera(boomRTC.cameraSwitchHandler);
                }
            }
        }
        // Returns 0 in every case, whether the camera was switched, the switch was skipped, or no
        // engine or capturer was present.
        return 0;
    }
}
