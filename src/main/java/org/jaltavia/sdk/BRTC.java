package org.jaltavia.sdk;

import android.content.Context;

import com.baijiayun.utils.BRTCLogListener;
import com.baijiayun.utils.LogUtil;

import app.jaltavia.adapter.BrtcAdapter;
import app.jaltavia.adapter.CanvasWrapper;
import app.jaltavia.sdk.adapter.DestroyTask;
import app.jaltavia.adapter.RtcEngineApi;

import org.jaltavia.sdk.model.input.BRTCConfig;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;

/**
 * Process-wide facade over one BrtcAdapter. After destroy() the adapter is null, so every instance
 * method becomes a no-op or returns a default (null, false or -1).
 */
public class BRTC {
    private BrtcAdapter brtcAdapter;
    private static BRTC  brtc;
    private static final Object brtcLock = new Object();

    /**
     * Queues the adapter's teardown before dropping both references. A BRTC still held by a caller
     * stays usable but inert, and the next sharedInstance() builds a fresh one.
     */
    public static void destroy() {
        synchronized (brtcLock){
            if(brtc != null){
                if(brtc.brtcAdapter != null){
                    brtc.brtcAdapter.runOrQueue(new DestroyTask(brtc.brtcAdapter));
                    brtc.brtcAdapter = null;
                }
                brtc = null;
            }
        }
    }

    /**
     * Creates the adapter at most once per instance.
     */
    private void init(Context context) {
        if (brtcAdapter == null) {
            brtcAdapter = new BrtcAdapter(context);
        }
    }

    /**
     * Only the first call (or the first after destroy) uses the context; later calls return the
     * existing instance and ignore it.
     */
    public static BRTC sharedInstance(Context context) {
        if(brtc != null){
            return brtc;
        }
        // The lock makes sure only one caller creates the instance when several arrive while it is
        // null.
        synchronized (brtcLock) {
            if(brtc == null){
                brtc = new BRTC();
                brtc.init(context);
            }
        }
        return brtc;
    }

    /**
     * Returns null after destroy, so callers must check before using the canvas.
     */
    public BRTCCanvas createCanvas(Context context) {
        if (brtcAdapter != null) {
            return new CanvasWrapper(context);
        }
        return null;
    }

