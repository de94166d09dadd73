/*
 * Adapts a Vloud client to the AbstractRtcEngine interface. It joins a room, builds and publishes
 * the local camera or screen stream, subscribes to remote streams, and turns client and stream
 * callbacks into calls on a MainThreadEventProxy. Most public calls post their work to
 * workHandler, render and preview tasks go to mainHandler, and screen-capture setup runs on its
 * own HandlerThread, driven by messages 3 and 4. Per-user state lives in remoteStreams and
 * volumeStates, keyed by the integer user id, while the local user's holder is kept in
 * localStream. Only create() builds the client, audioRouter and screen thread, and enterRoom
 * creates the localStream holder that the mute, preview and stream calls depend on.
 */
package app.jaltavia.room;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.jaltavia.adapter.AbstractRtcEngine;
import app.jaltavia.adapter.CanvasWrapper;
import app.jaltavia.adapter.EngineParams;
import app.jaltavia.adapter.MainThreadEventProxy;
import app.rtc.brtc.adapter.network.RtcUserIdUtil;
import app.jaltavia.engine.media.AudioRouter;
import app.jaltavia.engine.media.VolumeAnalyzer;
import app.jaltavia.engine.media.VolumeAnalyzer.VolumeState;

import com.baijiayun.Camera1Enumerator;
import com.baijiayun.Camera2Enumerator;
import com.baijiayun.CameraEnumerationAndroid;
import com.baijiayun.CameraEnumerator;
import com.baijiayun.CameraVideoCapturer;
import com.baijiayun.Logging;
import com.baijiayun.ScreenCapturerAndroid;
import com.baijiayun.Size;
import com.baijiayun.VideoCapturer;
import com.baijiayun.VideoFrame;
import com.baijiayun.VideoSink;
import com.baijiayun.VideoSource;
import com.baijiayun.utils.LogUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.dalsano.webrtc.sdk.Utils;
import org.dalsano.webrtc.sdk.VloudClient;
import org.dalsano.webrtc.sdk.VloudClientImp;
import org.dalsano.webrtc.sdk.VloudClientObserver;
import org.dalsano.webrtc.sdk.VloudDevice;
import org.dalsano.webrtc.sdk.VloudStream;
import org.dalsano.webrtc.sdk.VloudStreamImp;
import org.dalsano.webrtc.sdk.VloudStreamObserver;
import org.dalsano.webrtc.sdk.VloudUser;
import org.dalsano.webrtc.sdk.audio.AudioSink;
import org.dalsano.webrtc.sdk.bean.JoinConfig;
import org.dalsano.webrtc.sdk.bean.VloudRoomInfo;
import org.dalsano.webrtc.sdk.bean.VloudStatsReport;
import org.dalsano.webrtc.sdk.bean.VloudStreamConfig;
import org.dalsano.webrtc.sdk.util.CpuUtil;
import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.Constant;
import org.jaltavia.sdk.IBRTCEventHandler;
import org.jaltavia.sdk.adapter.boomcore.BRTCScreenCapture;
import org.jaltavia.sdk.model.input.BRTCConfig;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.sdk.model.output.BRTCRoomInfo;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.model.output.BRTCStream;
import org.jaltavia.sdk.model.output.BRTCVolumeInfo;
import org.json.JSONException;
import org.json.JSONObject;

public class BrtcEngine extends AbstractRtcEngine {

    /**
     * Only getRemoteStream takes this lock, around its map read. The puts and removes in the
     * client observer do not take it; remoteStreams is a ConcurrentHashMap.
     */
    public final Object  roomLock = new Object();
    /**
     * Guards statistics. Stream-report callbacks append to it and overwrite its totals, and
     * reportStatistics copies it and then clears its per-stream arrays.
     */
    public final Object  statsLock = new Object();
    /**
     * Collects the per-stream statistics entries reported since the last flush, plus the most
     * recently written totals (rtt, loss and byte counts), which are never cleared.
     */
    public BRTCStatistics statistics;

    /**
     * On Android O and later, this timer polls CpuUtil.queryCpuUsage every 2000 ms from
     * construction onward. release cancels it under the same version check.
     */
    public Timer   statsTimer;
    /**
     * Set by enableAudioVolumeEvaluation to at least 100 whenever reporting is on. The local audio
     * sink divides it by 10 to get the VolumeState scale.
     */
    public int     volumeEvaluationInterval;
    public boolean volumeReportEnabled;
    /**
     * Set by enableEncSmallVideoStream. When it is non-null, createLocalStream adds it as a second
     * video layer after the main one.
     */
    public BRTCSendVideoConfig extraVideoConfig;
    /**
     * Both mute flags start true. They are written at the end of muteLocalVideo and
     * muteLocalAudio, and each of those methods reads the other's flag to build its report.
     */
    public boolean               localVideoMuted;
    public boolean               localAudioMuted;
    /**
     * True after a "publish" event has been reported and false after "unpublish". The two events
     * therefore alternate and a repeated request sends nothing.
     */
    public boolean               published;

    public VloudClient client;
    public String      roomId;
    /**
     * Comes from the room info in onRoomJoined and goes into every later reportEvent payload.
     */
    public String      callId;
    /**
     * Kept from enterRoom so that onConnectFailed can ask the client to reconnect with the same
     * token.
     */
    public String      joinToken;
    /**
     * Chooses the audio stream that playout volume is read from and written to: STREAM_MUSIC when
     * true, STREAM_VOICE_CALL when false.
     */
    public boolean     speakerphone;

    /**
     * Holds one holder per remote user, keyed by parseUserId of the user id. onParticipantJoin
     * adds entries, onParticipantLeft removes them, and enterRoom clears the map.
     */
    public ConcurrentHashMap<Integer, RemoteStreamHolder>  remoteStreams;
    /**
     * Holds the running volume analysis for every remote user and also for the local user. The
     * local audio sink reads all entries when it reports volumes.
     */
    public ConcurrentHashMap<Integer, VolumeState>         volumeStates;
    /**
     * Holder for the user's own stream. enterRoom creates it without a VloudStream, and
     * muteLocalStreamAV attaches or releases the VloudStream as the stream goes live or stops.
     */
    public RemoteStreamHolder                              localStream;

    /**
     * While set, these flags override a per-user unmute request, so muteRemoteVideoStream and
     * muteRemoteAudioStream keep the stream muted.
     */
    public boolean allRemoteVideoMuted;
    public boolean allRemoteAudioMuted;
    /**
     * remoteVideoMuted and remoteAudioMuted record the mute value last requested for each user.
     * lastVideoSubscribe and lastAudioSubscribe record the value last reported, so that a repeated
     * request sends no duplicate event.
     */
    public Map<Integer, Boolean> remoteVideoMuted;
    public Map<Integer, Boolean> remoteAudioMuted;
    public Map<Integer, Boolean> lastVideoSubscribe;
    public Map<Integer, Boolean> lastAudioSubscribe;

    /**
     * Both lists describe only the camera opened most recently by createCameraCapturer.
     * captureFormats is deduplicated and sorted by ascending pixel count, and supportedSizes holds
     * the same sizes in the same order.
     */
    public Vector<CameraEnumerationAndroid.CaptureFormat> captureFormats;
    public List<Size> supportedSizes;

    /**
     * screenCapture carries the start state, the capturing flag and the handler of the screen
     * thread. createCameraCapturer and createLocalStream read its capturing flag to pick between
     * the screen and camera sources.
     */
    public BRTCScreenCapture             screenCapture;
    public HandlerThread                 screenThread;
    public Handler                       screenHandler;
    /**
     * Starts as FRONT and changes only when a camera switch succeeds. createCameraCapturer uses it
     * to pick a device.
     */
    public Constant.CameraFacing         cameraFacing;
    public CameraEnumerator              cameraEnumerator;
    public CameraVideoCapturer           cameraCapturer;
    public ScreenCapturerAndroid         screenCapturer;
    /**
     * Engine-wide preferred type for new remote subscriptions. It stays null until
     * setPriorRemoteVideoStreamType is called, and subscribeRemoteStream treats null as SUB.
     */
    public Constant.BRTCVideoStreamType  streamType;
    /**
     * setVideoEncoderConfig stores the same object in both cameraVideoConfig and
     * screenVideoConfig. The in-place resolution change in createLocalStream is therefore seen
     * through both.
     */
    public BRTCSendVideoConfig           cameraVideoConfig;
    public BRTCSendVideoConfig           screenVideoConfig;
    public BRTCSendAudioConfig           audioConfig;

    /**
     * Set true in enterRoom right after joinRoom is called. The stream observer and
     * updateTrackState drop every event while it is false.
     */
    public boolean         inRoom;
    public MainThreadEventProxy eventHandler;

    /**
     * Set by startLocalPreview. setLocalViewMirror does nothing until it is set.
     */
    public BRTCCanvas         localCanvas;
    public Constant.BRTCNetworkQosParam.BRTCVideoQosPreference  qosPreference;
    public Constant.BRTCLogLevel           logLevel;
    public AudioRouter                audioRouter;

    /**
     * Sets only defaults and the CPU timer; it leaves client, audioRouter and screenCapture null.
     * Use create() to get a working engine.
     */
    public BrtcEngine(EngineParams engineParams) {
        super(engineParams, "BBRTC");
        inRoom              = false;
        localVideoMuted      = true;
        localAudioMuted      = true;
        allRemoteVideoMuted = false;
        allRemoteAudioMuted = false;
        volumeReportEnabled = false;
        cameraFacing        = Constant.CameraFacing.FRONT;
        remoteVideoMuted    = new HashMap<>();
        remoteAudioMuted    = new HashMap<>();
        lastVideoSubscribe  = new HashMap<>();
        lastAudioSubscribe  = new HashMap<>();
        qosPreference       = Constant.BRTCNetworkQosParam.BRTCVideoQosPreference.BRTCVideoQosPreferenceClear;
        logLevel            = Constant.BRTCLogLevel.BRTCLogLevelNone;
        audioConfig         = new BRTCSendAudioConfig();
        captureFormats      = new Vector<>();
        supportedSizes      = new ArrayList<>();
        remoteStreams       = new ConcurrentHashMap<>();
        volumeStates        = new ConcurrentHashMap<>();

        statistics = new BRTCStatistics();
        statistics.localArray = new ArrayList<>();
        statistics.remoteArray = new ArrayList<>();

        // CPU polling starts at once and repeats every 2000 ms, but only on API 26 and later.
        // Below that level the timer is never created, and release skips it as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (statsTimer == null) {
                statsTimer = new Timer();
            }

            statsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    CpuUtil.queryCpuUsage();
                }
            }, 0, 2000);
        }

        // Runs after audioConfig has been created, so any "brtc.audio.params" values edit this
        // default config and are not lost.
        setExtraParams(engineParams.extraParams);
    }

    /**
     * The order matters: logging, Opus redundancy, the video adapter and the globals are set up
     * before VloudClient.create, and a device is added before statistics collection is turned on.
     */
    public static BrtcEngine create(EngineParams engineParams) {
        BrtcEngine engine = new BrtcEngine(engineParams);
        VloudClient.setLoggable(new NativeLogBridge(engine), Logging.Severity.LS_VERBOSE);
        VloudClient.setOpusEncodeRedundancy(10.0f);
        VloudClient.setVideoAdapter(VloudClient.VideoLowQualityType.BALANCED);
        VloudClient.initGlobals(engine.context);
        engine.client = VloudClient.create(engine.sdkKey, engine.clientObserver);
        VloudDevice device = new VloudDevice(engine.context);
        engine.client.AddDevice(device);
        // The upload interval is in seconds and is passed in ms, so 2 becomes 2000.
        engine.client.statisticsStatus(true, engineParams.qualityUploadInterval * 1000, 1);
        // Replaces the map made by the constructor, so any entry added between construction and
        // this point is dropped.
        engine.remoteStreams  = new ConcurrentHashMap<>();
        engine.audioRouter = new AudioRouter(engine.context);

        // Screen capture setup runs on its own thread
        if(null == engine.screenCapture) {
            engine.screenCapture = new BRTCScreenCapture(engine.context);
            engine.screenThread = new HandlerThread("screen_setup_thread", 5);
            engine.screenThread.start();
            // Messages 3 and 4, posted by startScreenCapture and stopScreenCapture, are handled on
            // this thread through StreamHandler.
            engine.screenHandler = new StreamHandler(engine, engine.screenThread.getLooper());
        }
        // Assigned outside the null check, so the capture always uses the handler of the thread
        // created here.
        engine.screenCapture.handler = engine.screenHandler;
        return engine;
    }


    /**
     * Maps client lifecycle callbacks onto eventHandler. Connect and reconnect report connection
     * state 2, disconnect reports 0, a failed reconnect reports 3, and a failed connect reports 4.
     */
    public VloudClientObserver clientObserver = new VloudClientObserver() {
        @Override
        public void onConnect() {
            LogUtil.i("BRTC-ClientObserver", "Connected");
            eventHandler.onConnectionChangedToState(2);
        }

        @Override
        public void onDisConnect() {
            LogUtil.i("BRTC-ClientObserver", "Disconnect");
            eventHandler.onConnectionChangedToState(0);
        }

        @Override
        public void onReConnect() {
            LogUtil.i("BRTC-ClientObserver", "Reconnect finish");
            eventHandler.onConnectionChangedToState(2);
        }

        @Override
        public void onReConnectFailed() {
            LogUtil.e("BRTC-ClientObserver", "Reconnect failed");
            eventHandler.onConnectionChangedToState(3);
        }

        @Override
        public void onConnectFailed(int code, String msg) {
            LogUtil.e("BRTC-ClientObserver", "Connect failed, code:" + code + ", msg=" + msg);
            // Asks the client to reconnect with the stored joinToken, passing 1000 as the second
            // argument. It then reports state 4 and a "signalChannelDisconnect" event with result
            // 1.
            client.reConnect(joinToken, 1000);
            eventHandler.onConnectionChangedToState(4);
            reportEvent("signalChannelDisconnect", null, System.currentTimeMillis(), System.currentTimeMillis(), 1);
        }

        @Override
        public void onClientStateChanged(int code, String state) {
            if (eventHandler != null) {
                LogUtil.d("BRTC-ClientObserver", "onClientStateChanged: code-" + code + ", msg-" + state);
            }
        }

        @Override
        public void onRoomJoined(String roomId, VloudRoomInfo vloudRoomInfo) {
            // The app gets the room id after stripLastSegment, but the raw roomId is logged.
            // callId is stored before the two reports that follow, so both reports carry it.
            eventHandler.onJoinedRoom(stripLastSegment(roomId), user.getUserId(), new BRTCRoomInfo());
            callId = vloudRoomInfo.getCallId();
            LogUtil.d("BRTC-ClientObserver", "onRoomJoined: roomId: " + roomId + ", roomInfo: " + vloudRoomInfo.toString());
            reportEvent("joinRoom", buildDeviceInfo(), System.currentTimeMillis(), System.currentTimeMillis(), 1);
            reportEvent("signalChannelConnectSuccess", null, System.currentTimeMillis(), System.currentTimeMillis(), 1);
        }

        @Override
        public void onRoomSynced(String roomId, VloudRoomInfo vloudRoomInfo) {
            LogUtil.i("BRTC-ClientObserver", "Room(id:" + roomId + ") sync done. " + vloudRoomInfo.toString());
        }

        @Override
        public void onRoomClosed(String roomId) {
            // Told before the leave, as onEvicted is: an app may let go of its handler on leaving.
            if (eventHandler != null) {
                LogUtil.d("BRTC-ClientObserver", "onRoomClosed: roomId-" + roomId);
                eventHandler.onRoomClosed(roomId);
            }
            leaveRoom(Constant.BRTCUserOfflineReason.BRtcUserOfflineReasonRoomClose);
        }

        @Override
        public void onUserList(String roomId, VloudClientImp.UsersPageInfo usersPageInfo) {
            // Handles users who were already in the room: each one is treated as a new
            // participant, and each of its streams as newly published, so holders exist before the
            // streams are subscribed.
            for (VloudUser user : usersPageInfo.users) {
                this.onParticipantJoin(roomId, user);
                VloudStream[] streams = user.getStreams();
                if (streams != null) {
                    for (VloudStream stream: streams) {
                        this.onStreamPublished(stream);
                    }
                }
            }

            // Treats index as zero-based and total as the page count, and fetches the next page
            // while one remains. With total 3, page 0 leads to a request for page 1, and page 2
            // stops the chain.
            if (usersPageInfo.total > usersPageInfo.index + 1) {
                client.getUserList(usersPageInfo.pageSize, usersPageInfo.index + 1);
            }
        }

        @Override
        public void onUserRejoined(String roomId, VloudClientImp.UserRejoinedInfo userRejoinedInfo) {

        }

        @Override
        public void onParticipantJoin(String roomId, VloudUser remoteUser) {
            // Users whose id fails the RtcUserIdUtil check, or parses to a negative number, get no
            // holder. Their later stream events find none and end with notifyError(-1).
            if (!RtcUserIdUtil.isValidUserId(remoteUser.getUserId()) || parseUserId(remoteUser.getUserId()) < 0) {
                return;
            }
            LogUtil.d("BRTC-ClientObserver", "onParticipantJoin: roomId-" + roomId + ", user-" + remoteUser.toString());
            // A fresh holder and a fresh VolumeState replace any existing entries for the same
            // uid, which drops a stream attached earlier.
            RemoteStreamHolder streamHolder = new RemoteStreamHolder(remoteUser.getUserId());
            remoteStreams.put(parseUserId(remoteUser.getUserId()), streamHolder);
            volumeStates.put(parseUserId(remoteUser.getUserId()), new VolumeState());
            eventHandler.onUserJoined(stripLastSegment(roomId), parseUserId(remoteUser.getUserId()));
        }

        @Override
        public void onParticipantLeft(String roomId, final VloudUser user) {
            if (!RtcUserIdUtil.isValidUserId(user.getUserId())) {
                return;
            }

            // Removes the holder and the volume state, then reports onUserLeave with the Quit
            // reason. Unlike a join, this path does not check for a negative parsed id.
            final int uid = parseUserId(user.getUserId());
            RemoteStreamHolder streamHolder = getRemoteStream(uid);
            if (streamHolder != null) {
                remoteStreams.remove(uid);
            }
            volumeStates.remove(uid);

            LogUtil.d("BRTC-ClientObserver", "onParticipantLeft: roomId-" + roomId + ", user-" + user.toString());
            eventHandler.onUserLeave(stripLastSegment(roomId), uid, Constant.BRTCUserOfflineReason.BRtcUserOfflineReasonQuit);
        }

        @Override
        public void onEvicted(String roomId, VloudUser user) {
            if (!RtcUserIdUtil.isValidUserId(user.getUserId())) {
                return;
            }

            LogUtil.d("BRTC-ClientObserver", "onEvicted: roomId-" + roomId + ", user-" + user.toString());
            if (eventHandler != null) {
                eventHandler.onEvicted(roomId, parseUserId(user.getUserId()));
            }

            // The handler hears about every evicted user, but the engine leaves the room only when
            // the evicted id equals its own user id.
            if (BrtcEngine.this.user.getUserId() == parseUserId(user.getUserId())) {
                leaveRoom(Constant.BRTCUserOfflineReason.BRtcUserOfflineReasonEvicted);
            }
        }

        @Override
        public void onStreamPublished(final VloudStream stream) {
            if (!RtcUserIdUtil.isValidUserId(stream.getUserId())) {
                return;
            }

            final int uid = parseUserId(stream.getUserId());
            LogUtil.d("BRTC-ClientObserver", "onStreamPublished: uid-" + uid);
            final RemoteStreamHolder streamHolder = getRemoteStream(uid);
            if (streamHolder == null) {
                notifyError(-1);
                return;
            }

            // Adds a sink that runs on every remote audio buffer. The buffer is read as 16-bit
            // little-endian samples and folded into that user's VolumeState, and nothing happens
            // while volume reporting is off.
            stream.addSink(new AudioSink() {
                @Override
                public void onData(ByteBuffer byteBuffer, int rate, int channels, int sampleSize, int sizeInFrames) {
                    if (!volumeReportEnabled) {
                        return;
                    }

                    ((Buffer) byteBuffer).rewind();
                    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
                    VolumeState state = volumeStates.get(Integer.parseInt(stream.getUserId()));
                    VolumeState newState = VolumeAnalyzer.analyze(shortBuffer, 1, state);
                    volumeStates.put(Integer.parseInt(stream.getUserId()), newState);
                }
            });

            // The stream must be attached first, because subscribeRemoteStream reads
            // streamHolder.vloudStream and returns at once when it is null.
            streamHolder.attachStream(stream);
            subscribeRemoteStream(streamHolder);
        }

        @Override
        public void onStreamUnpublished(final VloudStream stream) {
            if (!RtcUserIdUtil.isValidUserId(stream.getUserId())) {
                return;
            }

            final int uid = parseUserId(stream.getUserId());
            LogUtil.d("BRTC-ClientObserver", "onStreamUnpublished: uid-" + uid);
            RemoteStreamHolder streamHolder = getRemoteStream(uid);
            if (streamHolder == null) {
                notifyError(-1);
                return;
            }

            // Only the stream is detached. The holder stays in remoteStreams, so the user remains
            // known until onParticipantLeft.
            streamHolder.attachStream(null);
        }

        @Override
        public void onFailed(int code, String message) {
            LogUtil.e("BRTC-ClientObserver", "onFailed(): code:" + code + "msg: " + message);
            // Error codes 22 and 3328 are reported to the app as 3004, and every other code as -1.
            notifyError((code == 22 || code == 3328) ? 3004 : -1);
        }
    };

    /**
     * Registered on each subscribed remote stream and on the local stream built in
     * createLocalStream. The first check in most of its callbacks is inRoom.
     */
    public VloudStreamObserver streamObserver = new VloudStreamObserver() {
        @Override
        public void onStreamConnectionChange(final VloudStream vloudStream, VloudStreamImp.ConnectionState connectionState) {
            if (!inRoom) {
                return;
            }

            if (!RtcUserIdUtil.isValidUserId(vloudStream.getUserId())) {
                return;
            }

            LogUtil.i("BRTC-StreamObserver", vloudStream.getUserId() + " connection state changed to: " + connectionState);
            // For the local stream only, Connected and Failed each send one
            // "mediaChannelConnectSuccess" report, with result 1 for Connected and 0 for Failed.
            if (vloudStream.isLocal()) {
                if (connectionState == VloudStreamImp.ConnectionState.Connected || connectionState == VloudStreamImp.ConnectionState.Failed) {
                    BrtcEngine.this.reportEvent("mediaChannelConnectSuccess", null, System.currentTimeMillis(), System.currentTimeMillis(), connectionState == VloudStreamImp.ConnectionState.Connected ? 1 : 0);
                }
            }

            if (connectionState == VloudStreamImp.ConnectionState.Connected) {
                int uid = parseUserId(vloudStream.getUserId());
                RemoteStreamHolder streamHolder = getRemoteStream(uid);
                if (streamHolder == null) {
                    notifyError(-1);
                    return;
                }

                // enabled is set once, on the first Connected state. muteLocalAudio,
                // muteLocalVideo and muteRemoteAudioStream use it to decide whether to fire their
                // first-frame events.
                if (streamHolder.enabled) {
                    return;
                }

                streamHolder.enabled = true;
            }
        }

        @Override
        public void onStreamFailed(final VloudStream vloudStream, int code, String msg) {
            LogUtil.e("BRTC-StreamObserver", "!!!!! " + vloudStream.getUserId() + " failed, code: " + code + ", message: " + msg);
        }

        @Override
        public void onStreamAVStateChange(final VloudStream vloudStream, final boolean audio, final boolean video) {
            if (!inRoom) {
                return;
            }

            if (!RtcUserIdUtil.isValidUserId(vloudStream.getUserId())) {
                return;
            }

            final int uid = parseUserId(vloudStream.getUserId());
            // The user's own stream is skipped here, because local availability goes through
            // updateTrackState instead.
            if (uid == user.getUserId()) {
                return;
            }

            RemoteStreamHolder streamHolder = getRemoteStream(uid);
            if (streamHolder == null) {
                notifyError(-1);
                return;
            }

            LogUtil.i("BRTC-StreamObserver", vloudStream.getUserId() + " av state change. a:" + audio + ", v:" + video);
            eventHandler.onUserAudioAvailable(uid, audio);
            eventHandler.onUserVideoAvailable(uid, video);
        }

        // Each report adds one entry to localArray or remoteArray. The byte, loss and rtt totals
        // are overwritten, not summed, each time.
        @Override
        public void onStreamReport(final VloudStream vloudStream, final VloudStatsReport vloudStatsReport) {
            final int uid;

            if (!inRoom) {
                return;
            }

            if (!RtcUserIdUtil.isValidUserId(vloudStream.getUserId())) {
                return;
            }

            uid = parseUserId(vloudStream.getUserId());
            RemoteStreamHolder streamHolder = getRemoteStream(uid);
            if (streamHolder == null || vloudStatsReport == null) {
                return;
            }

            if (uid == user.getUserId()) {
                BRTCStatistics.BRTCLocalStatistics localStatistics = new BRTCStatistics.BRTCLocalStatistics();
                localStatistics.audioBitrate = (int)vloudStatsReport.bitrate.audioUpload;
                localStatistics.videoBitrate = (int)vloudStatsReport.bitrate.videoUpload;
                // The sample rate is a fixed 48000, not a value read from the report.
                localStatistics.audioSampleRate = 48 * 1000;
                localStatistics.frameRate = vloudStatsReport.framerate;
                localStatistics.height = vloudStatsReport.resolution.height;
                localStatistics.width = vloudStatsReport.resolution.width;
                localStatistics.streamType = streamHolder.streamType.getValue();
                synchronized (statsLock) {
                    statistics.sendBytes = vloudStatsReport.statsStatistics.getAudioBytesSent() + vloudStatsReport.statsStatistics.getVideoBytesSent();
                    if (vloudStatsReport.transport_new != null) {
                        // Only the first transport entry is read, and rtt keeps its old value when
                        // the report has no transport_new array.
                        statistics.rtt = (int)vloudStatsReport.transport_new[0].RTT;
                    }
                    // Upload loss is the audio value plus the video value, cast to int. For
                    // example, 1.5 plus 2.7 gives 4.
                    statistics.upLoss = (int) (vloudStatsReport.packetLoss.audioUpload + vloudStatsReport.packetLoss.videoUpload);
                    statistics.localArray.add(localStatistics);
                }
            } else {
                BRTCStatistics.BRTCRemoteStatistics remoteStatistics = new BRTCStatistics.BRTCRemoteStatistics();
                remoteStatistics.userId = vloudStream.getUserId();
                remoteStatistics.finalLoss = (int)vloudStatsReport.packetLoss.total;
                remoteStatistics.audioBitrate = (int)vloudStatsReport.bitrate.audioDownload;
                remoteStatistics.videoBitrate = (int)vloudStatsReport.bitrate.videoDownload;
                remoteStatistics.audioSampleRate = 48 * 1000;
                remoteStatistics.frameRate = vloudStatsReport.framerate;
                remoteStatistics.height = vloudStatsReport.resolution.height;
                remoteStatistics.width = vloudStatsReport.resolution.width;
                remoteStatistics.jitterBufferDelay = (int)vloudStatsReport.quality.audio.jitter;
                remoteStatistics.streamType = streamHolder.streamType.getValue();

                synchronized (statsLock) {
                    // Each remote report replaces receiveBytes and downLoss. The totals therefore
                    // show whichever remote stream reported most recently.
                    statistics.receiveBytes = vloudStatsReport.statsStatistics.getAudioBytesReceived() + vloudStatsReport.statsStatistics.getVideoBytesReceived();
                    statistics.downLoss = (int) (vloudStatsReport.packetLoss.audioDownload + vloudStatsReport.packetLoss.videoDownload);
                    statistics.remoteArray.add(remoteStatistics);
                }
            }
        }

        @Override
        public void onStreamStateChange(VloudStream vloudStream, VloudStreamImp.StreamState streamState) {
            LogUtil.i("BRTC-StreamObserver", vloudStream.getUserId() + " stream state changed to: " + streamState);
        }

        // The four track callbacks set one of the two Boolean slots and leave the other null, so
        // updateTrackState changes only that kind of track.
        @Override
        public void onVideoTrackAdded(VloudStream vloudStream) {
            updateTrackState(BrtcEngine.this, vloudStream, Boolean.TRUE, null);
        }

        @Override
        public void onVideoTrackRemoved(VloudStream vloudStream) {
            updateTrackState(BrtcEngine.this, vloudStream, Boolean.FALSE, null);
        }

        @Override
        public void onAudioTrackAdded(VloudStream vloudStream) {
            updateTrackState(BrtcEngine.this, vloudStream, null, Boolean.TRUE);
        }

        @Override
        public void onAudioTrackRemoved(VloudStream vloudStream) {
            updateTrackState(BrtcEngine.this, vloudStream, null, Boolean.FALSE);
        }
    };

    /**
     * Records the track change on the holder, then enables or disables the VloudStream according
     * to the mute state stored on the holder. It then tells the app either that the first local
     * frame was sent or whether the remote user's track is available.
     */
    public static void updateTrackState(BrtcEngine engine, final VloudStream vloudStream, Boolean videoTrack, Boolean audioTrack) {
        if (!engine.inRoom) {
            return;
        }

        if (!RtcUserIdUtil.isValidUserId(vloudStream.getUserId())) {
            return;
        }

        final int uid = engine.parseUserId(vloudStream.getUserId());
        RemoteStreamHolder streamHolder = engine.getRemoteStream(uid);
        if (streamHolder == null) {
            LogUtil.w("BRTC-StreamObserver", "Try to process video/audio track changed but stream object is null");
            engine.notifyError(-1);
            return;
        }

        // Runs before the mute flags are read, so the holder's BRTCStream reflects the new track
        // before the events below fire.
        engine.updateStreamState(streamHolder, videoTrack, audioTrack, null, null);

        VloudStreamConfig config = vloudStream.getConfig();
        boolean isLocal = (uid == engine.user.getUserId());
        // The mute state comes from the holder's BRTCStream, which setStreamVideo and
        // setStreamAudio update even when no stream is attached. A mute requested earlier is
        // therefore applied when the track arrives.
        boolean videoMuted = streamHolder.stream.isMuteVideo();
        boolean audioMuted = streamHolder.stream.isMuteAudio();

        if (videoTrack != null) {
            LogUtil.i("BRTC-StreamObserver", (isLocal ? "local" : uid) + " video track changed to " + videoTrack + ", mute:" + videoMuted);
            vloudStream.enableVideo(!videoMuted);
            // The track counts as present only when it exists and the stream config enables video.
            // The local user with video gets onSendFirstLocalVideoFrame, and every other case gets
            // onUserVideoAvailable. For example, a local video track that is removed reports
            // onUserVideoAvailable(localUid, false).
            boolean hasVideo = videoTrack && config.getVideoEnable();
            if (isLocal && hasVideo) {
                engine.eventHandler.onSendFirstLocalVideoFrame(uid);
            } else {
                engine.eventHandler.onUserVideoAvailable(uid, hasVideo);
            }
        }

        if (audioTrack != null) {
            LogUtil.i("BRTC-StreamObserver", (isLocal ? "local" : uid) + " audio track changed to " + audioTrack + ", mute:" + audioMuted);
            vloudStream.enableAudio(!audioMuted);
            boolean hasAudio = audioTrack && config.getAudioEnable();
            if (isLocal && hasAudio) {
                engine.eventHandler.onSendFirstLocalAudioFrame(uid);
            } else {
                engine.eventHandler.onUserAudioAvailable(uid, hasAudio);
            }
        }
    }

    /**
     * Each null argument leaves its field unchanged, so callers pass only the flags they mean to
     * change.
     */
    public final void updateStreamState(RemoteStreamHolder stateHolder, Boolean haveVideo, Boolean haveAudio, Boolean muteVideo, Boolean muteAudio) {
        if (stateHolder == null) {
            LogUtil.w("BRTC", "Try to update stream state but stream object is null");
            return;
        }

        BRTCStream stream = stateHolder.stream;
        if (haveVideo != null) {
            stream.setHasVideo(haveVideo);
        }

        if (haveAudio != null) {
            stream.setHasAudio(haveAudio);
        }

        if (muteVideo != null) {
            stream.setMuteVideo(muteVideo);
        }

        if (muteAudio != null) {
            stream.setMuteAudio(muteAudio);
        }
    }

    /**
     * A stream counts as live while audio or video is unmuted, and publishing changes only when
     * that live state flips. With both muted, unmuting audio creates and publishes the stream.
     * Unmuting video after that changes nothing, and muting both unpublishes and releases the
     * stream.
     */
    public static void muteLocalStreamAV(BrtcEngine engine, final BRTCStream stream, final boolean isAudio, boolean mute) {
        if (isAudio) {
            stream.setMuteAudio(mute);
        } else {
            stream.setMuteVideo(mute);
        }

        boolean living = stream.isLiving();
        stream.setLiving(!stream.isMuteAudio() || !stream.isMuteVideo());
        LogUtil.i("BRTC", "muteLocalBRtcStreamAV, set " + (isAudio ? "audio" : "video") + " mute state to " + mute);
        if (living != stream.isLiving()) {
            LogUtil.i("BRTC", "Stream living state change from " + living + " to " + stream.isLiving());
            try {
                if (engine.localStream == null) {
                    Log.e("BRTC", "Failed to set local stream mute state because base stream object is null.");
                    return;
                }

                if (living) {
                    LogUtil.i("BRTC", "Unpublish stream");
                    // Tears down in order: stop the reports, unpublish, remove from the client,
                    // then release. enabled is cleared so that first-frame events wait for the
                    // next Connected state.
                    engine.localStream.vloudStream.stopReportStatus();
                    engine.localStream.vloudStream.unPublish();
                    engine.client.removeStream(engine.localStream.vloudStream);
                    engine.releaseLocalStream();
                    engine.localStream.enabled = false;
                } else {
                    LogUtil.i("BRTC", "Publish stream");
                    // createLocalStream returns false when no capturer could be made, and then
                    // nothing is added or published.
                    if (engine.createLocalStream(engine.createCameraCapturer())) {
                        engine.client.addStream(engine.localStream.vloudStream);
                        engine.localStream.vloudStream.publish();
                        engine.localStream.vloudStream.startReportStatus();
                    } else {
                        LogUtil.e("BRTC", "Failed to create local video stream");
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * cameraFacing changes only on success, so the next createCameraCapturer opens the camera that
     * is actually in use. A failure only logs the error.
     */
    public CameraVideoCapturer.CameraSwitchHandler cameraSwitchHandler = new CameraVideoCapturer.CameraSwitchHandler() {
        @Override
        public void onCameraSwitchDone(boolean isFront) {
            cameraFacing = isFront ? Constant.CameraFacing.FRONT : Constant.CameraFacing.BACK;
        }

        @Override
        public void onCameraSwitchError(String error) {
            LogUtil.e("BRTC", "Camera switch error: " + error);
        }
    };

    public final void notifyError(int errorCode) {
        if (eventHandler != null) {
            eventHandler.onError(errorCode);
        }
    }

    /**
     * Same behaviour as notifyError, for static callers that hold only an engine reference.
     * Nothing is sent while no handler is set.
     */
    public static void dispatchError(BrtcEngine engine, int errorCode) {
        MainThreadEventProxy handler = engine.eventHandler;
        if (handler != null) {
            handler.onError(errorCode);
        }
    }

    /**
     * Sends the event over the client's data channel together with the current roomId and callId,
     * so client must already exist.
     */
    public final void reportEvent(String action, JsonObject data, long startTime, long endTime, int result) {
        client.dataChannelSendMessage(buildReport(action, data, roomId, callId, startTime, endTime, result));
    }

    /**
     * Any release failure is swallowed and the holder is detached either way. The holder itself is
     * kept, so createLocalStream can attach a new stream to it later.
     */
    public final void releaseLocalStream() {
        if (localStream == null) {
            Log.e("BRTC", "Failed to release local stream because base stream object is null.");
            return;
        }

        if (localStream.vloudStream != null) {
            try {
                localStream.vloudStream.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            localStream.attachStream(null);
        }
    }

    /**
     * state is the mute flag: the holder records it, and the attached stream gets
     * enableAudio(!state). With no stream attached, the recorded value is applied later by
     * updateTrackState.
     */
    public static void setStreamAudio(BrtcEngine engine, final RemoteStreamHolder stateHolder, boolean state) {
        engine.updateStreamState(stateHolder, null, null, null, state);
        VloudStream vloudStream = stateHolder.vloudStream;
        if (vloudStream != null) {
            try {
                vloudStream.enableAudio(!state);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like setStreamAudio for video. The holder records the mute, and an attached stream is
     * enabled only when state is false.
     */
    public static void setStreamVideo(BrtcEngine engine, final RemoteStreamHolder stateHolder, boolean state) {
        engine.updateStreamState(stateHolder, null, null, state, null);
        VloudStream vloudStream = stateHolder.vloudStream;
        if (vloudStream != null) {
            try {
                vloudStream.enableVideo(!state);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The canvas must be a CanvasWrapper, because the cast fails otherwise. The render view is
     * attached on its own main handler only when the wrapper's view is a FrameLayout, but it
     * becomes the delegate canvas in every case.
     */
    public static void attachCanvas(BrtcEngine engine, BRTCCanvas brtcCanvas) {
        if (null == brtcCanvas) {
            return;
        }

        CanvasWrapper canvasWrapper = (CanvasWrapper) brtcCanvas;
        Context canvasContext = canvasWrapper.context;
        VloudCanvas renderView = new VloudCanvas(canvasContext);

        View view = canvasWrapper.getView();
        if (view instanceof  FrameLayout) {
            renderView.container = (FrameLayout)view;
            renderView.mainHandler.post(new RenderAttachTask(renderView));
        }
        canvasWrapper.setDelegateCanvas(renderView);
    }

    // Subscribes a remote stream and applies the preferred video stream type
    private void subscribeRemoteStream(RemoteStreamHolder streamHolder) {
        VloudStream vloudStream = streamHolder.vloudStream;
        if (vloudStream == null) {
            return;
        }

        try {
            // The observer is registered before subscribe, so this stream's state callbacks reach
            // streamObserver from the start. A failure in any of the three calls skips those that
            // follow.
            vloudStream.registerObserver(streamObserver);
            vloudStream.subscribe();
            vloudStream.startReportStatus();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Applies the engine-wide default from setPriorRemoteVideoStreamType. Any value other than
        // Big, including a null default, selects SUB.
        if (vloudStream.getConfig() != null) {
            if (streamType == Constant.BRTCVideoStreamType.BRTCVideoStreamTypeBig) {
                vloudStream.getConfig().setVideoStreamType(VloudStreamConfig.VideoStreamType.BIG);
            } else {
                vloudStream.getConfig().setVideoStreamType(VloudStreamConfig.VideoStreamType.SUB);
            }
        }
    }

    /**
     * Returns the current volume of the active stream as a truncated percentage of its maximum,
     * for example 7 of 15 gives 46. A maximum of 0 returns 0.
     */
    @Override
    public int getAudioPlayoutVolume() {
    	int percent = 0;
        AudioRouter audioRouter = this.audioRouter;
        if (this.speakerphone) {
            int maxVolume = audioRouter.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (maxVolume != 0) {
                percent = (int) (audioRouter.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * (100.0f / maxVolume));
            }
        } else {
            int maxVolume = audioRouter.audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            if (maxVolume != 0) {
                percent = (int) (audioRouter.audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) * (100.0f / maxVolume));
            }
        }
        return percent;
    }

    @Override
    public boolean enableTorch(boolean isTorch) {
        if (cameraCapturer == null) {
            return false;
        }
        return cameraCapturer.enableTorch(isTorch);
    }

    @Override
    public void resumeScreenCapture() {
        BRTCScreenCapture capture = screenCapture;
        if (capture.capturing && null != capture) {
            ScreenCapturerAndroid capturer = capture.screenCapturer;
            if (null != capturer) {
                capturer.enableScreenStream(true);
            }
            eventHandler.onScreenCaptureResumed();
        }
    }

    /**
     * Sets the global flag and mutes or unmutes each holder, then reports "unsubscribe" or
     * "subscribe" for each stream. Video is reported off when that user has no remoteVideoMuted
     * entry.
     */
    @Override
    public void muteAllRemoteAudioStreams(final boolean mute) {
        LogUtil.d("BRTC", "muteAllRemoteAudioStreams: " + mute);
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                allRemoteAudioMuted = mute;
                for (Map.Entry<Integer, RemoteStreamHolder> entry : remoteStreams.entrySet()) {
                    setStreamAudio(BrtcEngine.this, entry.getValue(), mute);
                    String streamId = entry.getValue().stream.getUserId();
                    int streamUid = Integer.parseInt(streamId);
                    boolean videoSub = remoteVideoMuted.containsKey(streamUid) ? remoteVideoMuted.get(streamUid).booleanValue() : true;
                    JsonObject audoVideoParams  = buildAudioVideoParams(true, !videoSub, streamId);
                    JsonObject streamIdParams   = buildStreamIdOnlyParams(streamId);
                    reportEvent(mute ? "unsubscribe" : "subscribe", mute ? streamIdParams : audoVideoParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                    // Only uids without an entry are filled in, so an explicit per-user value set
                    // earlier survives a global toggle.
                    if (!remoteAudioMuted.containsKey(streamUid)) {
                        remoteAudioMuted.put(streamUid, mute);
                    }
                }
            }
        });
    }

    /**
     * Every call builds a new proxy around mainHandler. Screen-capture callbacks are redirected to
     * the same proxy so that both paths reach one handler.
     */
    @Override
    public void setEventHandler(IBRTCEventHandler handler) {
        eventHandler = new MainThreadEventProxy(mainHandler, handler);
        if(null != screenCapture) {
            screenCapture.listener = eventHandler;
        }
    }

    @Override
    public void setLogLevel(Constant.BRTCLogLevel logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public void pauseScreenCapture() {
        BRTCScreenCapture capture = screenCapture;
        if (capture.capturing && null != capture) {
            ScreenCapturerAndroid capturer = capture.screenCapturer;
            if (null != capturer) {
                capturer.enableScreenStream(false);
            }
            eventHandler.onScreenCapturePaused();
        }
    }

    @Override
    public void stopRemoteView(final int uid) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                RemoteStreamHolder streamHolder = getRemoteStream(uid);
                if (streamHolder == null) {
                    return;
                }
                streamHolder.setRender(null, null);
            }
        });
    }

    @Override
    public void enterRoom(final BRTCConfig brtcConfig) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // brtcConfig must be an EngineParams; any other type throws ClassCastException on
                // the work thread.
                final EngineParams engineParams = (EngineParams) brtcConfig;

                remoteStreams.clear();
                user      = engineParams.user;
                roomId    = engineParams.roomId;
                joinToken = engineParams.joinToken;
                context   = engineParams.context;
                if (user == null) {
                    if (eventHandler != null) {
                        eventHandler.onError(3005);
                    }
                    return;
                }

                if (joinToken == null) {
                    if (eventHandler != null) {
                        eventHandler.onError(3002);
                    }
                    return;
                }

                JoinConfig.Builder joinBuilder = new JoinConfig.Builder().setRoomId(engineParams.roomId)
                                                .setUserId(String.valueOf(engineParams.user.getUserId())).setPlatform("Android")
                                                .setVersion("1");
                JsonObject customInfo = new JsonObject();
                customInfo.addProperty("platform", "Android");
                customInfo.addProperty("device", Build.MANUFACTURER + Build.MODEL);
                customInfo.addProperty("network", getNetworkType());
                customInfo.addProperty("role", "anchor");
                // The uplink loss, frame-rate and render-interval thresholds come from
                // engineParams, while both downlink loss thresholds are fixed at 0.
                JoinConfig joinConfig = joinBuilder.setCustomInfo(new Gson().toJson(customInfo)).setVideoLoss(engineParams.videoLossRateThreshold)
                                                .setAudioLoss(engineParams.audioLossRateThreshold).setDownVideoLoss(0).setDownAudioLoss(0)
                                                .setVideoFrameRate(engineParams.sendFrameRateThreshold).setVideoInterval(engineParams.videoFrameRenderIntervalThreshold)
                                                .setAudioInterval(engineParams.audioFrameRenderIntervalThreshold).setProxiesInfo(engineParams.services).create();

                client.joinRoom(joinConfig, engineParams.joinToken);
                inRoom = true;

                // Creates the local holder with no VloudStream. The stream is built only when
                // muteLocalAudio or muteLocalVideo first makes it live.
                localStream = new RemoteStreamHolder(String.valueOf(user.getUserId()));
                volumeStates.put(user.getUserId(), new VolumeState());
                // Starts the self-rescheduling statistics loop. reportStatistics removes any
                // pending run first, so a second enterRoom does not run two loops.
                reportStatistics(BrtcEngine.this);
            }
        });
    }

    @Override
    public void takeSnapshot(final int userId, final IBRTCEventHandler.BRTCSnapShotListener listener) {
        VloudStream vloudStream = null;
        if (userId == user.getUserId() && localStream != null) {
            vloudStream = localStream.vloudStream;
        } else {
            if (remoteStreams.get(userId) != null) {
                vloudStream = remoteStreams.get(userId).vloudStream;
            }
        }

        if (null == vloudStream) {
            return;
        }

        final VloudStream snapshotStream = vloudStream;
        snapshotStream.addRender(new VideoSink() {
            @Override
            public void onFrame(VideoFrame videoFrame) {
                byte[] byteArray = Utils.videoFrameToJpegByteArray(videoFrame, 100);
                Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                listener.onSnapShotVideo(userId, bitmap);
                snapshotStream.removeRender(this);
            }
        });
    }

    @Override
    public void setRemoteVideoStreamType(final int userId, final Constant.BRTCVideoStreamType streamType) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                RemoteStreamHolder stateHolder = getRemoteStream(userId);
                if (stateHolder == null) {
                    return;
                }

                try {
                    VloudStream vloudStream = stateHolder.vloudStream;
                    if (vloudStream == null) {
                        return;
                    }

                    if ((vloudStream.getConfig().getVideoStreamCount()) <= 1) {
                        return;
                    }

                    stateHolder.streamType = streamType;
                    int index = streamType != Constant.BRTCVideoStreamType.BRTCVideoStreamTypeBig ? 0 : 1;
                    vloudStream.toggleVideoStream(index);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setVideoMirrorMode(Constant.BRTCVideoMirrorMode videoMirrorMode) {
        if (localStream == null) {
            return;
        }

        VloudStream vloudStream = localStream.vloudStream;
        if (vloudStream == null) {
            return;
        }

        VideoSource.EncMirrorMode videoSourceMode = VideoSource.EncMirrorMode.NO_MIRROR;
        if (videoMirrorMode == Constant.BRTCVideoMirrorMode.BRTCVideoMirrorHorizontal) {
            videoSourceMode = VideoSource.EncMirrorMode.HORIZON_MIRROR;
        } else if (videoMirrorMode == Constant.BRTCVideoMirrorMode.BRTCVideoMirrorVertical) {
            videoSourceMode = VideoSource.EncMirrorMode.VERTICAL_MIRROR;
        } else if (videoMirrorMode == Constant.BRTCVideoMirrorMode.BRTCVideoMirrorHorizontalVertical) {
            videoSourceMode = VideoSource.EncMirrorMode.HORIZON_VERTICAL_MIRROR;
        }

        vloudStream.setVideoEncoderMirror(videoSourceMode);
    }

    @Override
    public void release() {
        if (workThread != null) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (client != null) {
                        VloudClient.destroy(client);
                        client = null;
                    }
                    VloudClient.uninitGlobals();
                    remoteStreams.clear();
                    remoteStreams = null;
                    eventHandler = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        statsTimer.cancel();
                        statsTimer.purge();
                        statsTimer = null;
                    }
                }
            });
            workHandler.removeCallbacks(statsRunnable);
        }
        super.release();
    }

    @Override
    public void setAudioCaptureVolume(final int volume) {
        if (localStream == null) {
            return;
        }

        VloudStream vloudStream = localStream.vloudStream;
        if (vloudStream != null) {
            vloudStream.setRecordVolume(volume);
        }
    }

    @Override
    public int getAudioCaptureVolume() {
        if (localStream == null) {
            return 0;
        }

        VloudStream vloudStream = localStream.vloudStream;
        if (vloudStream != null) {
            return vloudStream.getRecordVolume();
        }
        return 0;
    }

    @Override
    public void setAudioEncoderConfig(final BRTCSendAudioConfig config) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                audioConfig = config;
                if (audioConfig != null) {
                    LogUtil.i("BRTC", "Set audio encoder config: " + audioConfig.toString());
                }
            }
        });
    }

    @Override
    public void startScreenCapture(final BRTCSendVideoConfig videoSendConfig, BRTCScreenShareConfig screenShareConfig) {
        BRTCScreenCapture.ScreenCaptureStatus noError = BRTCScreenCapture.ScreenCaptureStatus.NO_ERROR;
        BRTCScreenCapture.ScreenCaptureStatus osUnsupported = BRTCScreenCapture.ScreenCaptureStatus.OS_VERSION_UNSUPPORT;
        int sdkInt = Build.VERSION.SDK_INT;
        BRTCScreenCapture capture = screenCapture;
        if (null == capture) {
            return;
        }

        if (videoSendConfig != null) {
            screenVideoConfig = videoSendConfig;
        }

        View floatingView = screenShareConfig.floatingView;
        if (null != floatingView) {
            // From API 23, a missing overlay permission shows a toast and skips the floating view.
            // The capture itself still goes ahead.
            if (sdkInt >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(floatingView.getContext())) {
                Toast.makeText(capture.context.getApplicationContext(),
                        "can't show floating window for no drawing overlay permission", Toast.LENGTH_SHORT).show();
            } else {
                capture.view = floatingView;
                WindowManager windowManager = (WindowManager) floatingView.getContext().getSystemService(Context.WINDOW_SERVICE);
                // Overlay window type depends on the OS version
                int windowType = WindowManager.LayoutParams.TYPE_TOAST;
                // API 26 and later use TYPE_APPLICATION_OVERLAY, API 25 uses TYPE_PHONE, and API
                // 24 or lower keeps TYPE_TOAST.
                if (sdkInt >= Build.VERSION_CODES.O) {
                    windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else if (sdkInt > Build.VERSION_CODES.N) {
                    windowType = WindowManager.LayoutParams.TYPE_PHONE;
                }
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(windowType);
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                // The window takes no focus but still receives touches outside its bounds, so the
                // app underneath stays usable.
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.format = PixelFormat.TRANSLUCENT;
                windowManager.addView(floatingView, params);
            }
        }

        BRTCScreenCapture.ScreenCaptureStatus screenCaptureStatus;
        // The checks run in order. A nonzero state wins, then the OS level, then activeActivity.
        // Only the success path sets state to 1 and queues message 3. removeMessages first keeps at
        // most one such message pending.
        if (screenCapture.state.get() != 0) {
            screenCaptureStatus = BRTCScreenCapture.ScreenCaptureStatus.INVALID_STATE;
        } else if (sdkInt < 21) {
            screenCaptureStatus = osUnsupported;
        } else if (BRTCScreenCapture.activeActivity != null) {
            LogUtil.e("BRTCScreenCapture", "start failed you may best confim the user permission");
            screenCaptureStatus = BRTCScreenCapture.ScreenCaptureStatus.ALREADY_START;
        } else {
            screenCapture.state.set(1);
            screenCapture.handler.removeMessages(3);
            screenCapture.handler.sendEmptyMessage(3);
            screenCaptureStatus = noError;
        }

        // Only the OS-version case reaches the app. INVALID_STATE and ALREADY_START end without a
        // callback.
        if (noError != screenCaptureStatus && osUnsupported == screenCaptureStatus) {
            // screen capture is not supported on this OS version
            notifyError(6001);
        }
    }

    @Override
    public void stopScreenCapture() {
        BRTCScreenCapture capture = screenCapture;
        if(null == capture) {
            return;
        }

        View floatingView = capture.view;
        if (floatingView != null) {
            ((WindowManager) floatingView.getContext().getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(capture.view);
            capture.view = null;
        }

        // Message 4 is sent only when state is nonzero. The floating view is removed and
        // onScreenCaptureStopped is fired either way.
        if (screenCapture.state.get() != 0) {
            // Cleared before message 4 is sent: the screen thread reads them to rebuild the camera stream.
            screenCapture.state.set(0);
            screenCapture.capturing = false;
            screenCapture.handler.removeMessages(4);
            screenCapture.handler.sendEmptyMessage(4);
        }
        eventHandler.onScreenCaptureStopped(0);
    }

    @Override
    public void setVideoEncoderConfig(final BRTCSendVideoConfig cameraConfig) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                cameraVideoConfig = cameraConfig;
                screenVideoConfig = cameraConfig;
                reportEvent("setVideoProfile", buildSizeParams(cameraVideoConfig.resolution.width, cameraVideoConfig.resolution.height), System.currentTimeMillis(), System.currentTimeMillis(), 1);
            }
        });
    }

    @Override
    public void muteRemoteVideoStream(final int uid, final boolean mute) {
        LogUtil.d("BRTC", "muteRemoteVideoStream: uid-" + uid + ", mute-" + mute);
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                RemoteStreamHolder stateHolder = getRemoteStream(uid);
                if (stateHolder == null) {
                    LogUtil.w("BRTC", "Not found stream info by id(" + uid + "), cannot set video mute state");
                    return;
                }

                boolean effectiveMute = allRemoteVideoMuted ? true : mute;
                setStreamVideo(BrtcEngine.this, stateHolder, effectiveMute);
                // A user with no recorded audio state is reported with audio off.
                boolean audioMuteState = true;
                if (remoteAudioMuted.containsKey(uid)) {
                    audioMuteState = remoteAudioMuted.get(uid).booleanValue();
                }

                remoteVideoMuted.put(uid, mute);
                if (lastVideoSubscribe.containsKey(uid) && remoteVideoMuted.containsKey(uid) && lastVideoSubscribe.get(uid) == remoteVideoMuted.get(uid)) {
                    return;
                }

                JsonObject audoVideoParams = buildAudioVideoParams(!audioMuteState, !mute, String.valueOf(uid));
                JsonObject streamIdParams = buildStreamIdOnlyParams(String.valueOf(uid));
                reportEvent(effectiveMute ? "unsubscribe" : "subscribe", effectiveMute ? streamIdParams : audoVideoParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                lastVideoSubscribe.put(uid, mute);
            }
        });
    }

    @Override
    public void muteRemoteAudioStream(final int uid, final boolean mute) {
        LogUtil.i("BRTC", "muteRemoteAudioStream: uid-" + uid + ", mute:" + mute);
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                RemoteStreamHolder stateHolder = getRemoteStream(uid);
                if (stateHolder == null) {
                    return;
                }

                boolean effectiveMute = allRemoteAudioMuted ? true : mute;
                setStreamAudio(BrtcEngine.this, stateHolder, effectiveMute);
                if (stateHolder.enabled) {
                    eventHandler.onFirstRemoteAudioFrame(parseUserId(stateHolder.stream.getUserId()));
                }

                boolean videoMuteState = true;
                if (remoteVideoMuted.containsKey(uid)) {
                    videoMuteState = remoteVideoMuted.get(uid).booleanValue();
                }

                remoteAudioMuted.put(uid, mute);
                if (lastAudioSubscribe.containsKey(uid) && remoteAudioMuted.containsKey(uid) && lastAudioSubscribe.get(uid) == remoteAudioMuted.get(uid)) {
                    return;
                }

                JsonObject audoVideoParams = buildAudioVideoParams(!mute, !videoMuteState, String.valueOf(uid));
                JsonObject streamIdParams = buildStreamIdOnlyParams(String.valueOf(uid));
                reportEvent(effectiveMute ? "unsubscribe" : "subscribe", effectiveMute ? streamIdParams : audoVideoParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                lastAudioSubscribe.put(uid, mute);
            }
        });
    }

    @Override
    public void muteAllRemoteVideoStreams(final boolean mute) {
        LogUtil.d("BRTC", "muteAllRemoteVideoStreams: " + mute);
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                allRemoteVideoMuted = mute;
                for (Map.Entry<Integer, RemoteStreamHolder> entry : remoteStreams.entrySet()) {
                    setStreamVideo(BrtcEngine.this, entry.getValue(), mute);
                    String streamId = entry.getValue().stream.getUserId();
                    JsonObject audoVideoParams  = buildAudioVideoParams(false, true, streamId);
                    JsonObject streamIdParams   = buildStreamIdOnlyParams(streamId);
                    reportEvent(mute ? "unsubscribe" : "subscribe", mute ? streamIdParams : audoVideoParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                }
            }
        });
    }

    @Override
    public void enableLocalAudio(final boolean enable) {
        LogUtil.d("BRTC", "enableLocalAudio: " + enable);
        final String     streamId         = String.valueOf(user.getUserId());
        String eventName = enable ? "audioEnable" : "audioDisable";
        JsonObject params;
        if (enable) {
            params = new JsonObject();
            params.addProperty("stream", streamId);
        } else {
            params = new JsonObject();
            params.addProperty("stream", streamId);
        }
        reportEvent(eventName, params, System.currentTimeMillis(), System.currentTimeMillis(), 1);
    }

    @Override
    public void muteLocalAudio(final boolean mute) {
        LogUtil.d("BRTC", "muteLocalAudioStream: " + mute);
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Unmuting is refused with 5002 when hasFlag(1) is set and hasFlag(2) is not. That
                // is the same case in which createLocalStream builds the stream without audio.
                if (!mute && (hasFlag(1) ? !hasFlag(2) : false)) {
                    notifyError(5002);
                    return;
                }

                if (localStream == null) {
                    return;
                }

                // May build and publish, or release, the local stream before enableAudio runs.
                // enableAudio then applies to the new stream, or is skipped when none remains.
                muteLocalStreamAV(BrtcEngine.this, localStream.stream, true, mute);
                VloudStream vloudStream = localStream.vloudStream;
                if (vloudStream != null) {
                    try {
                        vloudStream.enableAudio(!mute);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }

                if (localStream.enabled) {
                    eventHandler.onSendFirstLocalAudioFrame(user.getUserId());
                }

                if (audioConfig == null) {
                    audioConfig = new BRTCSendAudioConfig();
                }

                boolean videoMuteState = localVideoMuted;
                int videoWidth;
                int videoHeight;
                int fps;
                int videoBandwidth;
                String videoCodec;
                // When video is unmuted, cameraVideoConfig must be set. Otherwise the report uses
                // the defaults of a new BRTCSendVideoConfig.
                if (!videoMuteState) {
                    videoWidth = cameraVideoConfig.resolution.width;
                    videoHeight = cameraVideoConfig.resolution.height;
                    fps = cameraVideoConfig.frameRate;
                    videoBandwidth = cameraVideoConfig.bitrate;
                    videoCodec = cameraVideoConfig.codec.name();
                } else {
                    BRTCSendVideoConfig videoConfig3 = new BRTCSendVideoConfig();
                    videoWidth = videoConfig3.resolution.width;
                    videoHeight = videoConfig3.resolution.height;
                    fps = videoConfig3.frameRate;
                    videoBandwidth = videoConfig3.bitrate;
                    videoCodec = videoConfig3.codec.name();
                }
                JsonObject audioVideoParams = buildStreamParams(
                        String.valueOf(user.getUserId()),
                        !mute, !localVideoMuted,
                        !mute, !localVideoMuted,
                        videoWidth, videoHeight, fps, videoBandwidth, videoCodec,
                        audioConfig.bitrate, audioConfig.codec.name());
                JsonObject streamIdParams = buildStreamIdParams(String.valueOf(user.getUserId()));
                // published follows the reports, not the media. An unmute while unpublished
                // reports "publish", and a mute while published reports "unpublish", whichever
                // track changed.
                if (!published && !mute) {
                    reportEvent("publish", audioVideoParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                    published = true;
                }

                if (published && mute) {
                    reportEvent("unpublish", streamIdParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                    published = false;
                }
                localAudioMuted = mute;
            }
        });
    }

    @Override
    public void muteLocalVideo(final boolean mute) {
        LogUtil.d("BRTC", "muteLocalVideoStream: " + mute);
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Unmuting is refused with 5001 when hasFlag(1) is set and hasFlag(4) is not,
                // which matches createLocalStream's setHasVideo rule.
                if (!mute && (hasFlag(1) ? !hasFlag(4) : false)) {
                    notifyError(5001);
                    return;
                }

                if (localStream == null) {
                    return;
                }

                muteLocalStreamAV(BrtcEngine.this, localStream.stream, false, mute);
                VloudStream vloudStream = localStream.vloudStream;
                if (vloudStream != null) {
                    try {
                        vloudStream.enableVideo(!mute);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }

                if (localStream.enabled) {
                    eventHandler.onSendFirstLocalVideoFrame(user.getUserId());
                }

                if (audioConfig == null) {
                    audioConfig = new BRTCSendAudioConfig();
                }

                JsonObject streamParams;
                if (!mute) {
                    // Unlike muteLocalAudio, a missing cameraVideoConfig is allowed here: its
                    // fields are reported as 0 and the codec as an empty string.
                    int videoWidth = cameraVideoConfig != null ? cameraVideoConfig.resolution.width : 0;
                    int videoHeight = cameraVideoConfig != null ? cameraVideoConfig.resolution.height : 0;
                    int fps = cameraVideoConfig != null ? cameraVideoConfig.frameRate : 0;
                    int videoBandwidth = cameraVideoConfig != null ? cameraVideoConfig.bitrate : 0;
                    String videoCodec = cameraVideoConfig != null ? cameraVideoConfig.codec.name() : "";
                    streamParams = buildStreamParams(
                            String.valueOf(user.getUserId()),
                            !localAudioMuted, !mute,
                            !localAudioMuted, !mute,
                            videoWidth, videoHeight, fps, videoBandwidth, videoCodec,
                            audioConfig.bitrate, audioConfig.codec.name());
                } else {
                    // When muting, only the stream id is sent, and the "unpublish" event below
                    // carries it.
                    streamParams = buildStreamIdParams(String.valueOf(user.getUserId()));
                }

                if (!published && !mute) {
                    reportEvent("publish", streamParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                    published = true;
                }

                if (published && mute) {
                    reportEvent("unpublish", streamParams, System.currentTimeMillis(), System.currentTimeMillis(), 1);
                    published = false;
                }
                localVideoMuted = mute;
            }
        });
    }

    @Override
    public void setPriorRemoteVideoStreamType(final int type) {
        streamType = type == 1 ? Constant.BRTCVideoStreamType.BRTCVideoStreamTypeSub : Constant.BRTCVideoStreamType.BRTCVideoStreamTypeBig;
    }

    @Override
    public void setAudioPlayoutVolume(final int volume) {
        AudioRouter audioRouter = this.audioRouter;
        int stream = volume;
        // The requested volume is clamped to 0–100 and applied as that percent of its maximum to
        // the stream getAudioPlayoutVolume reads: music on speakerphone, voice call otherwise.
        if (stream > 100) {
            stream = 100;
        } else if (stream < 0) {
            stream = 0;
        }
        int streamType = speakerphone ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
        audioRouter.audioManager.setStreamVolume(streamType, stream * audioRouter.audioManager.getStreamMaxVolume(streamType) / 100, 4);
    }

    @Override
    public void setAudioRoute(Constant.BRTCAudioRouteMode audioRouteMode) {
        LogUtil.d("BRTC", "setAudioRoute: " + audioRouteMode.name());
        switch (audioRouteMode.ordinal()) {
            case 0:
                speakerphone = true;
                break;
            case 1:
                speakerphone = false;
                break;
        }
        audioRouter.setSpeakerphone(speakerphone);
    }


    @Override
    public void startLocalPreview(BRTCCanvas brtcCanvas) {
        if (!(brtcCanvas instanceof CanvasWrapper)) {
            notifyError(-1);
            return;
        }
        this.localCanvas = brtcCanvas;
        mainHandler.post(new LocalCaptureTask(this, localCanvas));
    }

    @Override
    public void enableEncSmallVideoStream(final boolean enable, final BRTCSendVideoConfig smallVideoConfig) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (enable) {
                    extraVideoConfig = smallVideoConfig;
                } else {
                    extraVideoConfig = null;
                }
            }
        });
    }

    @Override
    public void setRemoteView(final int uid, BRTCCanvas canvas, final Constant.BRTCVideoStreamType streamType) {
        workHandler.post(new StreamTypeSwitchTask(this, uid, streamType, canvas));
    }

    @Override
    public void setNetworkQosParam(Constant.BRTCNetworkQosParam networkQosParam) {
        qosPreference = networkQosParam.preference;
    }

    @Override
    public void switchCamera() {
        if (cameraCapturer != null) {
            cameraCapturer.switchCamera(cameraSwitchHandler);
        }
    }

    @Override
    public void setLocalRenderMode(final Constant.BRTCVideoRenderMode mode) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (localStream != null) {
                    localStream.renderModeSet = true;
                    localStream.renderMode = mode;
                }
            }
        });
    }

    /**
     * Stream tags are not sent with Vloud streams.
     */
    @Override
    public void setLocalStreamTag(String tag) {
    }

    @Override
    public boolean sendSeiMessage(byte[] data, int repeatCount) {
        return false;
    }

    @Override
    public void setExtraParams(String params) {
        // Expected format, e.g.:
        // {"brtc.audio.params": {"aec": true, "ns": true, "highpass_filter": true}}
        // {"brtc.field.trials": {}}
        if (params == null || params.isEmpty()) {
            return;
        }

        try {
            JSONObject object = new JSONObject(params);
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONObject paramsObject = object.getJSONObject(key);
                LogUtil.d("BRTC", "extParams, (" + key + ")=(" + paramsObject.toString() + ")");
                if (key.compareToIgnoreCase("brtc.audio.params") == 0) {
                    if (audioConfig == null) {
                        audioConfig = new BRTCSendAudioConfig();
                    }
                    if (paramsObject.has("aec")) {
                        audioConfig.enableAec = paramsObject.getBoolean("aec");
                    }
                    if (paramsObject.has("ns")) {
                        audioConfig.enableNs = paramsObject.getBoolean("ns");
                    }
                    if (paramsObject.has("highpass_filter")) {
                        audioConfig.enableHighpassFilter = paramsObject.getBoolean("highpass_filter");
                    }
                    LogUtil.i("BRTC", "Set extra audio params, current config: " + audioConfig.toString());
                }

                if (key.compareToIgnoreCase("brtc.field.trials") == 0) {
                    // Each trial is passed as key and value joined with nothing between them. For
                    // example, {"X/":"Enabled/"} is passed as "X/Enabled/".
                    Iterator<String> paramIterator = paramsObject.keys();
                    while (paramIterator.hasNext()) {
                        String paramKey = paramIterator.next();
                        if (paramsObject.has(paramKey)) {
                            String value = paramsObject.getString(paramKey);
                            LogUtil.i("BRTC", "Add field trial: " + paramKey + ", value:" + value);
                            VloudClient.addFieldTrails(paramKey + value);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isCameraTorchSupported() {
        if (cameraCapturer == null) {
            return false;
        }
        return cameraCapturer.isCameraTorchSupported();
    }

    @Override
    public void setLocalViewMirror(Constant.BRTCVideoMirrorMode brtcVideoMirrorMode) {
        boolean horizontal = false;
        boolean vertical = false;
        if (localCanvas == null) {
            return;
        }

        if (brtcVideoMirrorMode == Constant.BRTCVideoMirrorMode.BRTCVideoMirrorHorizontal) {
            horizontal = true;
        } else if (brtcVideoMirrorMode == Constant.BRTCVideoMirrorMode.BRTCVideoMirrorVertical) {
            vertical = true;
        } else if (brtcVideoMirrorMode == Constant.BRTCVideoMirrorMode.BRTCVideoMirrorHorizontalVertical) {
            horizontal = true;
            vertical = true;
        }
        localCanvas.setMirror(horizontal, vertical);
    }

    @Override
    public void setRemoteRenderMode(final int uid, final Constant.BRTCVideoRenderMode mode) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                RemoteStreamHolder streamHolder = getRemoteStream(uid);
                if (streamHolder == null) {
                    return;
                }
                streamHolder.renderModeSet = true;
                streamHolder.renderMode = mode;
            }
        });
    }

    @Override
    public void setRemoteRenderView(final int uid, BRTCCanvas remoteView) {
        if (!(remoteView instanceof CanvasWrapper)) {
            notifyError(-1);
            return;
        }

        mainHandler.post(new RemoteViewBindTask(this, remoteView, uid));
    }

    @Override
    public void setSystemVolumeType(Constant.BRTCSystemVolumeType volumeType) {
        switch (volumeType.ordinal()) {
            case 0:
            case 1:
                audioRouter.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                client.setSystemVolumeType(1);
                return;
            case 2:
                audioRouter.audioManager.setMode(AudioManager.MODE_NORMAL);
                client.setSystemVolumeType(2);
                return;
            default:
                return;
        }
    }

    @Override
    public boolean isCameraZoomSupported() {
    	CameraVideoCapturer cameraCapturer = this.cameraCapturer;
        if (cameraCapturer == null) {
            return false;
        }
        return cameraCapturer.isCameraZoomSupported();
    }

    @Override
    public void setZoom(int zoom) {
        if (cameraCapturer != null) {
            cameraCapturer.setZoom(zoom);
        }
    }

    @Override
    public void leaveRoom() {
        leaveRoom(Constant.BRTCUserOfflineReason.BRtcUserOfflineReasonQuit);
    }

    private void leaveRoom(Constant.BRTCUserOfflineReason reason) {
        // The leave is posted to the work thread, so it runs after any work already queued there.
        LogUtil.d("BRTC", "leaveRoom: ");
        workHandler.post(new LeaveRoomTask(this, reason));
    }

    @Override
    public void enableAudioVolumeEvaluation(int interval) {
        if (interval >= 100) {
            volumeEvaluationInterval = interval;
            volumeReportEnabled = true;
        } else if (interval > 0 && interval < 100) {
            volumeEvaluationInterval = 100;
            volumeReportEnabled = true;
        } else {
            volumeReportEnabled = false;
        }
    }

    @Override
    public void stopLocalPreview() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    RemoteStreamHolder stateHolder = localStream;
                    if (stateHolder == null) {
                        return;
                    }

                    VloudStream vloudStream = stateHolder.vloudStream;
                    if (vloudStream != null) {
                        vloudStream.unPreview();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                localStream.setRender(null, null);
                if (cameraCapturer != null) {
                    try {
                        // Any exception from stopCapture is ignored. cameraCapturer is cleared
                        // only when stopCapture returns normally.
                        cameraCapturer.stopCapture();
                        cameraCapturer = null;
                    } catch (Exception e) {
                    }
                }

                cameraEnumerator = null;
                final String streamId = String.valueOf(user.getUserId());
                JsonObject params = new JsonObject();
                params.addProperty("stream", streamId);
                reportEvent("videoDisable", params, System.currentTimeMillis(), System.currentTimeMillis(), 1);
            }
        });
    }

    /**
     * Treats sizes that are equal, or equal when swapped, as duplicates, so 1280x720 and 720x1280
     * collapse into one. The later entry is removed and the scan restarts from the beginning.
     */
    public final void removeDuplicateFormats() {
        for (int i = 0; i < captureFormats.size(); i++) {
            for (int j = i + 1; j < captureFormats.size(); j++) {
                if ((captureFormats.get(i).width == captureFormats.get(j).width &&
                     captureFormats.get(i).height == captureFormats.get(j).height)
                     || (captureFormats.get(i).width == captureFormats.get(j).height &&
                         captureFormats.get(i).height == captureFormats.get(j).width)) {
                    captureFormats.remove(j);
                    removeDuplicateFormats();
                }
            }
        }
    }

    public final VideoCapturer createCameraCapturer() {
        // While a screen capture is running, it returns screenCapturer, which may be null.
        // Otherwise it reuses the current camera, or opens one that faces cameraFacing, falling
        // back to the first device.
        VideoCapturer videoCapturer;

        // While screenCapture.capturing is set, the screen capturer is returned and no camera is opened.
        // Otherwise an existing camera capturer is reused.
        if(screenCapture.capturing) {
            videoCapturer = screenCapturer;
        } else {
            if (cameraCapturer != null) {
                return cameraCapturer;
            }

            if (cameraEnumerator == null) {
                // Camera2 is used whenever the device supports it. Camera1 with texture capture is
                // the fallback.
                boolean camera2Supported = Camera2Enumerator.isSupported(context);
                if (camera2Supported) {
                    cameraEnumerator = new Camera2Enumerator(context);
                    LogUtil.d("BRTC", "Use Camera2 API.");
                } else {
                    boolean captureToTexture = true;
                    cameraEnumerator = new Camera1Enumerator(captureToTexture);
                    LogUtil.d("BRTC", "Does not support Camera2 API, use Camera1 instead");
                }
            }

            CameraVideoCapturer capturer;
            if (cameraEnumerator != null && cameraEnumerator.getDeviceNames().length != 0) {
                String deviceName = null;
                for (String name : cameraEnumerator.getDeviceNames()) {
                    if (cameraFacing == Constant.CameraFacing.FRONT && cameraEnumerator.isFrontFacing(name)) {
                        deviceName = name;
                        break;
                    }
                    if (cameraFacing == Constant.CameraFacing.BACK && cameraEnumerator.isBackFacing(name)) {
                        deviceName = name;
                        break;
                    }
                }
                if (deviceName == null) {
                    LogUtil.w("BRTC", "Not found camera device name by facing(" + cameraFacing.toString() + "), use the first one");
                    deviceName = cameraEnumerator.getDeviceNames()[0];
                } else {
                    LogUtil.i("BRTC", "Select camera (" + deviceName + "), facing: " + cameraFacing.toString());
                }

                CameraEventListener eventsHandler = new CameraEventListener(this);
                capturer = cameraEnumerator.createCapturer(deviceName, eventsHandler);
                // Only the sizes of the camera opened now are kept.
                captureFormats.clear();
                supportedSizes.clear();
                for (CameraEnumerationAndroid.CaptureFormat captureFormat : cameraEnumerator.getSupportedFormats(deviceName)) {
                    captureFormats.add(captureFormat);
                }

                removeDuplicateFormats();

                // Sort formats by ascending pixel count
                for(int i = 0; i < captureFormats.size(); i ++) {
                    for(int j = i + 1; j < captureFormats.size(); j ++) {
                        // Swaps any pair that is out of order, leaving the list sorted by
                        // ascending pixel count. For example, 1280x720 (921600 pixels) ends up
                        // ahead of 1920x1080 (2073600 pixels).
                        if(captureFormats.get(i).width * captureFormats.get(i).height > captureFormats.get(j).width * captureFormats.get(j).height) {
                            CameraEnumerationAndroid.CaptureFormat tempFormat = captureFormats.get(i);
                            captureFormats.set(i, captureFormats.get(j));
                            captureFormats.set(j, tempFormat);
                        }
                    }
                }

                if(captureFormats != null && captureFormats.size() > 0) {
                    for (int i = 0; i < captureFormats.size(); i ++) {
                        Size size = new Size(captureFormats.get(i).width, captureFormats.get(i).height);
                        LogUtil.i("BRTC", "Camera size: [" + size.width + "x" + size.height + ", fps range: [" + captureFormats.get(i).framerate.min + "~" + captureFormats.get(i).framerate.max + "]");
                        supportedSizes.add(size);
                    }
                }
            } else {
                LogUtil.e("BRTC", "Not found any camera device");
                capturer = null;
            }

            cameraCapturer = capturer;
            // No camera device, or a capturer that could not be created, reports -1 and returns
            // null.
            if (cameraCapturer == null) {
                notifyError(-1);
                return null;
            }
            videoCapturer = cameraCapturer;
        }
        return videoCapturer;
    }

    public final boolean createLocalStream(VideoCapturer videoCapturer) {
        // Returns false when there is no holder or no capturer. If a VloudStream is already
        // attached, it returns true and leaves that stream unchanged.
        if (localStream == null) {
            Log.e("BRTC", "Failed to create local stream because base stream object is null.");
            return false;
        }

        if (localStream.vloudStream == null) {
            if (videoCapturer == null) {
                LogUtil.e("BRTC", "Failed to create local stream because video capture is null.");
                return false;
            }

            BRTCSendVideoConfig config;
            if (screenCapture.capturing) {
                config = screenVideoConfig;
            } else {
                // Snaps the camera resolution in place to the size getClosestSupportedSize picks
                // from supportedSizes. Because the object is shared with screenVideoConfig, the
                // screen size changes as well.
                if (videoCapturer instanceof CameraVideoCapturer && supportedSizes.size() > 0 && null != cameraVideoConfig && null != cameraVideoConfig.resolution) {
                    Size capturerSize = CameraEnumerationAndroid.getClosestSupportedSize(supportedSizes, cameraVideoConfig.resolution.width, cameraVideoConfig.resolution.height);
                    cameraVideoConfig.resolution.width = capturerSize.width;
                    cameraVideoConfig.resolution.height = capturerSize.height;
                }
                config = cameraVideoConfig;
            }

            LogUtil.i("BRTC", "Create local stream");
            final int localUserId = user.getUserId();
            final BRTCSendAudioConfig currentAudioConfig = audioConfig;
            final BRTCSendVideoConfig currentVideoConfig = extraVideoConfig;

            VloudStreamConfig.Builder builder = VloudStreamConfig.Builder.create();
            builder.setStreamId(String.valueOf(localUserId));
            // Without hasFlag(1) both tracks are on. With it set, audio follows hasFlag(2) and
            // video follows hasFlag(4).
            builder.setHasAudio(hasFlag(1) ? hasFlag(2) : true);
            builder.setHasVideo(hasFlag(1) ? hasFlag(4) : true);
            builder.setVloudDegradationPreference(qosPreference == Constant.BRTCNetworkQosParam.BRTCVideoQosPreference.BRTCVideoQosPreferenceClear ?
                                                   VloudStreamConfig.VloudDegradationPreference.MAINTAIN_RESOLUTION : VloudStreamConfig.VloudDegradationPreference.MAINTAIN_FRAMERATE);

            // This local map hides the audioConfig field. Each processing option is taken from
            // currentAudioConfig, or is true when there is no config.
            HashMap<String, Boolean> audioConfig = new HashMap<>();
            audioConfig.put("highpass_filter", null != currentAudioConfig ? currentAudioConfig.enableHighpassFilter : true);
            audioConfig.put("noise_suppression", null != currentAudioConfig ? currentAudioConfig.enableNs : true);
            audioConfig.put("echo_cancellation", null != currentAudioConfig ? currentAudioConfig.enableAec : true);

            builder.setAudioProcessConfig(audioConfig);
            builder.setAudioNack(true)
                    .setAudioProcessing(true);

            if (currentAudioConfig == null) {
                builder.setAudioCodec(BRTCSendAudioConfig.AudioCodec.OPUS.name())
                        .setAudioBandWidth(32);
            } else {
                builder.setAudioBandWidth(currentAudioConfig.bitrate)
                        .setAudioCodec(currentAudioConfig.codec.name());
            }

            // With no config, it falls back to H264 at 15 fps and a single 640x360 layer at 400.
            if (config == null) {
                builder.setVideoCodec(BRTCSendVideoConfig.VideoCodec.H264.name())
                        .setFps(BRTCSendVideoConfig.FRAME_RATE.FRAME_RATE_FPS_15.getValue())
                        .addVideoInfo(640, 360, 400);
            } else {
                builder.addVideoInfo(config.resolution.width, config.resolution.height, config.bitrate);
                builder.setVideoCodec(config.codec.name()).setFps(config.frameRate);
            }

            if (currentVideoConfig != null) {
                builder.addVideoInfo(currentVideoConfig.resolution.width, currentVideoConfig.resolution.height, currentVideoConfig.bitrate);
            }

            // The observer, capturer and camera sizes are set before the stream is attached to the
            // holder. A fresh VolumeState resets the local volume analysis.
            final VloudStream newVloudStream = VloudStream.create(builder.getConfig());
            newVloudStream.registerObserver(streamObserver);
            newVloudStream.setVideoCapture(videoCapturer);
            newVloudStream.setCameraCaptureSizeList(supportedSizes);
            localStream.attachStream(newVloudStream);
            volumeStates.put(user.getUserId(), new VolumeState());
            // The local audio callback also times the volume reports for every user. Each time
            // VolumeAnalyzer brings counter to 0, the app gets every entry in volumeStates along
            // with the highest volume among them.
            newVloudStream.addSink(new AudioSink() {
                @Override
                public void onData(ByteBuffer byteBuffer, int channels, int bitPerSample, int depth, int sampleRate) {
                    if (!volumeReportEnabled) {
                        return;
                    }

                    ((Buffer) byteBuffer).rewind();
                    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    ShortBuffer shortBuffer = byteBuffer.asShortBuffer();
                    VolumeState state = volumeStates.get(user.getUserId());
                    VolumeState newState = VolumeAnalyzer.analyze(shortBuffer, 1, state);
                    // The scale is the interval divided by 10, so an interval of 300 gives a scale
                    // of 30.
                    newState.scale = volumeEvaluationInterval / 10;

                    if (newState.counter == 0) {
                        int max = 0;
                        ArrayList volumes = new ArrayList();
                        for (Map.Entry<Integer, VolumeState> entry : volumeStates.entrySet()) {
                            if (max < entry.getValue().volume) {
                                max = entry.getValue().volume;
                            }
                            volumes.add(new BRTCVolumeInfo(entry.getKey() + "", entry.getValue().volume));
                        }
                        eventHandler.onUserVoiceVolume(volumes, max);
                    }
                    volumeStates.put(user.getUserId(), newState);
                }
            });
        }
        return true;
    }

    public final RemoteStreamHolder getRemoteStream(int userId) {
        // The user's own id returns localStream, which is null before enterRoom. Every other id,
        // or any id while user is null, is looked up in remoteStreams under roomLock.
        if (user != null && userId == user.getUserId()) {
            return localStream;
        }

        RemoteStreamHolder streamHolder = null;
        synchronized (roomLock) {
            streamHolder = remoteStreams.get(userId);
        }
        return streamHolder;
    }

    /**
     * Posted back to workHandler by reportStatistics itself, so each run schedules the next one.
     */
    public final Runnable statsRunnable = new Runnable() {
        @Override
        public void run() {
            reportStatistics(BrtcEngine.this);
        }
    };

    /**
     * The base time for the next report. It advances by exactly 2000 on every run, so a late run
     * does not push back the ones after it.
     */
    public long lastStatsTime = 0;

    public static void reportStatistics(BrtcEngine engine) {
        // Removing the pending run first means that starting the loop again from enterRoom leaves
        // only one loop running.
        engine.workHandler.removeCallbacks(engine.statsRunnable);
        BRTCStatistics statsData = new BRTCStatistics();
        // Copies the totals and the per-stream arrays, then clears the arrays. Each report
        // therefore holds only the entries that arrived since the previous one, while the totals
        // carry over.
        synchronized (engine.statsLock) {
            statsData.appCpu = CpuUtil.getAppCpuUsage();
            statsData.rtt = engine.statistics.rtt;
            statsData.upLoss = engine.statistics.upLoss;
            statsData.downLoss = engine.statistics.downLoss;
            statsData.sendBytes = engine.statistics.sendBytes;
            statsData.receiveBytes = engine.statistics.receiveBytes;
            statsData.localArray = new ArrayList<>();
            statsData.remoteArray = new ArrayList<>();
            statsData.localArray.addAll(engine.statistics.localArray);
            statsData.remoteArray.addAll(engine.statistics.remoteArray);
            engine.statistics.remoteArray.clear();
            engine.statistics.localArray.clear();
        }

        if (engine.mainHandler != null) {
            engine.mainHandler.post(new StatisticsCallback(engine, statsData));
        }

        if (engine.workHandler != null) {
            if (engine.lastStatsTime == 0) {
                engine.lastStatsTime = System.currentTimeMillis();
            }
            // Schedule the next report on a fixed 2 second cadence
            long delay = engine.lastStatsTime + 2000 - System.currentTimeMillis();
            engine.workHandler.postDelayed(engine.statsRunnable, delay > 0 ? delay : 0);
            engine.lastStatsTime += 2000;
            LogUtil.d("BRTC", "timerStatistics: " + delay);
        }
    }

    /**
     * Reports the rotated size of the first frame only. frameReceived is never reset, so each sink
     * calls back at most once.
     */
    public static class LocalVideoSink implements VideoSink {
        public FrameSizeListener callback;
        public boolean           frameReceived;

        public LocalVideoSink(FrameSizeListener listener) {
            callback = listener;
            frameReceived = false;
        }

        @Override
        public void onFrame(VideoFrame videoFrame) {
            if (!frameReceived) {
                callback.onSizeChanged(videoFrame.getRotatedWidth(), videoFrame.getRotatedHeight());
            }
            frameReceived = true;
        }
    }

    /**
     * Receives the rotated width and height of the first frame that a LocalVideoSink sees.
     */
    public interface FrameSizeListener {
        void onSizeChanged(int width, int height);
    }
}
