/*
 * Adapts the BRTC engine interface to Tencent TRTC by driving cloudWrapper.trtcCloud. Per-user
 * stream state lives in remoteStreams, keyed by integer user id, and it holds the local user too.
 * Most setters post their work to workHandler, which runs it in posting order. A group of volume,
 * camera, audio-route, SEI and screen-capture calls go straight to TRTC on the caller's thread.
 * TrtcCloudListener turns TRTC callbacks into IBRTCEventHandler calls and converts TRTC's string
 * user ids to integers. Actions and periodic statistics are also reported as JSON over a
 * VloudDataChannel that enterRoom creates and onExitRoom closes, so reporting calls need enterRoom
 * to have run first.
 */
package app.jaltavia.canvas;

import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import com.baijiayun.Logging;
import com.baijiayun.utils.LogUtil;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.jaltavia.adapter.AbstractRtcEngine;
import app.jaltavia.adapter.CanvasWrapper;
import app.jaltavia.adapter.EngineParams;
import app.rtc.brtc.adapter.network.RtcUserIdUtil;

import org.dalsano.webrtc.sdk.VloudClient;
import org.dalsano.webrtc.sdk.VloudDataChannel;
import org.dalsano.webrtc.sdk.util.CpuUtil;
import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.Constant;
import org.jaltavia.sdk.IBRTCEventHandler;
import org.jaltavia.sdk.model.input.BRTCConfig;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.sdk.model.output.BRTCRoomInfo;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.model.output.BRTCStream;
import org.jaltavia.sdk.model.output.BRTCVolumeInfo;

/**
 * 腾讯实时音视频适配类（RTC SDK包装类）
 */
public class TrtcRtcEngine extends AbstractRtcEngine {

    /**
     * Report channel used by sendEvent and onStatistics. enterRoom creates and connects it, and
     * onExitRoom closes it, destroys it and sets it back to null, so reports can only go out
     * between those two points.
     */
    public VloudDataChannel dataChannel;
    /**
     * Read only by onStatistics, which compares it as a string against "7.5" to decide whether
     * remote jitterBufferDelay is set to -1.
     */
    public String sdkVersion = "8.4.9947";
    /**
     * Copied from EngineParams in enterRoom. Events, onEvicted and onRoomClosed use it as is,
     * while onJoinedRoom, onUserJoined and onUserLeave pass it through stripLastSegment first.
     */
    public String roomId;
    public String channelKey;  // 通道秘钥
    public String callId;  // 通话id
    /**
     * Loss bound for the video_stutter flag in statistics reports, paired with minFrameRate. A
     * stream counts as stuttering (1) when its loss is at or above this or its frame rate is at or
     * below minFrameRate. Both defaults hold until enterRoom replaces them from EngineParams.
     * Example with 30 and 2: loss 29 at 15 fps gives 0, loss 30 at 15 fps gives 1, and loss 5 at 2
     * fps gives 1.
     */
    public int maxLossRate = 30;
    public int minFrameRate = 2;
    /**
     * Set by muteAllRemoteVideoStreams. While true, muteRemoteVideoStream mutes the user in TRTC
     * and on the stream whatever its argument, but it still stores and reports the argument
     * itself.
     */
    public boolean allRemoteVideoMuted = false;
    /**
     * Audio counterpart of allRemoteVideoMuted. muteAllRemoteAudioStreams sets it and
     * muteRemoteAudioStream reads it.
     */
    public boolean allRemoteAudioMuted = false;
    /**
     * Raw mute argument from the last per-user call for each user. These two maps supply the other
     * track's state to subscribe params, and a missing entry is read as muted.
     */
    public Map<Integer, Boolean> remoteVideoMuteStates = new HashMap<>();
    public Map<Integer, Boolean> remoteAudioMuteStates = new HashMap<>();
    /**
     * Last config from setVideoEncoderConfig, or a default that muteLocalVideo creates. It
     * supplies the size, frame rate, bitrate and codec in publish reports.
     */
    public BRTCSendVideoConfig localVideoConfig;
    /**
     * Small-stream encoder config, where null means the small stream is off. Only muteLocalVideo
     * applies it, and only when video is unmuted.
     */
    public BRTCSendVideoConfig smallVideoConfig;
    /**
     * Mute value last reported per user in a subscribe or unsubscribe event. The per-user mute
     * methods send a new event only when the requested value differs from this, so calling them
     * twice with the same value reports once.
     */
    public Map<Integer, Boolean> lastVideoSubscribeStates = new HashMap<>();
    public Map<Integer, Boolean> lastAudioSubscribeStates = new HashMap<>();
    /**
     * Both flags start true, so publish reports show the other track as absent until its own mute
     * method has been called with false.
     */
    public boolean localVideoMuted = true;
    public boolean localAudioMuted = true;
    /**
     * One flag for the whole local stream, changed only by muteLocalAudio and muteLocalVideo.
     */
    public boolean published = false;
    /**
     * Field initialisers run after the superclass constructor returns, so context here is whatever
     * that constructor left in it. release sets this to null on the work thread, and methods that
     * dereference it must not run after that.
     */
    public TrtcEngineHolder cloudWrapper = new TrtcEngineHolder(context);
    /**
     * Inner, non-static listener, so its callbacks read and write this engine's fields, such as
     * remoteStreams, eventHandler and dataChannel, directly.
     */
    public TrtcCloudListener cloudListener = new TrtcCloudListener();

    /**
     * Assigned in the constructor body, which runs after the field initialisers above. Entries
     * come from enterRoom, startLocalPreview and onRemoteUserEnterRoom, and they are removed by
     * onRemoteUserLeaveRoom.
     */
    public Map<Integer, RemoteStreamHolder> remoteStreams;
    /**
     * Set only by the task that setEventHandler posts. setRemoteRenderView and startLocalPreview
     * read it on the caller's thread when they reject a canvas, and the listener reads it on each
     * callback, so it must be set before either happens.
     */
    public IBRTCEventHandler eventHandler;

    /**
     * Applies each non-null flag to the user's stream and leaves null ones untouched, so callers
     * pass null for every field they are not changing. Example: (uid, TRUE, null, null, null), as
     * startLocalPreview passes, sets only hasVideo.
     */
    public static void updateRemoteStream(TrtcRtcEngine engine, int userId, Boolean hasVideo, Boolean hasAudio, Boolean muteVideo, Boolean muteAudio) {
        BRTCStream remoteStream = engine.getRemoteStream(userId);
        if (remoteStream == null) {
            String streamId = String.valueOf(userId);
            remoteStream = new BRTCStream(streamId, streamId);
        }
        if (hasVideo != null) {
            remoteStream.setHasVideo(hasVideo.booleanValue());
        }
        if (hasAudio != null) {
            remoteStream.setHasAudio(hasAudio.booleanValue());
        }
        if (muteVideo != null) {
            remoteStream.setMuteVideo(muteVideo.booleanValue());
        }
        if (muteAudio != null) {
            remoteStream.setMuteAudio(muteAudio.booleanValue());
        }
    }

    /**
     * Builds the report through buildReport with the current roomId and callId, then sends it on
     * dataChannel. Each caller passes System.currentTimeMillis() for both times and a count of 1.
     * dataChannel must be non-null, which holds between enterRoom and onExitRoom.
     */
    public static void sendEvent(TrtcRtcEngine engine, String event, JsonObject params, long startTime, long endTime, int count) {
        engine.dataChannel.send(engine.buildReport(event, params, engine.roomId, engine.callId, startTime, endTime, count));
    }

    /**
     * Sets one mute flag, recomputes living as "not both tracks muted" and switches the TRTC role
     * only if living changed. Example: with audio muted and video unmuted, living is true. Muting
     * video too makes it false and switches to role 21, and unmuting either track then switches
     * back to 20. stream must be non-null.
     */
    public static void updateStreamMute(TrtcRtcEngine engine, BRTCStream stream, boolean isAudio, boolean mute) {
        if (isAudio) {
            stream.setMuteAudio(mute);
        } else {
            stream.setMuteVideo(mute);
        }
        // Read before setLiving so the role switch below fires only on a transition, not on every
        // mute call with the same outcome.
        boolean isLiving = stream.isLiving();
        stream.setLiving(!(stream.isMuteAudio() && stream.isMuteVideo()));
        if (isLiving != stream.isLiving()) {
            TrtcEngineHolder trtcEngineWrapper = engine.cloudWrapper;
            boolean nowLiving = stream.isLiving();
            // 20: 主播, 21: 观众
            trtcEngineWrapper.trtcCloud.switchRole(nowLiving ? 20 : 21);
        }
    }

