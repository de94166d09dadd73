/*
 * Public entry point of the SDK: one process-wide instance wraps a BrtcAdapter and turns each API
 * call into work on it. Most setters wrap their arguments in a task object and hand it to the
 * adapter's runOrQueue. A few calls (joining a room, the torch, SEI messages, extra parameters,
 * volume reads) reach the adapter or its current engine directly. Volumes and extra parameters are
 * also written onto adapter fields, so they are known while no engine exists. After destroy()
 * every method except the LogUtil setters does nothing, and getters return -1, false or null.
 */
package org.jaltavia.sdk;

import android.content.Context;

import com.baijiayun.utils.BRTCLogListener;
import com.baijiayun.utils.LogUtil;

import app.jaltavia.adapter.BrtcAdapter;
import app.jaltavia.adapter.CanvasWrapper;
import app.jaltavia.adapter.EnableAudioVolumeEvaluationTask;
import app.jaltavia.adapter.EnableEncSmallVideoStreamTask;
import app.jaltavia.adapter.EnableLocalAudioTask;
import app.jaltavia.adapter.LeaveRoomTask;
import app.jaltavia.adapter.MuteAllRemoteAudioTask;
import app.jaltavia.adapter.MuteAllRemoteVideoTask;
import app.jaltavia.adapter.MuteLocalAudioTask;
import app.jaltavia.adapter.MuteLocalVideoTask;
import app.jaltavia.adapter.MuteRemoteAudioTask;
import app.jaltavia.adapter.MuteRemoteVideoTask;
import app.jaltavia.adapter.PauseScreenCaptureTask;
import app.jaltavia.adapter.ResumeScreenCaptureTask;
import app.jaltavia.adapter.SetAudioCaptureVolumeTask;
import app.jaltavia.adapter.SetAudioEncoderTask;
import app.jaltavia.adapter.SetAudioPlayoutVolumeTask;
import app.jaltavia.adapter.SetAudioRouteTask;
import app.jaltavia.adapter.SetEncoderMirrorTask;
import app.jaltavia.adapter.SetLocalRenderModeTask;
import app.jaltavia.adapter.SetLocalViewMirrorTask;
import app.jaltavia.adapter.SetLogLevelTask;
import app.jaltavia.adapter.SetPriorRemoteStreamTypeTask;
import app.jaltavia.adapter.SetQosTask;
import app.jaltavia.adapter.SetRemoteRenderModeTask;
import app.jaltavia.adapter.SetRemoteStreamTypeTask;
import app.jaltavia.adapter.SetSystemVolumeTask;
import app.jaltavia.adapter.SetVideoConfigTask;
import app.jaltavia.adapter.SetZoomTask;
import app.jaltavia.adapter.SnapshotTask;
import app.jaltavia.adapter.StartLocalPreviewTask;
import app.jaltavia.adapter.StartRemoteViewTask;
import app.jaltavia.adapter.StartScreenCaptureTask;
import app.jaltavia.adapter.StopLocalPreviewTask;
import app.jaltavia.adapter.StopRemoteViewTask;
import app.jaltavia.adapter.StopScreenCaptureTask;
import app.jaltavia.adapter.SwitchCameraTask;
import app.jaltavia.adapter.UpdateRemoteViewTask;
import app.jaltavia.sdk.adapter.DestroyTask;
import app.jaltavia.adapter.RtcEngineApi;

import org.jaltavia.sdk.model.input.BRTCConfig;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;

/**
 * Holds the shared singleton and the adapter it owns; because destroy() clears the adapter on this
 * same object, a reference a caller kept turns every later call into a no-op instead of reaching a
 * stale adapter.
 */
public class BRTC {
    /**
     * Null once destroy() has run; the guard at the top of the methods below tests this field.
     */
    private BrtcAdapter brtcAdapter;
    /**
     * Created lazily by sharedInstance and cleared by destroy(), with both writes made while
     * holding brtcLock.
     */
    private static BRTC  brtc;
    private static final Object brtcLock = new Object();

    public static void destroy() {
        synchronized (brtcLock){
            if(brtc != null){
                if(brtc.brtcAdapter != null){
                    // The destroy task is handed over before the references are dropped, so the
                    // adapter can still run it or keep it queued after this class has let go.
                    brtc.brtcAdapter.runOrQueue(new DestroyTask(brtc.brtcAdapter));
                    brtc.brtcAdapter = null;
                }
                brtc = null;
            }
        }
    }

    /**
     * Builds the adapter only if there is none yet; it is called from sharedInstance while
     * brtcLock is held.
     */
    private void init(Context context) {
        if (brtcAdapter == null) {
            brtcAdapter = new BrtcAdapter(context);
        }
    }

    /**
     * Returns an existing instance without locking; otherwise it checks again under brtcLock, so
     * two racing first calls still create only one instance. The context matters only on the call
     * that creates the instance and is ignored afterwards; after destroy() the next call builds a
     * fresh instance and adapter.
     */
    public static BRTC sharedInstance(Context context) {
        if(brtc != null){
            return brtc;
        }
        synchronized (brtcLock) {
            if(brtc == null){
                brtc = new BRTC();
                brtc.init(context);
            }
        }
        return brtc;
    }

