/*
 * Fronts a real-time communication engine that cannot be created until a user token has been
 * fetched. enterRoom picks a token service URL from shared preferences and posts the caller's sign
 * on a new thread. It then decodes the returned token, builds either a BrtcEngine or a
 * TrtcRtcEngine, routes that engine's callbacks back through eventListener, and joins the room.
 * Until the engine is stored in adaptee, most control calls are wrapped as Runnable tasks and
 * queued in pendingTasks under lock. The queue is drained in order right after the join. A few
 * setters cache their values instead, and queries return defaults.
 */
package app.jaltavia.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.baijiayun.utils.LogUtil;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import app.jaltavia.room.BrtcEngine;
import app.jaltavia.core.adapter.callback.Callbacks;
import app.jaltavia.canvas.TrtcRtcEngine;
import app.jaltavia.core.engine.EngineType;
import app.jaltavia.core.net.HttpRequest;
import app.jaltavia.core.net.HttpTask;
import app.rtc.brtc.adapter.network.RtcUserIdUtil;

import org.dalsano.webrtc.sdk.VloudSniffer;
import org.jaltavia.sdk.BRTCBeautyManagerImpl;
import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.BRTCDeviceManagerImpl;
import org.jaltavia.sdk.BRTCEventHandler;
import org.jaltavia.sdk.Constant;
import org.jaltavia.sdk.IBRTCEventHandler;
import org.jaltavia.sdk.model.BRTCUser;
import org.jaltavia.sdk.model.input.BRTCConfig;
import org.jaltavia.sdk.model.input.BRTCScreenShareConfig;
import org.jaltavia.sdk.model.input.BRTCSendAudioConfig;
import org.jaltavia.sdk.model.input.BRTCSendVideoConfig;
import org.jaltavia.sdk.model.output.BRTCRoomInfo;
import org.jaltavia.sdk.model.output.BRTCStatistics;
import org.jaltavia.sdk.model.output.BRTCVolumeInfo;

/**
 * Implements RtcEngineApi by forwarding to adaptee, which the code also treats as an RtcEngineApi.
 * adaptee, apiUrl and sniffer are single fields that are replaced on every successful token
 * response.
 */
public class BrtcAdapter implements RtcEngineApi {

    private static final String TAG = "BRTCAdapter";

    /**
     * Values of the kDeployType preference read in enterRoom. Any other stored value falls back to
     * the release URL.
     */
    private static final int DEPLOY_TYPE_RELEASE = 0;
    private static final int DEPLOY_TYPE_BETA = 1;
    private static final int DEPLOY_TYPE_TEST = 2;

    /**
     * Token service base URLs, one per deploy type. The kTokenApi preference overrides whichever
     * one is picked, and TOKEN_AUTH_PATH is appended to form the POST target.
     */
    private static final String RELEASE_TOKEN_API = "https://api.rtc.example";
    private static final String BETA_TOKEN_API = "https://api-beta.rtc.example";
    private static final String TEST_TOKEN_API = "https://api-test.rtc.example";
    private static final String TOKEN_AUTH_PATH = "/vrm/api/auth/token/vt";

    private static final int HTTP_TIMEOUT = 3000;

    /**
     * Codes handed to IBRTCEventHandler.onError when enterRoom or its token handling fails.
     * ERR_UNKNOWN covers any exception thrown while decoding the token, building the engine or
     * joining.
     */
    private static final int ERR_UNKNOWN = -1;
    private static final int ERR_APPID_NOT_EXIST = 3001;
    private static final int ERR_RETRIEVE_TOKEN_OBJECT_NULL = 3002;
    private static final int ERR_INVALID_USER_TOKEN = 3002;
    private static final int ERR_INVALID_ROOM_ID = 3003;
    private static final int ERR_NULL_BRTC_CONFIG_OBJECT = 3004;

    /**
     * Engine built from the token response and null until then. The null check on it in runOrQueue
     * decides whether a call runs now or waits in pendingTasks.
     */
    public AbstractRtcEngine adaptee;
    /**
     * Application handler. Every engine event and every error is passed on only when this is
     * non-null, so events arriving before setEventHandler are lost.
     */
    public IBRTCEventHandler eventHandler;