    /**
     * Both callers post this through mainHandler, since it creates and attaches views. It wraps
     * the canvas's FrameLayout in a TxVideoCanvas, queues a CanvasPostTask and adds a
     * CanvasLayoutListener. It then stores the TxVideoCanvas as the wrapper's delegate, which
     * setRemoteView and startLocalPreview's binding read afterwards. A null canvas does nothing,
     * and the cast needs a CanvasWrapper, which both callers check first.
     */
    public static void setupLocalCanvas(TrtcRtcEngine engine, BRTCCanvas canvas) {
        if (canvas != null) {
            CanvasWrapper canvasWrapper = (CanvasWrapper) canvas;
            TxVideoCanvas txVideoCanvas = new TxVideoCanvas(canvasWrapper.context);
            // getView() must return a FrameLayout, or this cast throws ClassCastException.
            txVideoCanvas.container = (FrameLayout) canvasWrapper.getView();
            txVideoCanvas.mainHandler.post(new CanvasPostTask(txVideoCanvas));
            txVideoCanvas.container.addOnLayoutChangeListener(new CanvasLayoutListener(txVideoCanvas));
            canvasWrapper.setDelegateCanvas(txVideoCanvas);
        }
    }

    /**
     * Runs on the caller's thread, and the sampled levels arrive through onUserVoiceVolume.
     */
    @Override
    public void enableAudioVolumeEvaluation(int interval) {
        cloudWrapper.trtcCloud.enableAudioVolumeEvaluation(interval);
    }

    @Override
    public void pauseScreenCapture() {
        cloudWrapper.trtcCloud.pauseScreenCapture();
    }