    /**
     * Returns a CanvasWrapper bound to the given context, or null after destroy(); the adapter is
     * only checked, not used to build the canvas.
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

        brtcAdapter.runOrQueue(new EnableAudioVolumeEvaluationTask(brtcAdapter, interval));
    }

    public void enableEncSmallVideoStream(boolean enable, BRTCSendVideoConfig smallVideoConfig) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new EnableEncSmallVideoStreamTask(brtcAdapter, enable, smallVideoConfig));
    }

    public void enableLocalAudio(boolean enable) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new EnableLocalAudioTask(brtcAdapter, enable));
    }

    /**
     * Goes straight to the engine instead of through the task queue; returns false after destroy
     * and while there is no engine.
     */
    public boolean enableTorch(boolean enable) {
        if (brtcAdapter == null) {
            return false;
        }
        return brtcAdapter.enableTorch(enable);
    }

    public int getAudioCaptureVolume() {
        if (brtcAdapter == null) {
            return -1;
        }
        // Without an engine the last value set through this class is reported
        RtcEngineApi engine = brtcAdapter.adaptee;
        return engine != null ? engine.getAudioCaptureVolume() : brtcAdapter.audioCaptureVolume;
    }

    public int getAudioPlayoutVolume() {
        if (brtcAdapter == null) {
            return -1;
        }
        RtcEngineApi engine = brtcAdapter.adaptee;
        // Follows the same fallback as getAudioCaptureVolume, with setAudioPlayoutVolume as the
        // source of the stored value.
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
     * Returns a fixed version string while the adapter exists, and null once destroyed.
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

        return brtcAdapter.isCameraTorchSupported();
    }

    public boolean isCameraZoomSupported() {
        if (brtcAdapter == null) {
            return false;
        }

        return brtcAdapter.isCameraZoomSupported();
    }

    /**
     * Unlike the setters, the config is passed straight to the adapter's enterRoom instead of
     * being wrapped in a task for runOrQueue.
     */
    public void joinRoom(BRTCConfig brtcConfig) {
        if (brtcAdapter != null) {
            brtcAdapter.enterRoom(brtcConfig);
        }
    }

    public void leaveRoom() {
        if (brtcAdapter != null) {
            brtcAdapter.runOrQueue(new LeaveRoomTask(brtcAdapter));
        }
    }