    /**
     * Stream tag from setLocalStreamTag. It is copied into the engine params at join time only
     * when non-empty.
     */
    public String extraInfo;
    /**
     * Replaced by a new sniffer, started with the token URL in use, after each successful join.
     */
    public VloudSniffer sniffer;

    /**
     * Token service base URL, chosen again on every enterRoom call and also handed to the sniffer.
     */
    public String apiUrl;

    /**
     * Both managers are created in the constructor and bound to each new engine right after it is
     * built, before enterRoom is called on it.
     */
    public BRTCDeviceManagerImpl deviceManager;
    public BRTCBeautyManagerImpl beautyManager;

    /**
     * Cached so the volume getters have a value before the engine exists; 100 until changed.
     */
    public int audioCaptureVolume = 100;
    /**
     * Same cache for the playout volume, returned by getAudioPlayoutVolume until an engine exists.
     */
    public int audioPlayoutVolume = 100;
    /**
     * Handed to the engine params at join time and applied at once to an engine that exists.
     */
    public String extraParameters;

    /**
     * Hands the context to LogUtil and RtcUserIdUtil, then creates the beauty and device managers
     * that enterRoom later binds to the engine.
     */
    public BrtcAdapter (Context context) {
        LogUtil.init(context);
        RtcUserIdUtil.setContext(context);
        beautyManager = new BRTCBeautyManagerImpl();
        deviceManager = new BRTCDeviceManagerImpl();
    }

    /**
     * Given to every engine this adapter builds. Each callback reads eventHandler at the moment it
     * fires, so a handler set or replaced after the join still gets later events. With no handler
     * the event is simply dropped.
     */
    public IBRTCEventHandler eventListener = new BRTCEventHandler() {

        @Override
        public void onError(int errorCode) {
            // Engine errors take the same path as the adapter's own failures, through notifyError.
            notifyError(BrtcAdapter.this, errorCode);
        }

        @Override
        public void onEvicted(String roomId, int userId) {
            if (eventHandler != null) {
                eventHandler.onEvicted(roomId, userId);
            }
        }

        @Override
        public void onLeaveRoom(Constant.BRTCUserOfflineReason reason) {
            if (eventHandler != null) {
                eventHandler.onLeaveRoom(reason);
            }
        }

        @Override
        public void onRoomClosed(String roomId) {
            if (eventHandler != null) {
                eventHandler.onRoomClosed(roomId);
            }
        }

        @Override
        public void onJoinedRoom(String roomId, int userId, BRTCRoomInfo roomInfo) {
            if (eventHandler != null) {
                eventHandler.onJoinedRoom(roomId, userId, roomInfo);
            }
        }

        @Override
        public void firstRemoteAudioFrameDecoded(int uid) {
            if (eventHandler != null) {
                eventHandler.firstRemoteAudioFrameDecoded(uid);
            }
        }

        @Override
        public void firstRemoteVideoFrameDecoded(int uid, int width, int height) {
            if (eventHandler != null) {
                eventHandler.firstRemoteVideoFrameDecoded(uid, width, height);
            }
        }

        @Override
        public void onFirstRemoteAudioFrame(int uid) {
            if (eventHandler != null) {
                eventHandler.onFirstRemoteAudioFrame(uid);
            }
        }

        @Override
        public void onFirstVideoFrameRendered(int uid, int width, int height) {
            if (eventHandler != null) {
                eventHandler.onFirstVideoFrameRendered(uid, width, height);
            }
        }

        @Override
        public void onConnectionChangedToState(int state) {
            if (eventHandler != null) {
                eventHandler.onConnectionChangedToState(state);
            }
        }

        @Override
        public void onStatistics(BRTCStatistics statistics) {
            if (eventHandler != null) {
                eventHandler.onStatistics(statistics);
            }
        }

        @Override
        public void onUserJoined(String roomId, int uid) {
            if (eventHandler != null) {
                eventHandler.onUserJoined(roomId, uid);
            }
        }

        @Override
        public void onUserLeave(String roomId, int uid, Constant.BRTCUserOfflineReason reason) {
            if (eventHandler != null) {
                eventHandler.onUserLeave(roomId, uid, reason);
            }
        }

        @Override
        public void onUserVideoAvailable(int uid, boolean available) {
            if (eventHandler != null) {
                eventHandler.onUserVideoAvailable(uid, available);
            }
        }

        @Override
        public void onUserAudioAvailable(int uid, boolean available) {
            if (eventHandler != null) {
                eventHandler.onUserAudioAvailable(uid, available);
            }
        }

        @Override
        public void onUserSubStreamAvailable(int uid, boolean available) {
            if (eventHandler != null) {
                eventHandler.onUserSubStreamAvailable(uid, available);
            }
        }

        @Override
        public void onUserVoiceVolume(ArrayList<BRTCVolumeInfo> volumes, int totalVolume) {
            if (eventHandler != null) {
                eventHandler.onUserVoiceVolume(volumes, totalVolume);
            }
        }

        @Override
        public void onRecvSEIMsg(String userId, byte[] data) {
            if (eventHandler != null) {
                eventHandler.onRecvSEIMsg(userId, data);
            }
        }

        @Override
        public void onScreenCaptureStarted() {
            if (eventHandler != null) {
                eventHandler.onScreenCaptureStarted();
            }
        }

        @Override
        public void onScreenCaptureStopped(int reason) {
            if (eventHandler != null) {
                eventHandler.onScreenCaptureStopped(reason);
            }
        }

        @Override
        public void onScreenCapturePaused() {
            if (eventHandler != null) {
                eventHandler.onScreenCapturePaused();
            }
        }

        @Override
        public void onScreenCaptureResumed() {
            if (eventHandler != null) {
                eventHandler.onScreenCaptureResumed();
            }
        }

        @Override
        public void onSendFirstLocalAudioFrame(int uid) {
            if (eventHandler != null) {
                eventHandler.onSendFirstLocalAudioFrame(uid);
            }
        }

        @Override
        public void onSendFirstLocalVideoFrame(int uid) {
            if (eventHandler != null) {
                eventHandler.onSendFirstLocalVideoFrame(uid);
            }
        }
    };

