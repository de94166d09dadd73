/*
 * Declares the engine operations the adapters expose: room entry and exit, local capture and
 * preview, screen sharing, remote views and mutes, audio routing and volume, camera zoom and
 * torch, SEI messages and snapshots. AbstractRtcEngine declares this interface but implements none
 * of these methods, so each concrete engine subclass has to supply all of them. Remote users are
 * addressed by int ids throughout.
 */
package app.jaltavia.adapter;

import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.Constant;
import org.jaltavia.sdk.IBRTCEventHandler;
import org.jaltavia.sdk.model.input.BRTCConfig;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;

public interface RtcEngineApi {

    void setEventHandler(IBRTCEventHandler listener);

    void setLogLevel(Constant.BRTCLogLevel logLevel);

    void startScreenCapture(BRTCSendVideoConfig videoConfig, BRTCScreenShareConfig screenShareConfig);

    void stopScreenCapture();

    void enterRoom(BRTCConfig config);

    void enableAudioVolumeEvaluation(int interval);

    void setAudioEncoderConfig(BRTCSendAudioConfig audioConfig);

    void enableLocalAudio(boolean enable);

    void muteAllRemoteVideoStreams(boolean mute);

    void setVideoEncoderConfig(BRTCSendVideoConfig config);

    void setNetworkQosParam(Constant.BRTCNetworkQosParam param);

    void muteAllRemoteAudioStreams(boolean mute);

    /**
     * The int userId matches what AbstractRtcEngine.parseUserId produces, where text that does not
     * parse becomes -1.
     */
    void muteRemoteAudioStream(int userId, boolean mute);

    void setRemoteVideoStreamType(int userId, Constant.BRTCVideoStreamType type);

    void setLocalStreamTag(String tag);

    void stopLocalPreview();

    void pauseScreenCapture();

    void leaveRoom();

    void setSystemVolumeType(Constant.BRTCSystemVolumeType type);

    void muteLocalAudio(boolean mute);

    void startLocalPreview(BRTCCanvas canvas);

    void setLocalRenderMode(Constant.BRTCVideoRenderMode mode);

    void setRemoteView(int userId, BRTCCanvas canvas, Constant.BRTCVideoStreamType streamType);

    void setRemoteRenderView(int userId, BRTCCanvas canvas);

    void setRemoteRenderMode(int userId, Constant.BRTCVideoRenderMode mode);

    void stopRemoteView(int userId);

    void muteRemoteVideoStream(int userId, boolean mute);

    void setAudioRoute(Constant.BRTCAudioRouteMode route);

    boolean isCameraZoomSupported();

    void setZoom(int level);

    boolean enableTorch(boolean enabled);

    boolean isCameraTorchSupported();

    void setAudioCaptureVolume(int volume);

    /**
     * The snapshot result comes back through the listener rather than as a return value.
     */
    void takeSnapshot(int userId, IBRTCEventHandler.BRTCSnapShotListener listener);

    void setAudioPlayoutVolume(int volume);

    int getAudioCaptureVolume();

    boolean sendSeiMessage(byte[] data, int repeatCount);

    void setExtraParams(String params);

    int getAudioPlayoutVolume();

    void setPriorRemoteVideoStreamType(int type);

    void setLocalViewMirror(Constant.BRTCVideoMirrorMode mode);

    void setVideoMirrorMode(Constant.BRTCVideoMirrorMode mode);

    void enableEncSmallVideoStream(boolean enable, BRTCSendVideoConfig smallVideoConfig);

    void switchCamera();

    void resumeScreenCapture();

    void muteLocalVideo(boolean mute);
}