    public void muteAllRemoteAudioStreams(boolean muted) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new MuteAllRemoteAudioTask(brtcAdapter, muted));
    }

    public void muteAllRemoteVideoStreams(boolean muted) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new MuteAllRemoteVideoTask(brtcAdapter, muted));
    }

    public void muteLocalAudioStream(boolean muted) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new MuteLocalAudioTask(brtcAdapter, muted));
    }

    public void muteLocalVideoStream(boolean muted) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new MuteLocalVideoTask(brtcAdapter, muted));
    }

    public void muteRemoteAudioStream(int userId, boolean muted) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new MuteRemoteAudioTask(brtcAdapter, userId, muted));
    }

    public void muteRemoteVideoStream(int userId, boolean muted) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new MuteRemoteVideoTask(brtcAdapter, userId, muted));
    }

    public void pauseScreenCapture() {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new PauseScreenCaptureTask(brtcAdapter));

    }

    public void resumeScreenCapture() {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new ResumeScreenCaptureTask(brtcAdapter));

    }

    /**
     * This call is not queued. With no adapter or no engine yet, the message is dropped and false
     * is returned; otherwise the engine's own result is passed back.
     */
    public boolean sendSEIMsg(byte[] data, int requestCount) {
        if (brtcAdapter != null) {
            RtcEngineApi engine = brtcAdapter.adaptee;
            if (engine != null) {
                return engine.sendSeiMessage(data, requestCount);
            }
        }
        return false;
    }

    public void setAudioCaptureVolume(int volume) {
        if (brtcAdapter == null) {
            return;
        }

        // The value is cached on the adapter before the task is queued, so getAudioCaptureVolume
        // reports it even while no engine exists to apply it.
        brtcAdapter.audioCaptureVolume = volume;
        brtcAdapter.runOrQueue(new SetAudioCaptureVolumeTask(brtcAdapter, volume));
    }

    public void setAudioEncoderConfiguration(BRTCSendAudioConfig config) {
        if (brtcAdapter == null) {
            return;
        }
        brtcAdapter.runOrQueue(new SetAudioEncoderTask(brtcAdapter, config));
    }
    
    public void setAudioPlayoutVolume(int volume) {
        if (brtcAdapter == null) {
            return;
        }
        // Cached before queuing, as in setAudioCaptureVolume, so getAudioPlayoutVolume can report
        // it without an engine.
        brtcAdapter.audioPlayoutVolume = volume;
        brtcAdapter.runOrQueue(new SetAudioPlayoutVolumeTask(brtcAdapter, volume));
    }

    public void setAudioRoute(Constant.BRTCAudioRouteMode mode) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new SetAudioRouteTask(brtcAdapter, mode));
    }

    /**
     * Like setLogDirPath and setLogListener, this skips the adapter check, so it still takes
     * effect after destroy().
     */
    public void setConsoleEnabled(boolean enable) {
        LogUtil.setOut2logcat(enable);
    }

    public void setEventHandler(IBRTCEventHandler eventHandler) {
        if (brtcAdapter == null) {
            return;
        }

        // The handler is assigned directly rather than through a task, so it replaces the previous
        // one immediately.
        brtcAdapter.eventHandler = eventHandler;
    }

    /**
     * The string is kept on the adapter and, when an engine already exists, also applied to it at
     * once, bypassing the queue. Without an engine, only the stored copy is updated.
     */
    public void setExtraParameters(String params) {
        if (brtcAdapter != null) {
            brtcAdapter.extraParameters = params;
            RtcEngineApi engine = brtcAdapter.adaptee;
            if (engine != null) {
                engine.setExtraParams(params);
            }
        }
    }

    public void setLocalRenderMode(Constant.BRTCVideoRenderMode mode) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new SetLocalRenderModeTask(brtcAdapter, mode));
    }

    public void setLocalViewMirror(Constant.BRTCVideoMirrorMode mode) {
        if (brtcAdapter == null) {
            return;
        }
        brtcAdapter.runOrQueue(new SetLocalViewMirrorTask(brtcAdapter, mode));
    }

    public void setLogDirPath(String path) {
        LogUtil.setLogDirPath(path);
    }

    public void setLogLevel(int level) {
        if (brtcAdapter == null) {
            return;
        }

        // The engine is always set to debug; the level only filters LogUtil output
        brtcAdapter.runOrQueue(new SetLogLevelTask(brtcAdapter, Constant.BRTCLogLevel.BRTCLogLevelDebug));
        LogUtil.setCurrentLevel(level);
    }

    public void setLogListener(BRTCLogListener listener) {
        LogUtil.setBRTCLogListener(listener);
    }

    public void setNetworkQosParam(Constant.BRTCNetworkQosParam param) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new SetQosTask(brtcAdapter, param));
    }

    public void setPriorRemoteVideoStreamType(int type) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new SetPriorRemoteStreamTypeTask(brtcAdapter, type));
    }

    public void setRemoteRenderMode(int userId, Constant.BRTCVideoRenderMode mode) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new SetRemoteRenderModeTask(brtcAdapter, userId, mode));
    }

    public void setRemoteVideoStreamType(int userId, Constant.BRTCVideoStreamType type) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new SetRemoteStreamTypeTask(brtcAdapter, userId, type));
    }

    public void setSystemVolumeType(Constant.BRTCSystemVolumeType type) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new SetSystemVolumeTask(brtcAdapter, type));
    }

    public void setVideoEncoderConfiguration(BRTCSendVideoConfig config) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new SetVideoConfigTask(brtcAdapter, config));
    }

    public void setVideoEncoderMirror(Constant.BRTCVideoMirrorMode mode) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new SetEncoderMirrorTask(brtcAdapter, mode));
    }

    public void setZoom(int focusDistance) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new SetZoomTask(brtcAdapter, focusDistance));
    }

    /**
     * Nothing is returned here; the listener travels inside the queued task together with the
     * userId.
     */
    public void snapShotVideo(int userId, IBRTCEventHandler.BRTCSnapShotListener listener) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new SnapshotTask(brtcAdapter, userId, listener));
    }

    public void startLocalPreview(BRTCCanvas canvas) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new StartLocalPreviewTask(brtcAdapter, canvas));
    }

    /**
     * Remote views are keyed by userId; stopRemoteView and updateRemoteView must be given the same
     * id to address this view.
     */
    public void startRemoteView(int userId, BRTCCanvas canvas) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new StartRemoteViewTask(brtcAdapter, userId, canvas));
    }

    public void startScreenCapture(BRTCSendVideoConfig videoConfig, BRTCScreenShareConfig shareConfig) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new StartScreenCaptureTask(brtcAdapter, videoConfig, shareConfig));
    }

    public void stopLocalPreview() {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new StopLocalPreviewTask(brtcAdapter));

    }

    public void stopRemoteView(int userId) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new StopRemoteViewTask(brtcAdapter, userId));

    }

    public void stopScreenCapture() {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new StopScreenCaptureTask(brtcAdapter));

    }

    /**
     * Takes no target camera, unlike BRTCDeviceManager.switchCamera(boolean); which camera results
     * is left to the queued task.
     */
    public void switchCamera() {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new SwitchCameraTask(brtcAdapter));

    }

    /**
     * Passes the new canvas and stream type together in one task, so both changes travel through
     * the queue in a single step.
     */
    public void updateRemoteView(int userId, BRTCCanvas canvas, Constant.BRTCVideoStreamType type) {
        if (brtcAdapter == null) {
            return;
        }

        brtcAdapter.runOrQueue(new UpdateRemoteViewTask(brtcAdapter, userId, canvas, type));

    }
}
