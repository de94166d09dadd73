package app.jaltavia.adapter;

import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.Constant;
import org.jaltavia.sdk.IBRTCEventHandler;
import org.jaltavia.sdk.model.input.BRTCConfig;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;

/**
 * Operations every engine must provide. AbstractRtcEngine implements none of them, so each
 * concrete subclass supplies all. Remote-user methods take the int id form, as produced by
 * parseUserId, where -1 marks an id that could not be parsed. setRemoteView also takes a stream
 * type, while setRemoteRenderView takes only the user and canvas.
 */
public interface RtcEngineApi {

    void setEventHandler(IBRTCEventHandler listener);

    void setLogLevel(Constant.BRTCLogLevel logLevel);

    void startScreenCapture(BRTCSendVideoConfig videoConfig, BRTCScreenShareConfig screenShareConfig);

    void stopScreenCapture();

    void enterRoom(BRTCConfig config);

    void setClientRole(int role);

    void startLocalAudio(BRTCSendAudioConfig audioConfig);

    void muteLocalAudio(boolean mute);

    void muteAllRemoteAudio(boolean mute);

    void setVideoEncoderConfig(BRTCSendVideoConfig config);

    void setNetworkQosParam(Constant.BRTCNetworkQosParam param);

    void muteLocalVideo(boolean mute);

    void muteRemoteStream(int userId, boolean mute);

    void setRemoteStreamType(int userId, Constant.BRTCVideoStreamType type);

    void setLocalStreamTag(String tag);

    void resumeLocalVideo();

    void stopLocalPreview();

    void leaveRoom();

    void setSystemVolumeType(Constant.BRTCSystemVolumeType type);

    void enableAudioVolumeEvaluation(boolean enable);

    void setLocalView(BRTCCanvas canvas);

    void setLocalRenderMode(Constant.BRTCVideoRenderMode mode);

    void setRemoteView(int userId, BRTCCanvas canvas, Constant.BRTCVideoStreamType streamType);

    void setRemoteRenderView(int userId, BRTCCanvas canvas);

    void setRemoteRenderMode(int userId, Constant.BRTCVideoRenderMode mode);

    void stopRemoteView(int userId);

    void muteRemoteAudio(int userId, boolean muted);

    void setAudioRoute(Constant.BRTCAudioRouteMode route);

    boolean isCameraZoomSupported();

    void setZoom(int level);

    boolean enableTorch(boolean enabled);

    boolean isCameraTorchSupported();

    void setRemoteVolume(int volume);

    void takeSnapshot(int userId, IBRTCEventHandler.BRTCSnapShotListener listener);

    void setAudioCaptureVolume(int volume);

    int getVolume();

    boolean sendSeiMessage(byte[] data, int repeatCount);

    int getConnectionState();

    void setVideoProfile(int profile);

    void setRemoteMirrorMode(Constant.BRTCVideoMirrorMode mode);

    void setVideoMirrorMode(Constant.BRTCVideoMirrorMode mode);

    void startLocalVideo(boolean frontCamera, BRTCSendVideoConfig videoConfig);

    void stopLocalVideo();

    void switchCamera();

    void setSpeakerphone(boolean enable);
}