    /**
     * Can be called before or after enterRoom. Only events fired after this call reach the new
     * handler.
     */
    @Override
    public void setEventHandler(IBRTCEventHandler handler) {
        eventHandler = handler;
    }

    /**
     * Returns at once: validation failures are reported during this call, while the token is
     * fetched on a new thread and the engine is built when the response is handled. A second call
     * replaces adaptee, apiUrl and sniffer once its own token arrives.
     */
    @Override
    public void enterRoom(final BRTCConfig brtcConfig) {
        // A missing handler only logs a warning. The join still goes ahead, but its errors and
        // events will be dropped.
        if (eventHandler == null) {
            LogUtil.w(TAG, "joinRoom, but not set IBRTCEventHandler yet.");
        }
        // Without a handler, these early failures appear only in the log, because reportError does
        // nothing when eventHandler is null.
        if (brtcConfig == null) {
            LogUtil.e(TAG, "Null BRTCConfig object, cannot join room");
            reportError(ERR_NULL_BRTC_CONFIG_OBJECT);
            return;
        }
        final String appId = brtcConfig.appId;
        if (appId == null || appId.isEmpty()) {
            LogUtil.e(TAG, "Not found valid AppId, cannot join room");
            reportError(ERR_APPID_NOT_EXIST);
            return;
        }
        final Context context = brtcConfig.context;
        // Deploy type and token URL come from the private brtc preferences file, and with nothing
        // stored the release URL is used. For example, kDeployType 2 selects the test URL, unless
        // kTokenApi holds a string, which then replaces it.
        SharedPreferences s = context.getSharedPreferences("brtc", Context.MODE_PRIVATE);
        int deployType = s.getInt("kDeployType", DEPLOY_TYPE_RELEASE);
        LogUtil.i(TAG, "##### Current deploy type is " + deployType);
        switch (deployType) {
            case DEPLOY_TYPE_BETA:
                apiUrl = BETA_TOKEN_API;
                break;
            case DEPLOY_TYPE_TEST:
                apiUrl = TEST_TOKEN_API;
                break;
            default:
                apiUrl = RELEASE_TOKEN_API;
                break;
        }
        apiUrl = s.getString("kTokenApi", apiUrl);
        final String sign = brtcConfig.sign;
        // Runs on the token response. It reads the user token, fills EngineParams, builds and
        // joins the engine, and then drains the queued calls. The null-response, token-format and
        // room-id checks each report their code and return before any engine is built.
        final Callbacks.ResponseHandler<JsonObject> requestHandler = new Callbacks.ResponseHandler<JsonObject>() {
            @Override
            public void onRequestComplete(JsonObject obj) {
                if (obj == null) {
                    LogUtil.e(TAG, "Cannot retrieve user token information, cannot join room");
                    notifyError(BrtcAdapter.this, ERR_RETRIEVE_TOKEN_OBJECT_NULL);
                    return;
                }

                // ut holds the user token. services is kept in the engine params as raw JSON text.
                String tokenValue = obj.get("ut").getAsString();
                if (tokenValue != null) {
                    EngineParams engineParams = new EngineParams(brtcConfig);
                    JsonObject servicesObj = obj.get("services").getAsJsonObject();
                    engineParams.services = servicesObj.toString();

                    // The token is split on dots, and only its second segment is decoded. For
                    // example, a.b.c gives three parts and b is read, while a token with no dot
                    // gives one part and is rejected.
                    String[] tokenArr = tokenValue.split("\\.");
                    if (tokenArr.length < 2) {
                        LogUtil.e(TAG, "Invalid user token format, cannot join room");
                        notifyError(BrtcAdapter.this, ERR_INVALID_USER_TOKEN);
                        return;
                    }
                    try {
                        // 1. Extract from user token
                        final String decode = new String(Base64.decode(tokenArr[1], Base64.NO_PADDING));
                        // The segment is decoded as unpadded Base64 and must parse to a JSON
                        // object. Otherwise an exception is thrown and the catch below reports
                        // ERR_UNKNOWN.
                        final JsonObject tokenObj = JsonParser.parseString(decode).getAsJsonObject();
                        // The room check runs only when the token carries r. It compares r with
                        // the configured room id before the @ suffix is added further down.
                        if (tokenObj.has("r")) {
                            final String rid = tokenObj.get("r").getAsString();
                            if (!engineParams.roomId.equals(rid)) {
                                LogUtil.e(TAG, "Invalid room id, cannot join room");
                                notifyError(BrtcAdapter.this, ERR_INVALID_ROOM_ID);
                                return;
                            }
                        }
                        // The engine joins with the whole token string, not with the decoded
                        // segment.
                        engineParams.joinToken = tokenValue;

                        EngineType engineType;
                        // An m of 1 selects the TRTC engine, which also reads c as its app id and
                        // l as its parameter; any other value selects BRTC. A token without m
                        // throws here and ends in ERR_UNKNOWN.
                        if (tokenObj.get("m").getAsInt() == 1) { // TRTC
                            engineType = EngineType.TRTC;
                            engineParams.trtcAppId = tokenObj.get("c").getAsInt();
                            engineParams.trtcParam = tokenObj.get("l").getAsString();
                        } else {
                            engineType = EngineType.BRTC;
                        }
                        // When an optional field is absent, the matching EngineParams value is
                        // left as the constructor set it.
                        if (tokenObj.has("sub")) { // user id
                            int uid = tokenObj.get("sub").getAsInt();
                            engineParams.user = new BRTCUser(uid);
                        }
                        if (tokenObj.has("sig")) { // user sig
                            engineParams.userSign = tokenObj.get("sig").getAsString();
                        }
                        if (tokenObj.has("s")) { // uri

                            engineParams.uri = tokenObj.get("s").getAsString();
                        }
                        if (tokenObj.has("u")) { // user app id
                            engineParams.userAppId = tokenObj.get("u").getAsString();
                        }
                        // Scopes the room id by the user app id. For example, room 1001 with u set
                        // to app7 becomes 1001@app7.
                        engineParams.roomId = engineParams.roomId + "@" + engineParams.userAppId;
                        // 2. Extract report thresholds from the response
                        JsonObject reportObj = obj.getAsJsonObject("report");
                        // Without a report object, every threshold keeps its EngineParams value.
                        // Inside rtc, each key is read only when has reports it present.
                        if (null != reportObj) {
                            JsonObject rtcObj = reportObj.getAsJsonObject("rtc");
                            if (rtcObj.has("video_loss_rate_threshold")) {
                                engineParams.videoLossRateThreshold = rtcObj.get("video_loss_rate_threshold").getAsInt();
                            }
                            if (rtcObj.has("audio_loss_rate_threshold")) {
                                engineParams.audioLossRateThreshold = rtcObj.get("audio_loss_rate_threshold").getAsInt();
                            }
                            if (rtcObj.has("down_video_loss_rate_threshold ")) {
                                engineParams.videoLossRateThreshold = rtcObj.get("down_video_loss_rate_threshold").getAsInt();
                            }
                            if (rtcObj.has("down_audio_loss_rate_threshold ")) {
                                engineParams.audioLossRateThreshold = rtcObj.get("down_audio_loss_rate_threshold ").getAsInt();
                            }
                            if (rtcObj.has("send_frame_rate_threshold")) {
                                engineParams.sendFrameRateThreshold = rtcObj.get("send_frame_rate_threshold").getAsInt();
                            }
                            if (rtcObj.has("video_frame_render_interval_threshold")) {
                                engineParams.videoFrameRenderIntervalThreshold = rtcObj.get("video_frame_render_interval_threshold").getAsInt();
                            }
                            if (rtcObj.has("audio_frame_render_interval_threshold")) {
                                engineParams.audioFrameRenderIntervalThreshold = rtcObj.get("audio_frame_render_interval_threshold").getAsInt();
                            }
                            if (rtcObj.has("meet_call_quality_upload_rate_interval")) {
                                engineParams.qualityUploadInterval = rtcObj.get("meet_call_quality_upload_rate_interval").getAsInt();
                            }
                        }

                        // The token and the user sign are masked in this log line, while the other
                        // values are printed.
                        LogUtil.v(TAG, "getTokenBySign return [tAppId=" + engineParams.trtcAppId + ", token=***" +
                                ", userAppId=" + engineParams.userAppId + ", uri=" + engineParams.uri +
                                ", userSign=***" + "]");
                        LogUtil.i(TAG, "createBRTCAdaptee, engine type = " + engineType + ", self uid = " + engineParams.user.getUserId());
                        // An empty tag is treated like no tag and is not copied.
                        if (extraInfo != null && !extraInfo.isEmpty()) {
                            engineParams.extraInfo = extraInfo;
                        }
                        // Copied as is, possibly null, so extras set before the token arrived
                        // reach the new engine.
                        engineParams.extraParams = extraParameters;
                        switch (engineType) {
                            case BRTC:
                                adaptee = BrtcEngine.create(engineParams);
                                break;
                            // The TRTC engine starts with all remote audio and video muted, and
                            // its cloud listener is attached before it is stored or joined.
                            case TRTC:
                                TrtcRtcEngine engine = new TrtcRtcEngine(engineParams);
                                engine.cloudWrapper.trtcCloud.muteAllRemoteAudio(true);
                                engine.cloudWrapper.trtcCloud.muteAllRemoteVideoStreams(true);
                                engine.cloudWrapper.trtcCloud.setListener(engine.cloudListener);
                                adaptee = engine;
                                break;
                            default:
                                adaptee = BrtcEngine.create(engineParams);
                                break;
                        }
                        // Set before enterRoom so that callbacks fired during the join already
                        // reach eventListener.
                        adaptee.setEventHandler(eventListener);
                        // The managers are rebound to each new engine, so their calls go to the
                        // current one.
                        if (beautyManager != null) {
                            beautyManager.setBRTCAdapter(adaptee);
                        }
                        if (deviceManager != null) {
                            deviceManager.setBRTCAdapter(adaptee);
                        }
                        adaptee.enterRoom(engineParams);
                        // p is optional. When present, it is stored on the engine only after
                        // enterRoom has been called on it.
                        if (tokenObj.has("p")) {
                            int flags = tokenObj.get("p").getAsInt();
                            adaptee.flags = flags;
                        }
                        // Each successful join creates and starts a new sniffer pointed at the
                        // token URL in use.
                        sniffer = new VloudSniffer(apiUrl);
                        sniffer.Start();
                        // Runs the calls made before the engine existed, in the order they were
                        // queued, then empties the list. Holding lock stops runOrQueue from adding
                        // to the list during the drain.
                        synchronized (lock) {
                            for (int i = 0; i < pendingTasks.size(); ++i) {
                                pendingTasks.get(i).run();
                            }
                            pendingTasks.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(TAG, "Unknown error found when joining room!");
                        notifyError(BrtcAdapter.this, ERR_UNKNOWN);
                    }
                }
            }
        };

        // Built after the preference lookup, so a kTokenApi override applies to this request.
        final String url = apiUrl + TOKEN_AUTH_PATH;

        // The body is a JSON object carrying the caller's sign and the current time in
        // milliseconds, sent as a string.
        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("sig", sign); // user sign
        jsonObj.addProperty("ts", String.valueOf(System.currentTimeMillis()));
        GsonBuilder gson = new GsonBuilder();
        // Gson's HTML escaping is off, so characters such as = or < in the sign are sent literally
        // rather than as unicode escapes.
        gson.disableHtmlEscaping();
        String requestBody = gson.create().toJson(jsonObj);

        // 0. REST API to retrieve user token
        final HttpRequest request = new HttpRequest(HttpRequest.Method.POST, url, requestBody,
            new TokenResponseHandler(BrtcAdapter.this, requestHandler), HTTP_TIMEOUT);
        // Declares the body as JSON. The request also carries HTTP_TIMEOUT and the wrapped
        // response handler.
        request.contentType = "application/json";
        final HttpTask task = new HttpTask(request);
        // The fetch runs on its own thread, so enterRoom returns before the token arrives.
        new Thread(task).start();
    }

    /**
     * Calls made before the engine exists. The list is guarded by lock and drained by the token
     * handler after each join.
     */
    public ArrayList<Runnable> pendingTasks = new ArrayList<>();

    /**
     * Guards pendingTasks and the adaptee null check in runOrQueue.
     */
    public final Object lock = new Object();

    // Runs the task at once when the engine exists, otherwise keeps it until the room is joined.
    public final void runOrQueue(Runnable task) {
        // The null check happens under the lock the queue is drained under, so a task is either
        // queued before the drain or sees the engine. Queued tasks later run on the thread that
        // handles the token response.
        synchronized (lock) {
            if (adaptee == null) {
                pendingTasks.add(task);
                return;
            }
        }
        // Runs outside the lock, so a slow engine call does not block other callers or the drain.
        task.run();
    }

    /**
     * Used for failures found before the token request is sent. It does nothing when no handler is
     * set.
     */
    public final void reportError(int errCode) {
        if (eventHandler != null) {
            eventHandler.onError(errCode);
        }
    }

    @Override
    public void leaveRoom() {
        // Queued like the other calls. Leaving before the token returns still builds and joins the
        // engine first, and the leave then runs during the drain.
        runOrQueue(new LeaveRoomTask(this));
    }

    @Override
    public void setRemoteView(int userId, BRTCCanvas brtcCanvas, Constant.BRTCVideoStreamType streamType) {
        // Queued with the user id, canvas and stream type captured now. setRemoteRenderView below
        // queues a different task type.
        runOrQueue(new UpdateRemoteViewTask(this, userId, brtcCanvas, streamType));
    }

    @Override
    public void startLocalPreview(BRTCCanvas brtcCanvas) {
        runOrQueue(new StartLocalPreviewTask(this, brtcCanvas));
    }

    @Override
    public void setRemoteRenderView(int userId, BRTCCanvas brtcCanvas) {
        runOrQueue(new StartRemoteViewTask(this, userId, brtcCanvas));
    }

    @Override
    public void switchCamera() {
        runOrQueue(new SwitchCameraTask(this));
    }

    @Override
    public void pauseScreenCapture() {
        runOrQueue(new PauseScreenCaptureTask(this));
    }

    @Override
    public void muteRemoteAudioStream(int userId, boolean muted) {
        runOrQueue(new MuteRemoteAudioTask(this, userId, muted));
    }

    @Override
    public void enableEncSmallVideoStream(boolean enable, BRTCSendVideoConfig smallVideoConfig) {
        runOrQueue(new EnableEncSmallVideoStreamTask(this, enable, smallVideoConfig));
    }

    @Override
    public void stopLocalPreview() {
        runOrQueue(new StopLocalPreviewTask(this));
    }

    @Override
    public void setAudioEncoderConfig(BRTCSendAudioConfig audioConfig) {
        runOrQueue(new SetAudioEncoderTask(this, audioConfig));
    }

    @Override
    public void startScreenCapture(BRTCSendVideoConfig brtcSendVideoConfig, BRTCScreenShareConfig config) {
        runOrQueue(new StartScreenCaptureTask(this, brtcSendVideoConfig, config));
    }

    @Override
    public void stopScreenCapture() {
        runOrQueue(new StopScreenCaptureTask(this));
    }

    @Override
    public void stopRemoteView(int userId) {
        runOrQueue(new StopRemoteViewTask(this, userId));
    }

    @Override
    public void enableAudioVolumeEvaluation(int interval) {
        runOrQueue(new EnableAudioVolumeEvaluationTask(this, interval));
    }

    @Override
    public void setVideoEncoderConfig(BRTCSendVideoConfig brtcSendVideoConfig) {
        runOrQueue(new SetVideoConfigTask(this, brtcSendVideoConfig));
    }

    @Override
    public void muteLocalVideo(boolean isMuted) {
        runOrQueue(new MuteLocalVideoTask(this, isMuted));
    }

    @Override
    public void setAudioRoute(Constant.BRTCAudioRouteMode route) {
        runOrQueue(new SetAudioRouteTask(this, route));
    }

    @Override
    public void enableLocalAudio(boolean enable) {
        runOrQueue(new EnableLocalAudioTask(this, enable));
    }

    /**
     * Not queued. The tag is kept for the next join and applied at once when an engine exists.
     */
    @Override
    public void setLocalStreamTag(String extraInfo) {
        // The parameter shadows the field, so the field is set through this.
        this.extraInfo = extraInfo;
        if (adaptee != null) {
            adaptee.setLocalStreamTag(extraInfo);
        }
    }

    @Override
    public void muteAllRemoteAudioStreams(boolean isMuted) {
        runOrQueue(new MuteAllRemoteAudioTask(this, isMuted));
    }

    @Override
    public void muteRemoteVideoStream(int userId, boolean mute) {
        runOrQueue(new MuteRemoteVideoTask(this, userId, mute));
    }

    /**
     * Cached first so that getAudioCaptureVolume reports it before the engine exists.
     */
    @Override
    public void setAudioCaptureVolume(int volume) {
        this.audioCaptureVolume = volume;
        runOrQueue(new SetAudioCaptureVolumeTask(this, volume));
    }

    @Override
    public int getAudioCaptureVolume() {
        // Once an engine exists, its value takes precedence over the cache. For example, setting
        // 50 before the join reads back 50 until the engine is built, and after that whatever the
        // engine reports.
        if (adaptee != null) {
            return adaptee.getAudioCaptureVolume();
        }
        return audioCaptureVolume;
    }

    /**
     * Cached in audioPlayoutVolume before the call is queued.
     */
    @Override
    public void setAudioPlayoutVolume(int volume) {
        this.audioPlayoutVolume = volume;
        runOrQueue(new SetAudioPlayoutVolumeTask(this, volume));
    }

    @Override
    public int getAudioPlayoutVolume() {
        // Same rule as the capture volume: the engine's value if it exists, otherwise the cached
        // one.
        if (adaptee != null) {
            return adaptee.getAudioPlayoutVolume();
        }
        return audioPlayoutVolume;
    }

    @Override
    public void muteLocalAudio(boolean isMuted) {
        runOrQueue(new MuteLocalAudioTask(this, isMuted));
    }

    @Override
    public void muteAllRemoteVideoStreams(boolean isMuted) {
        runOrQueue(new MuteAllRemoteVideoTask(this, isMuted));
    }

    @Override
    public void setLocalRenderMode(Constant.BRTCVideoRenderMode mode) {
        runOrQueue(new SetLocalRenderModeTask(this, mode));
    }

    @Override
    public void setRemoteRenderMode(int userId, Constant.BRTCVideoRenderMode mode) {
        runOrQueue(new SetRemoteRenderModeTask(this, userId, mode));
    }

    @Override
    public void setPriorRemoteVideoStreamType(int type) {
        runOrQueue(new SetPriorRemoteStreamTypeTask(this, type));
    }

    @Override
    public void setNetworkQosParam(Constant.BRTCNetworkQosParam param) {
        runOrQueue(new SetQosTask(this, param));
    }

    @Override
    public void resumeScreenCapture() {
        runOrQueue(new ResumeScreenCaptureTask(this));
    }

    /**
     * False while there is no engine; this query is not queued.
     */
    @Override
    public boolean isCameraZoomSupported() {
        // adaptee is read once into a local, so the null check and the call use the same engine.
        RtcEngineApi engine = adaptee;
        return engine != null && engine.isCameraZoomSupported();
    }

    @Override
    public void setZoom(int distance) {
        runOrQueue(new SetZoomTask(this, distance));
    }

    /**
     * False while there is no engine; this query is not queued.
     */
    @Override
    public boolean isCameraTorchSupported() {
        RtcEngineApi engine = adaptee;
        return engine != null && engine.isCameraTorchSupported();
    }

    /**
     * False while there is no engine; this call is not queued.
     */
    @Override
    public boolean enableTorch(boolean enable) {
        // Same single read of adaptee as above, and it returns the engine's result.
        RtcEngineApi engine = adaptee;
        return engine != null && engine.enableTorch(enable);
    }

    @Override
    public void setVideoMirrorMode(Constant.BRTCVideoMirrorMode mirrorMode) {
        runOrQueue(new SetEncoderMirrorTask(this, mirrorMode));
    }

    @Override
    public void setLocalViewMirror(Constant.BRTCVideoMirrorMode mirrorMode) {
        runOrQueue(new SetLocalViewMirrorTask(this, mirrorMode));
    }

    @Override
    public void takeSnapshot(int userId, IBRTCEventHandler.BRTCSnapShotListener listener) {
        // Queued, so the snapshot request and its listener reach the engine only once it exists.
        runOrQueue(new SnapshotTask(this, userId, listener));
    }

    @Override
    public void setRemoteVideoStreamType(int userId, Constant.BRTCVideoStreamType type) {
        runOrQueue(new SetRemoteStreamTypeTask(this, userId, type));
    }

    @Override
    public boolean sendSeiMessage(byte[] data, int repeatCount) {
        // Not queued. Before the engine exists the message is dropped and false is returned.
        if (adaptee != null) {
            return adaptee.sendSeiMessage(data, repeatCount);
        }
        return false;
    }

    /**
     * Not queued: kept for the next join and applied at once when an engine exists.
     */
    @Override
    public void setExtraParams(String params) {
        extraParameters = params;
        if (adaptee != null) {
            adaptee.setExtraParams(params);
        }
    }

    @Override
    public void setLogLevel(Constant.BRTCLogLevel logLevel) {
        runOrQueue(new SetLogLevelTask(this, logLevel));
    }

    @Override
    public void setSystemVolumeType(Constant.BRTCSystemVolumeType type) {
        runOrQueue(new SetSystemVolumeTask(this, type));
    }

    /**
     * Static helper called from the anonymous handlers. The handler is read once into a local, so
     * the null check and the call use the same object.
     */
    public static void notifyError(BrtcAdapter adapter, int errCode) {
        IBRTCEventHandler handler = adapter.eventHandler;
        if (handler != null) {
            handler.onError(errCode);
        }
    }
}