    public void enableAudioVolumeEvaluation(int interval) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.EnableAudioVolumeEvaluationTask(brtcAdapter, interval));
    }

    public void enableEncSmallVideoStream(boolean enable, BRTCSendVideoConfig smallVideoConfig) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.EnableEncSmallVideoStreamTask(brtcAdapter, enable, smallVideoConfig));
    }

    public void enableLocalAudio(boolean enable) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.EnableLocalAudioTask(brtcAdapter, enable));
    }

    /**
     * Goes straight to the engine instead of through the task queue; returns false after destroy.
     */
    public boolean enableTorch(boolean enable) {
        if (brtcAdapter == null) {
            return false;
        }
        return brtcAdapter.engine.enableTorch(enable);
    }

    public int getAudioCaptureVolume() {
        if (brtcAdapter == null) {
            return -1;
        }
        // Without an engine the last value set through this class is reported
        RtcEngineApi engine = brtcAdapter.engine;
        return engine != null ? engine.getAudioCaptureVolume() : brtcAdapter.audioCaptureVolume;
    }

    /**
     * Same fallback as the capture volume: the last value set here is reported while there is no
     * engine.
     */
    public int getAudioPlayoutVolume() {
        if (brtcAdapter == null) {
            return -1;
        }
        RtcEngineApi engine = brtcAdapter.engine;
        return engine != null ? engine.getAudioPlayoutVolume() : brtcAdapter.audioPlayoutVolume;
    }

    public BRTCBeautyManager getBeautyManager() {
        if (brtcAdapter != null) {
            return brtcAdapter.beautyManager;
        }
        return null;
    }

    public BRTCDeviceManager getDeviceManager() {
        if (brtcAdapter != null) {
            return brtcAdapter.deviceManager;
        }
        return null;
    }

    /**
     * Null after destroy, so a null result also means the SDK has been torn down.
     */
    public String getSDKVersion() {
        if (brtcAdapter == null) {
            return null;
        }

        return "1";
    }

    public boolean isCameraTorchSupported() {
        if (brtcAdapter == null) {
            return false;
        }

        return brtcAdapter.engine.isCameraTorchSupported();
    }

    public boolean isCameraZoomSupported() {
        if (brtcAdapter == null) {
            return false;
        }

        return brtcAdapter.engine.isCameraZoomSupported();
    }

    /**
     * Unlike the other calls, this is handed to the adapter directly instead of through
     * runOrQueue.
     */
    public void joinRoom(BRTCConfig brtcConfig) {
        if (brtcAdapter != null) {
            brtcAdapter.enterRoom(brtcConfig);
        }
    }

    public void leaveRoom() {
        if (brtcAdapter != null) {
            brtcAdapter.runOrQueue(new BrtcAdapter.LeaveRoomTask(brtcAdapter));
        }
    }

    public void muteAllRemoteAudioStreams(boolean muted) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.MuteAllRemoteAudioTask(brtcAdapter, muted));
    }

    public void muteAllRemoteVideoStreams(boolean muted) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.MuteAllRemoteVideoTask(brtcAdapter, muted));
    }

    public void muteLocalAudioStream(boolean muted) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.MuteLocalAudioTask(brtcAdapter, muted));
    }

    public void muteLocalVideoStream(boolean muted) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.MuteLocalVideoTask(brtcAdapter, muted));
    }

    public void muteRemoteAudioStream(int userId, boolean muted) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.MuteRemoteAudioTask(brtcAdapter, userId, muted));
    }

    public void muteRemoteVideoStream(int userId, boolean muted) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.MuteRemoteVideoTask(brtcAdapter, userId, muted));
    }

    public void pauseScreenCapture() {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.PauseScreenCaptureTask(brtcAdapter));

    }

    public void resumeScreenCapture() {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.ResumeScreenCaptureTask(brtcAdapter));

    }

    /**
     * Returns false when no engine exists yet, instead of queuing the message for later.
     */
    public boolean sendSEIMsg(byte[] data, int requestCount) {
        if (brtcAdapter != null) {
            RtcEngineApi engine = brtcAdapter.engine;
            if (engine != null) {
                return engine.sendSEIMsg(data, requestCount);
            }
        }
        return false;
    }

    /**
     * The value is stored before the task is queued, so the getter reports it even while the task
     * waits for an engine.
     */
    public void setAudioCaptureVolume(int i) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.audioCaptureVolume = i;
        brtcAdapter.runOrQueue(new BrtcAdapter.SetAudioCaptureVolumeTask(brtcAdapter, i));
    }

    public void setAudioEncoderConfiguration(BRTCSendAudioConfig config) {
        if (brtcAdapter == null) {
            return;
        }
        brtcAdapter.runOrQueue(new BrtcAdapter.SetAudioEncoderTask(brtcAdapter, config));
    }
    
    /**
     * Stored first for the same reason as the capture volume.
     */
    public void setAudioPlayoutVolume(int volume) {
        if (brtcAdapter == null) {
            return;
        }
        brtcAdapter.audioPlayoutVolume = volume;
        brtcAdapter.runOrQueue(new BrtcAdapter.SetAudioPlayoutVolumeTask(brtcAdapter, volume));
    }

    public void setAudioRoute(Constant.BRTCAudioRouteMode mode) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.SetAudioRouteTask(brtcAdapter, mode));
    }

    /**
     * Logging settings live in static LogUtil state, so this and the other log setters work even
     * after destroy.
     */
    public void setConsoleEnabled(boolean enable) {
        LogUtil.setOut2logcat(enable);
    }

    /**
     * Plain field assignment, not queued, so it takes effect at once.
     */
    public void setEventHandler(IBRTCEventHandler eventHandler) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.eventHandler = eventHandler;
    }

    /**
     * Kept on the adapter and also applied at once if an engine exists; it is not queued.
     */
    public void setExtraParameters(String info) {
        if (brtcAdapter != null) {
            brtcAdapter.extraParameters = info;
            RtcEngineApi engine = brtcAdapter.engine;
            if (engine != null) {
                engine.setExtraParameters(info);
            }
        }
    }

    public void setLocalRenderMode(Constant.BRTCVideoRenderMode mode) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.SetLocalRenderModeTask(brtcAdapter, mode));
    }

    public void setLocalViewMirror(Constant.BRTCVideoMirrorMode mode) {
        if (brtcAdapter == null) {
            return;
        }
        brtcAdapter.runOrQueue(new BrtcAdapter.SetLocalViewMirrorTask(brtcAdapter, mode));
    }

    public void setLogDirPath(String str) {
        LogUtil.setLogDirPath(str);
    }

    public void setLogLevel(int level) {
        if (brtcAdapter == null) {
            return;
        }

        // The engine is always set to debug; the level only filters LogUtil output
        brtcAdapter.runOrQueue(new BrtcAdapter.SetLogLevelTask(brtcAdapter, Constant.BRTCLogLevel.BRTCLogLevelDebug));
        LogUtil.setCurrentLevel(level);
    }

    public void setLogListener(BRTCLogListener listener) {
        LogUtil.setBRTCLogListener(listener);
    }

    public void setNetworkQosParam(Constant.BRTCNetworkQosParam param) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.SetQosTask(brtcAdapter, param));
    }

    public void setPriorRemoteVideoStreamType(int type) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.SetPriorRemoteStreamTypeTask(brtcAdapter, type));
    }

    public void setRemoteRenderMode(int userId, Constant.BRTCVideoRenderMode mode) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.SetRemoteRenderModeTask(brtcAdapter, userId, mode));
    }

    public void setRemoteVideoStreamType(int userId, Constant.BRTCVideoStreamType type) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.SetRemoteStreamTypeTask(brtcAdapter, userId, type));
    }

    public void setSystemVolumeType(Constant.BRTCSystemVolumeType type) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.SetSystemVolumeTask(brtcAdapter, type));
    }

    public void setVideoEncoderConfiguration(BRTCSendVideoConfig config) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.SetVideoConfigTask(brtcAdapter, config));
    }

    public void setVideoEncoderMirror(Constant.BRTCVideoMirrorMode mode) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.SetEncoderMirrorTask(brtcAdapter, mode));
    }

    public void setZoom(int focusDistance) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.SetZoomTask(brtcAdapter, focusDistance));
    }

    public void snapShotVideo(int userId, IBRTCEventHandler.BRTCSnapShotListener listener) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.SnapshotTask(brtcAdapter, userId, listener));
    }

    public void startLocalPreview(BRTCCanvas canvas) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.StartLocalPreviewTask(brtcAdapter, canvas));
    }

    public void startRemoteView(int userId, BRTCCanvas canvas) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.StartRemoteViewTask(brtcAdapter, userId, canvas));
    }

    public void startScreenCapture(BRTCSendVideoConfig videoConfig, BRTCScreenShareConfig shareCofig) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.StartScreenCaptureTask(brtcAdapter, videoConfig, shareCofig));
    }

    public void stopLocalPreview() {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.StopLocalPreviewTask(brtcAdapter));

    }

    public void stopRemoteView(int userId) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.StopRemoteViewTask(brtcAdapter, userId));

    }

    public void stopScreenCapture() {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.StopScreenCaptureTask(brtcAdapter));

    }

    public void switchCamera() {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.SwitchCameraTask(brtcAdapter));

    }

    public void updateRemoteView(int userId, BRTCCanvas canvas, Constant.BRTCVideoStreamType type) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new BrtcAdapter.UpdateRemoteViewTask(brtcAdapter, userId, canvas, type));

    }
}