    /**
     * The effective mute is the argument unless allRemoteVideoMuted forces true, and every call
     * passes that value to the stream and to TRTC. The raw argument is then stored. A subscribe or
     * unsubscribe event is sent only on the first call for the user or when the argument differs
     * from the value last reported. Example: mute=false with no stored audio state sends subscribe
     * with audio off and video on.
     */
    @Override
    public void muteRemoteVideoStream(final int userId, final boolean mute) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean muted;
                if (allRemoteVideoMuted) {
                    muted = true;
                } else {
                    muted = mute;
                }
                updateRemoteStream(TrtcRtcEngine.this, userId, null, null, Boolean.valueOf(muted), null);
                TrtcEngineHolder trtcEngineWrapper = cloudWrapper;
                trtcEngineWrapper.trtcCloud.muteRemoteVideoStream(String.valueOf(userId), muted);
                // A user with no stored audio mute state is treated as audio-muted.
                boolean audioMuted = remoteAudioMuteStates.containsKey(Integer.valueOf(userId)) ? remoteAudioMuteStates.get(Integer.valueOf(userId)).booleanValue() : true;
                remoteVideoMuteStates.put(userId, Boolean.valueOf(mute));
                // The maps hold boxed Booleans and != compares references. Autoboxing and
                // Boolean.valueOf return the shared TRUE or FALSE instances, so this compares the
                // values.
                if (!lastVideoSubscribeStates.containsKey(userId) || !remoteVideoMuteStates.containsKey(userId) || lastVideoSubscribeStates.get(userId) != remoteVideoMuteStates.get(userId)) {
                    JsonObject subscribeParams = buildAudioVideoParams(!audioMuted, !mute, String.valueOf(userId));
                    JsonObject streamIdOnlyParams = buildStreamIdOnlyParams(String.valueOf(userId));
                    String event;
                    if (mute) {
                        event = "unsubscribe";
                    } else {
                        event = "subscribe";
                    }
                    // Unmuting reports the full audio and video params, while muting reports only
                    // the stream id.
                    if (!mute) {
                        streamIdOnlyParams = subscribeParams;
                    }
                    TrtcRtcEngine.sendEvent(TrtcRtcEngine.this, event, streamIdOnlyParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                    // Records the raw argument, the same value just put into
                    // remoteVideoMuteStates, so the next identical call sends nothing.
                    lastVideoSubscribeStates.put(userId, mute);
                }
            }
        });
    }

    /**
     * Posted like the other setters, so the new handler takes effect only after the tasks queued
     * before it have run.
     */
    @Override
    public void setEventHandler(final IBRTCEventHandler handler) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                TrtcRtcEngine.this.eventHandler = handler;
            }
        });
    }

    @Override
    public void setLogLevel(final Constant.BRTCLogLevel logLevel) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // TRTCCloud.setLogLevel is static, so the level applies to TRTC as a whole. The
                // BRTC level's getValue() is passed through unchanged.
                TRTCCloud.setLogLevel(logLevel.getValue());
            }
        });
    }

    /**
     * Users without a holder are ignored. Clearing the canvas first stops onFirstVideoFrame from
     * resizing a view that is no longer bound.
     */
    @Override
    public void stopRemoteView(final int userId) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                RemoteStreamHolder remoteStreamHolder = remoteStreams.get(userId);
                if (remoteStreamHolder == null) {
                    return;
                }
                remoteStreamHolder.setCanvas(null);
                TrtcEngineHolder trtcEngineWrapper = cloudWrapper;
                trtcEngineWrapper.trtcCloud.stopRemoteView(String.valueOf(userId));
            }
        });
    }

    /**
     * Runs on the work thread. It copies the room, user, keys and stutter thresholds from the
     * config, which must be an EngineParams, and opens the report channel. It then enters TRTC as
     * audience (role 21) with default encoder params and registers a holder for the local user.
     * TRTC's numeric roomId is -1, and the room id string goes in the businessInfo JSON under
     * strGroupId.
     */
    @Override
    public void enterRoom(final BRTCConfig config) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                EngineParams engineParams = (EngineParams) config;
                roomId = engineParams.roomId;
                user = engineParams.user;
                channelKey = engineParams.channelKey;
                callId = engineParams.callId;
                maxLossRate = engineParams.videoLossRateThreshold;
                minFrameRate = engineParams.sendFrameRateThreshold;
                // Created before entering, so the joinRoom report in onEnterRoom, and every
                // sendEvent after it, has a channel.
                dataChannel = VloudDataChannel.create(sdkKey, channelKey, context);
                dataChannel.connect();
                TRTCCloudDef.TRTCParams trtcParams = new TRTCCloudDef.TRTCParams();
                trtcParams.sdkAppId = engineParams.trtcAppId;
                trtcParams.userId = String.valueOf(engineParams.user.getUserId());
                trtcParams.userSig = engineParams.trtcParam;
                // Starts as audience, and updateStreamMute switches to anchor (20) once the local
                // stream becomes living.
                trtcParams.role = 21;
                trtcParams.streamId = String.valueOf(engineParams.user.getUserId());
                trtcParams.roomId = -1;
                JsonObject businessInfo = new JsonObject();
                businessInfo.addProperty("strGroupId", roomId);
                trtcParams.businessInfo = json.toJson(businessInfo);
                TrtcEngineHolder trtcEngineWrapper = cloudWrapper;
                trtcEngineWrapper.trtcCloud.enterRoom(trtcParams, 1);
                trtcEngineWrapper.trtcCloud.switchRole(21);
                // Default BRTCSendVideoConfig values reach the encoder until setVideoEncoderConfig
                // replaces them.
                trtcEngineWrapper.trtcCloud.setVideoEncoderParam(trtcEngineWrapper.toEncParams(new BRTCSendVideoConfig()));
                RemoteStreamHolder remoteStreamHolder = new RemoteStreamHolder(trtcParams.userId);
                // put replaces any local holder that startLocalPreview created earlier, together
                // with the canvas bound to it.
                remoteStreams.put(user.getUserId(), remoteStreamHolder);
            }
        });
    }

    @Override
    public int getAudioPlayoutVolume() {
        return cloudWrapper.trtcCloud.getAudioPlayoutVolume();
    }

    @Override
    public void takeSnapshot(int userId, IBRTCEventHandler.BRTCSnapShotListener listener) {
        // SnapshotTask does the work on the work thread with this engine, the user id and the
        // listener.
        workHandler.post(new SnapshotTask(this, userId, listener));
    }

    @Override
    public void setRemoteVideoStreamType(final int userId, final Constant.BRTCVideoStreamType streamType) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                TrtcEngineHolder trtcEngineWrapper = cloudWrapper;
                // Big maps to TRTC stream type 0 and every other type to 1. setRemoteView uses the
                // same mapping.
                trtcEngineWrapper.trtcCloud.setRemoteVideoStreamType(String.valueOf(userId), streamType == Constant.BRTCVideoStreamType.BRTCVideoStreamTypeBig ? 0 : 1);
            }
        });
    }

    /**
     * Changes encoder-side mirroring, whereas setLocalViewMirror changes only the local render.
     * Horizontal gives mirror on and rotation 0, and Vertical gives mirror on and rotation 2.
     * HorizontalVertical gives mirror off and rotation 2, and any other mode gives mirror off and
     * rotation 0. Gravity-sensor mode 0 is set before the fixed rotation.
     */
    @Override
    public void setVideoMirrorMode(final Constant.BRTCVideoMirrorMode mirrorMode) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                TrtcEngineHolder trtcEngineWrapper = cloudWrapper;
                TRTCCloud trtcCloud = trtcEngineWrapper.trtcCloud;
                trtcCloud.setGSensorMode(0);
                boolean mirror = false;
                int rotation = 2;
                if (mirrorMode != Constant.BRTCVideoMirrorMode.BRTCVideoMirrorHorizontal) {
                    if (mirrorMode == Constant.BRTCVideoMirrorMode.BRTCVideoMirrorVertical) {
                        mirror = true;
                    } else if (mirrorMode != Constant.BRTCVideoMirrorMode.BRTCVideoMirrorHorizontalVertical) {
                        mirror = false;
                        rotation = 0;
                    }
                } else {
                    mirror = true;
                    rotation = 0;
                }
                trtcEngineWrapper.trtcCloud.setVideoEncoderMirror(mirror);
                trtcEngineWrapper.trtcCloud.setVideoEncoderRotation(rotation);
            }
        });
    }

    @Override
    public boolean sendSeiMessage(byte[] data, int repeatCount) {
        // Runs on the caller's thread and returns TRTC's result unchanged.
        return cloudWrapper.trtcCloud.sendSEIMsg(data, repeatCount);
    }

    /**
     * The destroy step is queued only when workThread is non-null, and super.release() runs right
     * away without waiting for it.
     */
    @Override
    public void release() {
        if (workThread != null) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    TrtcEngineHolder trtcEngineWrapper = cloudWrapper;
                    if (trtcEngineWrapper != null) {
                        // Static call on TRTCCloud, followed by clearing cloudWrapper. The null
                        // check above stops a second queued release from repeating it.
                        TRTCCloud.destroySharedInstance();
                        cloudWrapper = null;
                    }
                }
            });
        }
        super.release();
    }

    @Override
    public void setAudioCaptureVolume(int volume) {
        cloudWrapper.trtcCloud.setAudioCaptureVolume(volume);
    }

    /**
     * Changes TRTC only when the wrapper's version string compares at or above "7.3", and does
     * nothing otherwise. A bitrate of 16 or less gives quality 1, 17 to 48 gives 2, and above 48
     * gives 3. Example: bitrate 32 gives quality 2.
     */
    @Override
    public void setAudioEncoderConfig(final BRTCSendAudioConfig sendAudioConfig) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                TrtcEngineHolder trtcEngineWrapper = cloudWrapper;
                int bitrate = sendAudioConfig.bitrate;
                // String.compareTo compares character by character, so for example "8.4" passes
                // and "7.2" does not.
                if (trtcEngineWrapper.version.compareTo("7.3") >= 0) {
                    int quality = 1;
                    if (bitrate > 16) {
                        quality = bitrate > 48 ? 3 : 2;
                    }
                    trtcEngineWrapper.trtcCloud.setAudioQuality(quality);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread. The camera preview stops before capture starts, and
     * stopScreenCapture and the -1308 branch of onError restart it on the wrapper's stored
     * localView. captureConfiguration must be non-null.
     */
    @Override
    public void startScreenCapture(BRTCSendVideoConfig configuration, BRTCScreenShareConfig captureConfiguration) {
        TrtcEngineHolder trtcEngineWrapper = cloudWrapper;
        TRTCCloudDef.TRTCScreenShareParams screenShareParams = new TRTCCloudDef.TRTCScreenShareParams();
        screenShareParams.floatingView = captureConfiguration.floatingView;
        trtcEngineWrapper.trtcCloud.stopLocalPreview();
        trtcEngineWrapper.trtcCloud.startScreenCapture(trtcEngineWrapper.toEncParams(configuration), screenShareParams);
    }

    /**
     * Returns null when no holder exists for the id.
     */
    public final BRTCStream getRemoteStream(final int userId) {
        RemoteStreamHolder remoteStreamHolder = remoteStreams.get(userId);
        if (remoteStreamHolder != null) {
            return remoteStreamHolder.stream;
        }
        return null;
    }

    /**
     * Marks the local stream as having audio and reapplies a stored audio mute before capture
     * changes. It then starts or stops capture and reports audioEnable or audioDisable with the
     * stream id.
     */
    @Override
    public void enableLocalAudio(final boolean enable) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                updateRemoteStream(TrtcRtcEngine.this, user.getUserId(), null, true, null, null);
                BRTCStream stream = getRemoteStream(user.getUserId());
                if (stream != null) {
                    // If the stream is already marked muted, TRTC is told again, so the stored
                    // mute is in place before capture starts or stops.
                    if (stream.isMuteAudio()) {
                        cloudWrapper.trtcCloud.muteLocalAudio(true);
                    }
                }
                TrtcEngineHolder trtcEngineWrapper = cloudWrapper;
                if (enable) {
                    trtcEngineWrapper.trtcCloud.startLocalAudio();
                } else {
                    trtcEngineWrapper.trtcCloud.stopLocalAudio();
                }
                String streamId = String.valueOf(user.getUserId());
                String event = enable ? "audioEnable" : "audioDisable";
                JsonObject params;
                if (enable) {
                    params = new JsonObject();
                    params.addProperty("stream", streamId);
                } else {
                    params = new JsonObject();
                    params.addProperty("stream", streamId);
                }
                TrtcRtcEngine.sendEvent(TrtcRtcEngine.this, event, params, System.currentTimeMillis(), System.currentTimeMillis(), 1);
            }
        });
    }

    @Override
    public int getAudioCaptureVolume() {
        return cloudWrapper.trtcCloud.getAudioCaptureVolume();
    }

    @Override
    public boolean enableTorch(boolean enable) {
        return cloudWrapper.trtcCloud.enableTorch(enable);
    }

    @Override
    public void resumeScreenCapture() {
        cloudWrapper.trtcCloud.resumeScreenCapture();
    }

    /**
     * Stores the config for the publish reports that muteLocalAudio and muteLocalVideo build, and
     * applies it to TRTC. It then reports setVideoProfile with the config's width and height.
     * config and its resolution must be non-null.
     */
    @Override
    public void setVideoEncoderConfig(final BRTCSendVideoConfig config) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                localVideoConfig = config;
                TrtcEngineHolder trtcEngineWrapper = cloudWrapper;
                trtcEngineWrapper.trtcCloud.setVideoEncoderParam(trtcEngineWrapper.toEncParams(config));
                BRTCSendVideoConfig.BRTCVideoResolution resolution = config.resolution;
                int width = resolution.width;
                int height = resolution.height;
                TrtcRtcEngine trtcRtcEngine = TrtcRtcEngine.this;
                TrtcRtcEngine.sendEvent(trtcRtcEngine, "setVideoProfile", trtcRtcEngine.buildSizeParams(width, height), System.currentTimeMillis(), System.currentTimeMillis(), 1);
            }
        });
    }

    /**
     * Follows the same flow as muteRemoteVideoStream, but for audio, with TRTC called inside the
     * change check. TRTC hears about a user only on the first call or when the requested value
     * changes, while the stream object is updated on every call.
     */
    @Override
    public void muteRemoteAudioStream(final int userId, final boolean mute) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean muted;
                if (allRemoteAudioMuted) {
                    muted = true;
                } else {
                    muted = mute;
                }
                updateRemoteStream(TrtcRtcEngine.this, userId, null, null, null, Boolean.valueOf(muted));
                // A user with no stored video mute state is treated as video-muted.
                boolean videoMuted = remoteVideoMuteStates.containsKey(Integer.valueOf(userId)) ? remoteVideoMuteStates.get(Integer.valueOf(userId)).booleanValue() : true;
                remoteAudioMuteStates.put(userId, Boolean.valueOf(mute));
                if (!lastAudioSubscribeStates.containsKey(userId) || !remoteAudioMuteStates.containsKey(userId) || lastAudioSubscribeStates.get(userId) != remoteAudioMuteStates.get(userId)) {
                    TrtcEngineHolder trtcEngineWrapper = cloudWrapper;
                    trtcEngineWrapper.trtcCloud.muteRemoteAudio(String.valueOf(userId), muted);
                    JsonObject subscribeParams = buildAudioVideoParams(!mute, !videoMuted, String.valueOf(userId));
                    JsonObject streamIdOnlyParams = buildStreamIdOnlyParams(String.valueOf(userId));
                    String event;
                    if (mute) {
                        event = "unsubscribe";
                    } else {
                        event = "subscribe";
                    }
                    if (!mute) {
                        streamIdOnlyParams = subscribeParams;
                    }
                    TrtcRtcEngine.sendEvent(TrtcRtcEngine.this, event, streamIdOnlyParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                    lastAudioSubscribeStates.put(userId, mute);
                }
            }
        });
    }

    @Override
    public boolean isCameraTorchSupported() {
        return cloudWrapper.trtcCloud.isCameraTorchSupported();
    }

    @Override
    public boolean isCameraZoomSupported() {
        return cloudWrapper.trtcCloud.isCameraZoomSupported();
    }

    /**
     * Runs on the caller's thread and restarts the front-camera preview on the view that
     * startLocalPreview stored.
     */
    @Override
    public void stopScreenCapture() {
        TrtcEngineHolder trtcEngineWrapper = cloudWrapper;
        trtcEngineWrapper.trtcCloud.stopScreenCapture();
        trtcEngineWrapper.trtcCloud.startLocalPreview(true, trtcEngineWrapper.localView);
    }

    @Override
    public void setAudioPlayoutVolume(int volume) {
        cloudWrapper.trtcCloud.setAudioPlayoutVolume(volume);
    }

    @Override
    public void enableEncSmallVideoStream(final boolean enable, final BRTCSendVideoConfig config) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only stored here. muteLocalVideo applies it when local video is unmuted, and
                // null turns the small stream off there.
                if (enable) {
                    smallVideoConfig = config;
                } else {
                    smallVideoConfig = null;
                }
            }
        });
    }

    /**
     * Only asks TRTC to exit. The handler callbacks, the leaveRoom report and the closing of the
     * report channel happen in onExitRoom.
     */
    @Override
    public void leaveRoom() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                cloudWrapper.trtcCloud.exitRoom();
            }
        });
    }

    /**
     * No-op for this engine.
     */
    @Override
    public void setLocalStreamTag(String tag) {
    }

    /**
     * TRTC takes no extra parameters.
     */
    @Override
    public void setExtraParams(String params) {
    }

    /**
     * Changes only the local preview render, whereas setVideoMirrorMode changes the encoded
     * stream. Any mode not matched below keeps rotation 0 and mirror type 2. Example: Vertical
     * gives rotation 2 with mirror type 1.
     */
    @Override
    public void setLocalViewMirror(final Constant.BRTCVideoMirrorMode mirrorMode) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                TrtcEngineHolder trtcEngineWrapper = cloudWrapper;
                if (trtcEngineWrapper.trtcCloud != null) {
                    TRTCCloudDef.TRTCRenderParams renderParams = new TRTCCloudDef.TRTCRenderParams();
                    renderParams.rotation = 0;
                    renderParams.mirrorType = 2;
                    if (mirrorMode == Constant.BRTCVideoMirrorMode.BRTCVideoMirrorHorizontal) {
                        renderParams.rotation = 0;
                        renderParams.mirrorType = 1;
                    } else if (mirrorMode == Constant.BRTCVideoMirrorMode.BRTCVideoMirrorVertical) {
                        renderParams.rotation = 2;
                        renderParams.mirrorType = 1;
                    } else if (mirrorMode == Constant.BRTCVideoMirrorMode.BRTCVideoMirrorHorizontalVertical) {
                        renderParams.rotation = 2;
                        renderParams.mirrorType = 2;
                    }
                    trtcEngineWrapper.trtcCloud.setLocalRenderParams(renderParams);
                }
            }
        });
    }

    /**
     * Needs a holder for the user, otherwise onError(-1) is reported. setupLocalCanvas must
     * already have prepared the canvas, because its delegate, cast to TxVideoCanvas, is what gets
     * bound. Binding it is what lets onFirstVideoFrame resize it.
     */
    @Override
    public void setRemoteView(final int userId, final BRTCCanvas canvas, final Constant.BRTCVideoStreamType streamType) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                String streamId = String.valueOf(userId);
                RemoteStreamHolder remoteStreamHolder = remoteStreams.get(userId);
                if (remoteStreamHolder == null) {
                    // Reported with the handler as it stands on the work thread, and nothing is
                    // bound.
                    eventHandler.onError(-1);
                    return;
                }
                CanvasWrapper canvasWrapper = (CanvasWrapper) canvas;
                remoteStreamHolder.setCanvas((TxVideoCanvas) canvasWrapper.delegate);
                TrtcEngineHolder trtcEngineWrapper = cloudWrapper;
                // Big maps to 0 and every other type to 1, as in setRemoteVideoStreamType.
                trtcEngineWrapper.trtcCloud.setRemoteVideoStreamType(streamId, streamType == Constant.BRTCVideoStreamType.BRTCVideoStreamTypeBig ? 0 : 1);
                cloudWrapper.trtcCloud.startRemoteView(streamId, (TXCloudVideoView) canvasWrapper.delegate.getView());
            }
        });
    }

    @Override
    public void switchCamera() {
        // Runs on the caller's thread. frontCamera is flipped on the wrapper rather than read back
        // from TRTC.
        TrtcEngineHolder trtcEngineWrapper = cloudWrapper;
        trtcEngineWrapper.frontCamera = !trtcEngineWrapper.frontCamera;
        trtcEngineWrapper.trtcCloud.switchCamera();
    }

    /**
     * Ordinal 1 maps to TRTC fill mode 0 and every other ordinal to 1. The test uses declaration
     * order, so reordering BRTCVideoRenderMode changes the result. setRemoteRenderMode uses the
     * same rule.
     */
    @Override
    public void setLocalRenderMode(final Constant.BRTCVideoRenderMode renderMode) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                TrtcEngineHolder trtcEngineWrapper = cloudWrapper;
                trtcEngineWrapper.trtcCloud.setLocalViewFillMode(renderMode.ordinal() == 1 ? 0 : 1);
            }
        });
    }

    /**
     * The type check and any onError(-1) run on the caller's thread. CanvasBindTask then prepares
     * the canvas on the main thread and continues the binding on the work thread.
     */
    @Override
    public void setRemoteRenderView(int userId, final BRTCCanvas canvas) {
        if (!(canvas instanceof CanvasWrapper)) {
            eventHandler.onError(-1);
            return;
        }
        mainHandler.post(new CanvasBindTask(this, canvas, userId));
    }

    @Override
    public void muteAllRemoteAudioStreams(final boolean mute) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // The per-user maps are not updated. A later muteRemoteAudioStream call compares
                // against the state from before this call.
                allRemoteAudioMuted = mute;
                cloudWrapper.trtcCloud.muteAllRemoteAudio(mute);
                for (Map.Entry<Integer, RemoteStreamHolder> entry : remoteStreams.entrySet()) {
                    // The local user's holder is changed too, since this runs before the skip
                    // below, which skips only its event.
                    entry.getValue().stream.setMuteAudio(mute);
                    final String userId = entry.getValue().stream.getUserId();
                    // 跳过本地用户
                    if (userId.equals(user.getStrUid())) {
                        continue;
                    }
                    // As in muteRemoteAudioStream, a user with no stored video state counts as
                    // video-muted.
                    JsonObject subscribeParams = buildAudioVideoParams(!mute, Boolean.FALSE.equals(remoteVideoMuteStates.get(entry.getKey())), userId);
                    JsonObject streamIdOnlyParams = buildStreamIdOnlyParams(userId);
                    String event = mute ? "unsubscribe" : "subscribe";
                    if (!mute) {
                        streamIdOnlyParams = subscribeParams;
                    }
                    sendEvent(TrtcRtcEngine.this, event, streamIdOnlyParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                }
            }
        });
    }

    @Override
    public void setPriorRemoteVideoStreamType(final int streamType) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                TrtcEngineHolder trtcEngineWrapper = cloudWrapper;
                trtcEngineWrapper.trtcCloud.setPriorRemoteVideoStreamType(streamType);
            }
        });
    }

    /**
     * Runs on the caller's thread, and the enum's getValue() is passed through as the TRTC route.
     */
    @Override
    public void setAudioRoute(Constant.BRTCAudioRouteMode mode) {
        TrtcEngineHolder trtcEngineWrapper = cloudWrapper;
        int route = mode.getValue();
        trtcEngineWrapper.trtcCloud.setAudioRoute(route);
    }

    /**
     * Maps by ordinal: 0 sets TRTC type 0, 1 sets 2, and 2 sets 1, while any other ordinal sets
     * nothing. Example: the enum's second constant, ordinal 1, gives TRTC type 2.
     */
    @Override
    public void setSystemVolumeType(Constant.BRTCSystemVolumeType type) {
        TrtcEngineHolder trtcEngineWrapper = cloudWrapper;
        int ordinal = type.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal == 2) {
                    trtcEngineWrapper.trtcCloud.setSystemVolumeType(1);
                }
            } else {
                trtcEngineWrapper.trtcCloud.setSystemVolumeType(2);
            }
        } else {
            trtcEngineWrapper.trtcCloud.setSystemVolumeType(0);
        }
    }

    @Override
    public void setZoom(int distance) {
        cloudWrapper.trtcCloud.setZoom(distance);
    }

    /**
     * Works in two hops: the canvas is prepared on the main thread, then the binding runs as a
     * work-thread task, ordered with the other engine tasks. That task marks the local stream as
     * having video, creates the local holder if none exists and reapplies a stored video mute. It
     * then binds the canvas, keeps the view on the wrapper, starts the front-camera preview and
     * reports videoEnable.
     */
    @Override
    public void startLocalPreview(final BRTCCanvas canvas) {
        if (!(canvas instanceof CanvasWrapper)) {
            eventHandler.onError(-1);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setupLocalCanvas(TrtcRtcEngine.this, canvas);
                TrtcRtcEngine.this.workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateRemoteStream(TrtcRtcEngine.this, user.getUserId(), Boolean.TRUE, null, null, null);
                        RemoteStreamHolder remoteStreamHolder = remoteStreams.get(user.getUserId());
                        if (remoteStreamHolder == null) {
                            remoteStreamHolder = new RemoteStreamHolder(String.valueOf(user.getUserId()));
                            remoteStreams.put(user.getUserId(), remoteStreamHolder);
                        }
                        // A video mute set earlier is reapplied in TRTC before the camera starts.
                        if (remoteStreamHolder.stream.isMuteVideo()) {
                            cloudWrapper.trtcCloud.muteLocalVideo(true);
                        }
                        CanvasWrapper canvasWrapper = (CanvasWrapper) canvas;
                        remoteStreamHolder.setCanvas((TxVideoCanvas) canvasWrapper.delegate);
                        TrtcEngineHolder trtcEngineWrapper = cloudWrapper;
                        // Kept for stopScreenCapture and the -1308 branch of onError, which
                        // restart the preview on this view.
                        TXCloudVideoView view = trtcEngineWrapper.localView = (TXCloudVideoView) canvasWrapper.delegate.getView();
                        trtcEngineWrapper.trtcCloud.startLocalPreview(true, view);
                        String streamId = String.valueOf(user.getUserId());
                        JsonObject params = new JsonObject();
                        params.addProperty("stream", streamId);
                        sendEvent(TrtcRtcEngine.this, "videoEnable", params, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                    }
                });
            }
        });
    }

    /**
     * Most callbacks drop string user ids that fail RtcUserIdUtil.isValidUserId. parseUserId turns
     * valid ones into the integer keys that remoteStreams and the handler use. The forwarding
     * callbacks dereference eventHandler, so it must be set before TRTC reports.
     */
    public class TrtcCloudListener extends TRTCCloudListener {
        /**
         * result is only logged, so joinRoom is reported and onJoinedRoom fires for any value. The
         * report needs the dataChannel that enterRoom created.
         */
        @Override
        public void onEnterRoom(long result) {
            LogUtil.d("TXRTCListener", "TXRTCListener.onEnterRoom(): [result] " + result);
            sendEvent(TrtcRtcEngine.this, "joinRoom", buildDeviceInfo(), System.currentTimeMillis(), System.currentTimeMillis(), 1);
            eventHandler.onJoinedRoom(stripLastSegment(roomId), user.getUserId(), new BRTCRoomInfo());
        }

        /**
         * Reason 1 adds onEvicted and reason 2 adds onRoomClosed, and reasonName goes into the
         * leaveRoom report. Example: reason 2 gives onRoomClosed, then onLeaveRoom with Dropped,
         * then a report with reason room_close.
         */
        @Override
        public void onExitRoom(int reason) {
            LogUtil.d("TXRTCListener", "TXRTCListener.onExitRoom(): [reason] " + reason);
            String reasonName = "none";
            switch (reason) {
                case 1:
                    reasonName = "evicted";
                    eventHandler.onEvicted(roomId, user.getUserId());
                    break;
                case 2:
                    eventHandler.onRoomClosed(roomId);
                    reasonName = "room_close";
                    break;
                default:
                    break;
            }
            // Reason 0 is reported as a quit and every other reason as dropped, after the
            // reason-specific callbacks above (as the Vloud engine does): an app may let go of its
            // handler on leaving.
            if (reason == 0) {
                eventHandler.onLeaveRoom(Constant.BRTCUserOfflineReason.BRtcUserOfflineReasonQuit);
            } else {
                eventHandler.onLeaveRoom(Constant.BRTCUserOfflineReason.BRtcUserOfflineReasonDropped);
            }
            JsonObject params = new JsonObject();
            params.addProperty("reason", reasonName);
            TrtcRtcEngine.sendEvent(TrtcRtcEngine.this, "leaveRoom", params, System.currentTimeMillis(), System.currentTimeMillis(), 1);
            // The leaveRoom report goes out first, while the channel still exists. After this, any
            // report needs another enterRoom.
            if (dataChannel != null) {
                dataChannel.close();
                VloudDataChannel.destroy(dataChannel);
                dataChannel = null;
            }
        }

        /**
         * A user entering again replaces its old holder and drops any canvas bound to it.
         */
        @Override
        public void onRemoteUserEnterRoom(String userId) {
            if (RtcUserIdUtil.isValidUserId(userId)) {
                remoteStreams.put(parseUserId(userId), new RemoteStreamHolder(userId));
                eventHandler.onUserJoined(stripLastSegment(roomId), parseUserId(userId));
            }
        }

        /**
         * TRTC's reason is not forwarded, and every leave is reported as Quit.
         */
        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            if (RtcUserIdUtil.isValidUserId(userId)) {
                remoteStreams.remove(Integer.valueOf(parseUserId(userId)));
                eventHandler.onUserLeave(stripLastSegment(roomId), parseUserId(userId), Constant.BRTCUserOfflineReason.BRtcUserOfflineReasonQuit);
            }
        }

        /**
         * Updates hasVideo on the user's stream before notifying the app.
         */
        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            LogUtil.d("TXRTCListener", "TXRTCListener.onUserVideoAvailable(): [userId, available] " + userId + "  " + available);
            if (RtcUserIdUtil.isValidUserId(userId)) {
                int uid = parseUserId(userId);
                updateRemoteStream(TrtcRtcEngine.this, uid, Boolean.valueOf(available), null, null, null);
                eventHandler.onUserVideoAvailable(uid, available);
            }
        }

        /**
         * Stores the frame size on the holder and its bound canvas, and calls updateLayout only
         * when the size changed. Example: a 640x360 frame on a canvas last sized 640x360 changes
         * nothing, while 1280x720 triggers a relayout. Ids that are non-null and invalid are
         * dropped before parsing.
         */
        @Override
        public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
            LogUtil.d("TXRTCListener", "TXRTCListener.onFirstVideoFrame(): [userId, streamType, width, height] " + userId + "  " + streamType + "  " + width + "  " + height);
            user.getUserId();
            if (userId != null && !RtcUserIdUtil.isValidUserId(userId)) {
                return;
            }
            int uid = parseUserId(userId);
            RemoteStreamHolder remoteStreamHolder = remoteStreams.get(uid);
            if (remoteStreamHolder != null) {
                remoteStreamHolder.width = width;
                remoteStreamHolder.height = height;
                TxVideoCanvas txVideoCanvas = remoteStreamHolder.canvas;
                if (txVideoCanvas != null) {
                    int oldWidth = txVideoCanvas.videoWidth;
                    int oldHeight = txVideoCanvas.videoHeight;
                    txVideoCanvas.videoWidth = width;
                    txVideoCanvas.videoHeight = height;
                    if (!(oldWidth == width && oldHeight == height)) {
                        txVideoCanvas.updateLayout();
                    }
                }
            }
            // The app is notified even when no holder exists for the id.
            eventHandler.onFirstVideoFrameRendered(uid, width, height);
        }

        @Override
        public void onScreenCaptureStarted() {
            eventHandler.onScreenCaptureStarted();
        }

        @Override
        public void onScreenCapturePaused() {
            eventHandler.onScreenCapturePaused();
        }

        @Override
        public void onScreenCaptureResumed() {
            eventHandler.onScreenCaptureResumed();
        }

        /**
         * TRTC's stop reason is passed through unchanged.
         */
        @Override
        public void onScreenCaptureStopped(int reason) {
            eventHandler.onScreenCaptureStopped(reason);
        }

        /**
         * TRTC connection events map to BRTC state codes: lost gives 0, reconnecting gives 3 and
         * recovered gives 2.
         */
        @Override
        public void onConnectionLost() {
            Log.d("TXRTCListener", "TXRTCListener.onConnectionLost(): [] ");
            eventHandler.onConnectionChangedToState(0);
        }

        @Override
        public void onTryToReconnect() {
            Log.d("TXRTCListener", "TXRTCListener.onTryToReconnect(): [] ");
            eventHandler.onConnectionChangedToState(3);
        }

        @Override
        public void onConnectionRecovery() {
            Log.d("TXRTCListener", "TXRTCListener.onConnectionRecovery(): [] ");
            eventHandler.onConnectionChangedToState(2);
        }

        @Override
        public void onSendFirstLocalAudioFrame() {
            Log.d("TXRTCListener", "TXRTCListener.onSendFirstLocalAudioFrame(): [] ");
            eventHandler.onSendFirstLocalAudioFrame(user.getUserId());
        }

        /**
         * streamType is only logged, and every stream type reports the local user.
         */
        @Override
        public void onSendFirstLocalVideoFrame(int streamType) {
            Log.d("TXRTCListener", "TXRTCListener.onSendFirstLocalVideoFrame(): [streamType] " + streamType);
            eventHandler.onSendFirstLocalVideoFrame(user.getUserId());
        }

        @Override
        public void onMicDidReady() {
            Log.d("TXRTCListener", "TXRTCListener.onMicDidReady(): [] ");
        }

        @Override
        public void onCameraDidReady() {
            Log.d("TXRTCListener", "TXRTCListener.onCameraDidReady(): [] ");
        }

        @Override
        public void onSwitchRole(int errCode, String errMsg) {
            LogUtil.d("TXRTCListener", "TXRTCListener.onSwitchRole(): [errCode, errMsg] " + errCode + ":" + errMsg);
        }

        @Override
        public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
            LogUtil.d("TXRTCListener", "TXRTCListener.onConnectOtherRoom(): [userId, errCode, errMsg] " + userId + "  " + errCode + ":" + errMsg);
        }

        @Override
        public void onDisConnectOtherRoom(int errCode, String errMsg) {
            LogUtil.d("TXRTCListener", "TXRTCListener.onDisConnectOtherRoom(): [errCode, errMsg] " + errCode + ":" + errMsg);
        }

        @Override
        public void onAudioRouteChanged(int newRoute, int oldRoute) {
            Log.d("TXRTCListener", "TXRTCListener.onAudioRouteChanged(): [newRoute, oldRoute] " + newRoute + "  " + oldRoute);
        }

        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes, int totalVolume) {
            ArrayList<BRTCVolumeInfo> volumeInfos = new ArrayList<>();
            // A null list gives an empty volume list, but the handler is still called. TRTC names
            // the local user ""; it is reported under its own id, as the Vloud engine does.
            if (volumes != null) {
                for (TRTCCloudDef.TRTCVolumeInfo info : volumes) {
                    volumeInfos.add(new BRTCVolumeInfo(info.userId.isEmpty() ? String.valueOf(user.getUserId()) : info.userId, info.volume));
                }
            }
            eventHandler.onUserVoiceVolume(volumeInfos, totalVolume);
        }

        /**
         * Each TRTC error reaches the app as -1, and the original code and message go only to the
         * log. Code -1308 is also handled like stopScreenCapture, which restarts the camera
         * preview on the stored local view.
         */
        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            LogUtil.d("TXRTCListener", "TXRTCListener.onError(): [errCode, errMsg, extraInfo] " + errCode + ":" + errMsg);
            if (errCode == -1308) {
                TrtcEngineHolder trtcEngineWrapper = cloudWrapper;
                trtcEngineWrapper.trtcCloud.stopScreenCapture();
                trtcEngineWrapper.trtcCloud.startLocalPreview(true, trtcEngineWrapper.localView);
            }
            eventHandler.onError(-1);
        }

        @Override
        public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
            LogUtil.d("TXRTCListener", "TXRTCListener.onWarning(): [warningCode, warningMsg, extraInfo] " + warningCode + ":" + warningMsg);
        }

        @Override
        public void onStartPublishing(int err, String errMsg) {
            Log.d("TXRTCListener", "TXRTCListener.onStartPublishing(): [err, errMsg] " + err + ":" + errMsg);
        }

        @Override
        public void onStopPublishing(int err, String errMsg) {
            Log.d("TXRTCListener", "TXRTCListener.onStopPublishing(): [err, errMsg] " + err + ":" + errMsg);
        }

        @Override
        public void onStartPublishCDNStream(int err, String errMsg) {
        }

        @Override
        public void onStopPublishCDNStream(int err, String errMsg) {
        }

        @Override
        public void onSetMixTranscodingConfig(int err, String errMsg) {
        }

        @Override
        public void onMissCustomCmdMsg(String userId, int cmdId, int errCode, int missed) {
        }

        @Override
        public void onRecvCustomCmdMsg(String userId, int cmdId, int seq, byte[] data) {
        }

        /**
         * Passes TRTC's string user id on without validating or converting it, as the other user
         * callbacks do.
         */
        @Override
        public void onRecvSEIMsg(String userId, byte[] data) {
            eventHandler.onRecvSEIMsg(userId, data);
        }

        @Override
        public void onFirstAudioFrame(String userId) {
            Log.d("TXRTCListener", "TXRTCListener.onFirstAudioFrame(): [userId] " + userId);
            // Null and invalid ids are both dropped here.
            if (userId != null && RtcUserIdUtil.isValidUserId(userId)) {
                eventHandler.onFirstRemoteAudioFrame(parseUserId(userId));
            }
        }

        @Override
        public void onUserSubStreamAvailable(String userId, boolean available) {
            LogUtil.d("TXRTCListener", "TXRTCListener.onUserSubStreamAvailable(): [userId, available] " + userId + "  " + available);
            if (RtcUserIdUtil.isValidUserId(userId)) {
                eventHandler.onUserSubStreamAvailable(parseUserId(userId), available);
            }
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            LogUtil.d("TXRTCListener", "TXRTCListener.onUserAudioAvailable(): [userId, available] " + userId + "  " + available);
            if (RtcUserIdUtil.isValidUserId(userId)) {
                int uid = parseUserId(userId);
                updateRemoteStream(TrtcRtcEngine.this, uid, null, Boolean.valueOf(available), null, null);
                eventHandler.onUserAudioAvailable(uid, available);
            }
        }

        @Override
        public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality, ArrayList<TRTCCloudDef.TRTCQuality> list) {
        }

        @Override
        public void onSpeedTest(TRTCCloudDef.TRTCSpeedTestResult trtcSpeedTestResult, int finishedCount, int totalCount) {
        }

        @Override
        public void onAudioEffectFinished(int effectId, int code) {
        }

        /**
         * Converts TRTC statistics into BRTCStatistics for the app and sends one JSON stats report
         * per local and per remote stream on dataChannel. The stats object is built once, and each
         * stream overwrites its framerate, bitrate and resolution. Each report is serialised with
         * json.toJson before the next stream, so every report carries its own stream's values.
         * dataChannel must be non-null whenever either array has entries.
         */
        @Override
        public void onStatistics(TRTCStatistics statistics) {
            IBRTCEventHandler handler = eventHandler;
            BRTCStatistics brtcStatistics = new BRTCStatistics();
            brtcStatistics.appCpu = statistics.appCpu;
            brtcStatistics.rtt = statistics.rtt;
            brtcStatistics.upLoss = statistics.upLoss;
            brtcStatistics.downLoss = statistics.downLoss;
            brtcStatistics.sendBytes = statistics.sendBytes;
            brtcStatistics.receiveBytes = statistics.receiveBytes;
            brtcStatistics.localArray = new ArrayList<>();
            brtcStatistics.remoteArray = new ArrayList<>();
            JsonObject stats = new JsonObject();
            JsonArray transportList = new JsonArray();
            JsonObject transport = new JsonObject();
            // Transport fields other than rtt are sent empty, and the loss, quality, counter and
            // bandwidth blocks below are sent as zeros.
            transport.addProperty("ip", "");
            transport.addProperty("type", "");
            transport.addProperty("localIp", "");
            transport.addProperty("localCandidateType", "");
            transport.addProperty("remoteCandidateType", "");
            transport.addProperty("networkType", "");
            transport.addProperty("rtt", brtcStatistics.rtt);
            transportList.add(transport);
            JsonObject cpu = new JsonObject();
            cpu.addProperty("appCpu", brtcStatistics.appCpu);
            cpu.addProperty("systemCpu", statistics.systemCpu);
            JsonObject audioLoss = new JsonObject();
            audioLoss.addProperty("upload", 0);
            audioLoss.addProperty("download", 0);
            JsonObject videoLoss = new JsonObject();
            videoLoss.addProperty("upload", 0);
            videoLoss.addProperty("download", 0);
            JsonObject packetLoss = new JsonObject();
            packetLoss.add("audio", audioLoss);
            packetLoss.add("video", videoLoss);
            JsonObject audioQuality = new JsonObject();
            audioQuality.addProperty("jitter", 0);
            audioQuality.addProperty("interruptionCount", 0);
            audioQuality.addProperty("interruptionDuration", 0);
            JsonObject videoQuality = new JsonObject();
            videoQuality.addProperty("jitter", 0);
            videoQuality.addProperty("interruptionCount", 0);
            videoQuality.addProperty("interruptionDuration", 0);
            JsonObject quality = new JsonObject();
            quality.add("audio", audioQuality);
            quality.add("video", videoQuality);
            JsonObject audioCounters = new JsonObject();
            audioCounters.addProperty("packetsSent", 0);
            audioCounters.addProperty("packetsReceived", 0);
            audioCounters.addProperty("bytesSent", 0);
            audioCounters.addProperty("bytesReceived", 0);
            audioCounters.addProperty("framesEncoded", 0);
            audioCounters.addProperty("framesDecoded", 0);
            audioCounters.addProperty("framesSent", 0);
            JsonObject videoCounters = new JsonObject();
            videoCounters.addProperty("packetsSent", 0);
            videoCounters.addProperty("packetsReceived", 0);
            videoCounters.addProperty("bytesSent", 0);
            videoCounters.addProperty("bytesReceived", 0);
            videoCounters.addProperty("framesEncoded", 0);
            videoCounters.addProperty("framesDecoded", 0);
            videoCounters.addProperty("framesSent", 0);
            JsonObject counters = new JsonObject();
            counters.add("audio", audioCounters);
            counters.add("video", videoCounters);
            JsonObject bandwidth = new JsonObject();
            bandwidth.addProperty("download", 0);
            bandwidth.addProperty("upload", 0);
            stats.add("transport", transportList);
            stats.add("cpu", cpu);
            stats.addProperty("audioLevel", 0);
            stats.add("packetLoss", packetLoss);
            stats.add("quality", quality);
            stats.add("statistics", counters);
            stats.add("bandwidth", bandwidth);
            if (!statistics.localArray.isEmpty()) {
                for (TRTCStatistics.TRTCLocalStatistics localStatistics : statistics.localArray) {
                    BRTCStatistics.BRTCLocalStatistics local = new BRTCStatistics.BRTCLocalStatistics();
                    local.width = localStatistics.width;
                    local.height = localStatistics.height;
                    local.frameRate = localStatistics.frameRate;
                    local.videoBitrate = localStatistics.videoBitrate;
                    local.audioSampleRate = localStatistics.audioSampleRate;
                    local.audioBitrate = localStatistics.audioBitrate;
                    local.streamType = localStatistics.streamType;
                    brtcStatistics.localArray.add(local);
                    JsonObject audioBitrate = new JsonObject();
                    audioBitrate.addProperty("upload", local.audioBitrate);
                    audioBitrate.addProperty("download", 0);
                    JsonObject videoBitrate = new JsonObject();
                    videoBitrate.addProperty("upload", local.videoBitrate);
                    videoBitrate.addProperty("download", 0);
                    JsonObject bitrate = new JsonObject();
                    bitrate.add("audio", audioBitrate);
                    bitrate.add("video", videoBitrate);
                    JsonObject resolution = new JsonObject();
                    resolution.addProperty("width", local.width);
                    resolution.addProperty("height", local.height);
                    // These replace the previous stream's values in the shared stats object.
                    stats.addProperty("framerate", local.frameRate);
                    stats.add("bitrate", bitrate);
                    stats.add("resolution", resolution);
                    JsonObject report = new JsonObject();
                    report.addProperty("type", "stats");
                    report.addProperty("stream", String.valueOf(user.getUserId()));
                    report.addProperty("ts", System.currentTimeMillis());
                    report.add("stats", stats);
                    report.addProperty("user", String.valueOf(user.getUserId()));
                    report.addProperty("room", roomId);
                    report.addProperty("remote", "");
                    report.addProperty("flow", "push");
                    report.addProperty("platform", "Android");
                    report.addProperty("version", "1");
                    report.addProperty("webrtcType", 1);
                    report.addProperty("callId", callId);
                    report.addProperty("audio_stutter", 0);
                    int upLoss = brtcStatistics.upLoss;
                    int frameRate = local.frameRate;
                    // Uses the session-wide upLoss with this stream's frame rate. Example with
                    // defaults 30 and 2: upLoss 10 at 15 fps gives 0, while upLoss 35, or a rate
                    // of 2, gives 1.
                    report.addProperty("video_stutter", (upLoss < maxLossRate && frameRate > minFrameRate) ? 0 : 1);
                    report.addProperty("mem", CpuUtil.getMemUsage(context));
                    report.addProperty("comments", "");
                    report.addProperty("upLossRate", brtcStatistics.upLoss);
                    report.addProperty("downLossRate", 0);
                    report.addProperty("downLink", 0);
                    report.addProperty("blockOp", 0);
                    Log.d("Debug", "TXRTC.TRTCToBRTCStatistics(): [statistics] " + json.toJson(report));
                    // Push report, in which stream and user are both the local id and remote is
                    // empty.
                    dataChannel.send(json.toJson(report));
                }
            }
            if (!statistics.remoteArray.isEmpty()) {
                for (TRTCStatistics.TRTCRemoteStatistics remoteStatistics : statistics.remoteArray) {
                    BRTCStatistics.BRTCRemoteStatistics remote = new BRTCStatistics.BRTCRemoteStatistics();
                    remote.userId = remoteStatistics.userId;
                    remote.finalLoss = remoteStatistics.finalLoss;
                    remote.width = remoteStatistics.width;
                    remote.height = remoteStatistics.height;
                    remote.frameRate = remoteStatistics.frameRate;
                    remote.videoBitrate = remoteStatistics.videoBitrate;
                    remote.audioSampleRate = remoteStatistics.audioSampleRate;
                    remote.audioBitrate = remoteStatistics.audioBitrate;
                    String version = sdkVersion;
                    // Compared lexically, the default "8.4.9947" is not below "7.5" because '8'
                    // sorts after '7'. jitterBufferDelay therefore keeps the value the constructor
                    // gave it.
                    if (version == null || version.compareTo("7.5") < 0) {
                        remote.jitterBufferDelay = -1;
                    }
                    remote.streamType = remoteStatistics.streamType;
                    brtcStatistics.remoteArray.add(remote);
                    JsonObject audioBitrate = new JsonObject();
                    audioBitrate.addProperty("upload", 0);
                    audioBitrate.addProperty("download", remote.audioBitrate);
                    JsonObject videoBitrate = new JsonObject();
                    videoBitrate.addProperty("upload", 0);
                    videoBitrate.addProperty("download", remote.videoBitrate);
                    JsonObject bitrate = new JsonObject();
                    bitrate.add("audio", audioBitrate);
                    bitrate.add("video", videoBitrate);
                    JsonObject resolution = new JsonObject();
                    resolution.addProperty("width", remote.width);
                    resolution.addProperty("height", remote.height);
                    stats.addProperty("framerate", remote.frameRate);
                    stats.add("bitrate", bitrate);
                    stats.add("resolution", resolution);
                    JsonObject report = new JsonObject();
                    report.addProperty("type", "stats");
                    // Pull report, in which stream and remote are the sender's TRTC string id and
                    // user is the local id.
                    report.addProperty("stream", remoteStatistics.userId);
                    report.addProperty("ts", System.currentTimeMillis());
                    report.add("stats", stats);
                    report.addProperty("user", String.valueOf(user.getUserId()));
                    report.addProperty("room", roomId);
                    report.addProperty("remote", remoteStatistics.userId);
                    report.addProperty("flow", "pull");
                    report.addProperty("platform", "Android");
                    report.addProperty("version", "1");
                    report.addProperty("webrtcType", 1);
                    report.addProperty("callId", callId);
                    report.addProperty("audio_stutter", 0);
                    int finalLoss = remote.finalLoss;
                    int frameRate = remote.frameRate;
                    // Uses the stream's own finalLoss. Example: finalLoss 40 gives 1 at any frame
                    // rate.
                    report.addProperty("video_stutter", (finalLoss < maxLossRate && frameRate > minFrameRate) ? 0 : 1);
                    report.addProperty("mem", CpuUtil.getMemUsage(context));
                    report.addProperty("comments", "");
                    report.addProperty("upLossRate", 0);
                    report.addProperty("downLossRate", brtcStatistics.downLoss);
                    report.addProperty("downLink", 0);
                    report.addProperty("blockOp", 0);
                    dataChannel.send(json.toJson(report));
                }
            }
            // Uses the handler captured at the start, so one statistics pass goes to a single
            // handler.
            handler.onStatistics(brtcStatistics);
        }
    }

    @Override
    public void setNetworkQosParam(final Constant.BRTCNetworkQosParam qosParam) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                TrtcEngineHolder trtcEngineWrapper = cloudWrapper;
                TRTCCloudDef.TRTCNetworkQosParam trtcQosParam = new TRTCCloudDef.TRTCNetworkQosParam();
                // preference goes through getValue(), and controlMode is copied unchanged.
                trtcQosParam.preference = qosParam.preference.getValue();
                trtcQosParam.controlMode = qosParam.controlMode;
                trtcEngineWrapper.trtcCloud.setNetworkQosParam(trtcQosParam);
            }
        });
    }

    @Override
    public void setRemoteRenderMode(final int userId, final Constant.BRTCVideoRenderMode renderMode) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Follows the same ordinal rule as setLocalRenderMode: ordinal 1 gives 0 and every
                // other ordinal gives 1.
                cloudWrapper.trtcCloud.setRemoteViewFillMode(String.valueOf(userId), renderMode.ordinal() == 1 ? 0 : 1);
            }
        });
    }

    /**
     * Detaches the local canvas so frame-size updates stop reaching it, and clears hasVideo. It
     * then stops the TRTC preview and reports videoDisable.
     */
    @Override
    public void stopLocalPreview() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                RemoteStreamHolder remoteStreamHolder = remoteStreams.get(user.getUserId());
                if (remoteStreamHolder != null) {
                    remoteStreamHolder.setCanvas(null);
                }
                updateRemoteStream(TrtcRtcEngine.this, user.getUserId(), Boolean.FALSE, null, null, null);
                cloudWrapper.trtcCloud.stopLocalPreview();
                String streamId = String.valueOf(user.getUserId());
                JsonObject params = new JsonObject();
                params.addProperty("stream", streamId);
                sendEvent(TrtcRtcEngine.this, "videoDisable", params, System.currentTimeMillis(), System.currentTimeMillis(), 1);
            }
        });
    }

    @Override
    public void muteAllRemoteVideoStreams(final boolean mute) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // The per-user video maps are not updated. A later muteRemoteVideoStream call compares
                // against the state from before this call.
                allRemoteVideoMuted = mute;
                cloudWrapper.trtcCloud.muteAllRemoteVideoStreams(mute);
                for (Map.Entry<Integer, RemoteStreamHolder> entry : remoteStreams.entrySet()) {
                    // The local user's holder is changed too, since this runs before the skip
                    // below.
                    entry.getValue().stream.setMuteVideo(mute);
                    final String userId = entry.getValue().stream.getUserId();
                    // 跳过本地用户
                    if (userId.equals(user.getStrUid())) {
                        continue;
                    }
                    // As in muteRemoteVideoStream, a user with no stored audio state counts as
                    // audio-muted.
                    JsonObject subscribeParams = buildAudioVideoParams(Boolean.FALSE.equals(remoteAudioMuteStates.get(entry.getKey())), !mute, userId);
                    JsonObject streamIdOnlyParams = buildStreamIdOnlyParams(userId);
                    String event = mute ? "unsubscribe" : "subscribe";
                    if (!mute) {
                        streamIdOnlyParams = subscribeParams;
                    }
                    sendEvent(TrtcRtcEngine.this, event, streamIdOnlyParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                }
            }
        });
    }

    /**
     * Updates the local stream, which can switch the role, then tells TRTC. Finally it reports
     * publish or unpublish with the current video shape. The local holder must exist, from
     * enterRoom or startLocalPreview, because updateStreamMute dereferences the stream.
     */
    @Override
    public void muteLocalAudio(final boolean mute) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                BRTCStream localStream = getRemoteStream(user.getUserId());
                // True mutes local audio, and it may switch the role through updateStreamMute.
                updateStreamMute(TrtcRtcEngine.this, localStream, true, mute);
                cloudWrapper.trtcCloud.muteLocalAudio(mute);
                BRTCSendVideoConfig videoConfig;
                int width;
                int height;
                int frameRate;
                int bitrate;
                String codec;
                // localVideoMuted holds the last mute flag passed to muteLocalVideo, so false
                // means video is sent. Only then is the stored config used, and otherwise defaults
                // are reported.
                if (!localVideoMuted && (videoConfig = localVideoConfig) != null) {
                    BRTCSendVideoConfig.BRTCVideoResolution resolution = videoConfig.resolution;
                    width = resolution.width;
                    height = resolution.height;
                    frameRate = videoConfig.frameRate;
                    bitrate = videoConfig.bitrate;
                    codec = videoConfig.codec.name();
                } else {
                    BRTCSendVideoConfig defaultConfig = new BRTCSendVideoConfig();
                    BRTCSendVideoConfig.BRTCVideoResolution resolution = defaultConfig.resolution;
                    width = resolution.width;
                    height = resolution.height;
                    frameRate = defaultConfig.frameRate;
                    bitrate = defaultConfig.bitrate;
                    codec = defaultConfig.codec.name();
                }
                String streamId = String.valueOf(user.getUserId());
                boolean hasAudio = !mute;
                boolean hasVideo = !localVideoMuted;
                // Example: mute=false while video is muted reports audio on, video off, and the
                // default config's size, rate, bitrate and codec.
                JsonObject publishParams = buildStreamParams(streamId, hasAudio, hasVideo, hasAudio, hasVideo, width, height, frameRate, bitrate, codec, 0, "");
                JsonObject streamIdParams = buildStreamIdParams(String.valueOf(user.getUserId()));
                // published is one flag shared with muteLocalVideo. The first unmute of either
                // track sends publish, and muting either track while published sends unpublish.
                if (!published && !mute) {
                    TrtcRtcEngine.sendEvent(TrtcRtcEngine.this, "publish", publishParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                    published = true;
                }
                // Both checks run in order. With published already true and mute=false neither
                // fires, so unmuting audio after video was published sends nothing.
                if (published && mute) {
                    TrtcRtcEngine.sendEvent(TrtcRtcEngine.this, "unpublish", streamIdParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                    published = false;
                }
                localAudioMuted = mute;
            }
        });
    }

    /**
     * Follows the same order as muteLocalAudio, with small-stream handling in between. The local
     * holder must exist for the same reason.
     */
    @Override
    public void muteLocalVideo(final boolean mute) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                BRTCStream localStream = getRemoteStream(user.getUserId());
                updateStreamMute(TrtcRtcEngine.this, localStream, false, mute);
                cloudWrapper.trtcCloud.muteLocalVideo(mute);
                // The small stream uses the config from enableEncSmallVideoStream and is turned on only when
                // video is unmuted and a config exists.
                if (!mute) {
                    if (smallVideoConfig != null) {
                        TrtcEngineHolder trtcEngineWrapper = cloudWrapper;
                        trtcEngineWrapper.trtcCloud.enableEncSmallVideoStream(true, trtcEngineWrapper.toEncParams(smallVideoConfig));
                    }
                }
                if (mute) {
                    TrtcEngineHolder trtcEngineWrapper = cloudWrapper;
                    trtcEngineWrapper.trtcCloud.enableEncSmallVideoStream(false, trtcEngineWrapper.toEncParams(null));
                }
                // A default config is created and kept, so later muteLocalAudio reports use it as
                // well.
                if (localVideoConfig == null) {
                    localVideoConfig = new BRTCSendVideoConfig();
                }
                String streamId = String.valueOf(user.getUserId());
                // localAudioMuted holds the last mute flag from muteLocalAudio, so
                // false means audio is sent.
                boolean hasAudio = !localAudioMuted;
                boolean hasVideo = !mute;
                BRTCSendVideoConfig videoConfig = localVideoConfig;
                BRTCSendVideoConfig.BRTCVideoResolution resolution = videoConfig.resolution;
                JsonObject publishParams = buildStreamParams(streamId, hasAudio, hasVideo, hasAudio, hasVideo, resolution.width, resolution.height, videoConfig.frameRate, videoConfig.bitrate, videoConfig.codec.name(), 0, "");
                JsonObject streamIdParams = buildStreamIdParams(String.valueOf(user.getUserId()));
                // Example: with audio muted, published false and mute=false, this sends publish
                // with audio off and video on.
                if (!published && !mute) {
                    TrtcRtcEngine.sendEvent(TrtcRtcEngine.this, "publish", publishParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                    published = true;
                }
                if (published && mute) {
                    TrtcRtcEngine.sendEvent(TrtcRtcEngine.this, "unpublish", streamIdParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                    published = false;
                }
                // This stores the mute flag. muteLocalAudio reads it as true meaning
                // video is muted.
                localVideoMuted = mute;
                LogUtil.d("TXRTC", "trtc muteLocalVideoStream: " + mute);
            }
        });
    }

    /**
     * super(...) runs first, then the field initialisers, including cloudWrapper, which reads
     * context, and then this body. VloudClient is set to error-only logging and initialised here,
     * ahead of the VloudDataChannel that enterRoom creates.
     */
    public TrtcRtcEngine(EngineParams engineParams) {
        super(engineParams, "TBRTC");
        VloudClient.setLoggingLevel(Logging.Severity.LS_ERROR);
        VloudClient.initClient(context);
        remoteStreams = new HashMap<>();
    }
}
