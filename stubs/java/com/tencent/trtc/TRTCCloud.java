// Stand-in for Tencent TRTC: rooms live in this process, so clouds in the same room see each other's anchors.
package com.tencent.trtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * No media travels. Others see a user once it is an anchor (role 20) in the room, with audio while
 * its microphone is started and unmuted and video while its preview or screen share runs unmuted.
 * The "microphone" is a steady tone at half of the capture volume; statistics are the encoder
 * settings it was given. Callbacks arrive on the main thread, as TRTC's do.
 */
public class TRTCCloud {
    private static final Object LOCK = new Object();
    private static final Map<String, List<TRTCCloud>> ROOMS = new HashMap<>();
    private static TRTCCloud shared;

    private final Handler main = new Handler(Looper.getMainLooper());
    private TRTCCloudListener listener = new TRTCCloudListener() { };
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private String room;
    private String userId;
    private int role;
    private long enterTime;
    public boolean frontCamera = true;
    private boolean audioStarted, audioMuted, previewing, videoMuted, screenSharing, screenPaused;
    private boolean allAudioMuted, allVideoMuted;
    /** Whether audio, video has been sent since entering the room. */
    private boolean sentAudio, sentVideo;
    /** A user's own mute setting, over the all-users one made before it. */
    private final Map<String, Boolean> audioMutes = new HashMap<>();
    private final Map<String, Boolean> videoMutes = new HashMap<>();
    private final Map<String, Integer> remoteStreamTypes = new HashMap<>();
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    /** What this cloud's listener was told of each remote anchor: {audio, video}. */
    private final Map<String, boolean[]> seen = new HashMap<>();
    private TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
    private TRTCCloudDef.TRTCVideoEncParam smallParam;
    private int audioQuality = 2;
    private int captureVolume = 100;
    private int playoutVolume = 100;
    private int volumeInterval;
    private int priorStreamType;
    private long sendBytes, receiveBytes;
    public TXCloudVideoView localView;
    public int localFillMode, gSensorMode, encoderRotation, audioRoute, systemVolumeType, zoom;
    public boolean encoderMirror, torch;
    public TRTCCloudDef.TRTCRenderParams localRenderParams;
    public TRTCCloudDef.TRTCNetworkQosParam networkQosParam;
    public final Map<String, Integer> remoteFillModes = new HashMap<>();

    /** A cloud of its own, e.g. a second user in a test; the app uses sharedInstance. */
    public TRTCCloud(Context context) {
    }

    public static TRTCCloud sharedInstance(Context context) {
        synchronized (LOCK) {
            if (shared == null) {
                shared = new TRTCCloud(context);
            }
            return shared;
        }
    }

    public static void destroySharedInstance() {
        synchronized (LOCK) {
            if (shared != null) {
                shared.leave();
                shared = null;
            }
        }
    }

    /**
     * Always this fixed string, whatever is linked; TRTC returns the version of the SDK actually
     * loaded.
     */
    public static String getSDKVersion() {
        return "8.4.9947";
    }

    /**
     * The level is ignored; nothing is logged.
     */
    public static void setLogLevel(int level) {
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    /** The room is strGroupId of businessInfo when given, else roomId. */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        String groupId = null;
        try {
            groupId = params.businessInfo == null ? null : new JSONObject(params.businessInfo).optString("strGroupId", null);
        } catch (Exception e) {
            // not JSON: the numeric room id is used
        }
        synchronized (LOCK) {
            // A cloud already in a room leaves it first, with no onExitRoom, and the old room's
            // members get onRemoteUserLeaveRoom.
            leave();
            room = groupId != null ? groupId : String.valueOf(params.roomId);
            userId = params.userId;
            role = params.role;
            enterTime = SystemClock.elapsedRealtime();
            sentAudio = sentVideo = false;
            List<TRTCCloud> members = ROOMS.get(room);
            if (members == null) {
                members = new ArrayList<>();
                ROOMS.put(room, members);
            }
            members.add(this);
            // Entry always succeeds, reported as at least 1 ms, so the value is never 0; TRTC
            // passes a negative error code when entry fails, which never happens here.
            post(() -> listener.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - enterTime)));
            sync(room);
            main.postDelayed(statisticsTask, 2000);
            enableAudioVolumeEvaluation(volumeInterval);
        }
    }

    public void exitRoom() {
        synchronized (LOCK) {
            if (leave()) {
                post(() -> listener.onExitRoom(0));
            }
        }
    }

    private boolean leave() {
        if (room == null) {
            return false;
        }
        String left = room;
        ROOMS.get(left).remove(this);
        if (ROOMS.get(left).isEmpty()) {
            ROOMS.remove(left);
        }
        room = null;
        seen.clear();
        main.removeCallbacks(statisticsTask);
        main.removeCallbacks(volumeTask);
        sync(left);
        return true;
    }

    public void switchRole(int role) {
        update(() -> this.role = role);
        // Always reports success; TRTC reports a nonzero code when the switch fails.
        post(() -> listener.onSwitchRole(0, ""));
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        update(() -> {
            this.frontCamera = frontCamera;
            localView = view;
            previewing = true;
        });
        post(() -> listener.onCameraDidReady());
    }

    public void stopLocalPreview() {
        update(() -> previewing = false);
    }

    public void muteLocalVideo(boolean mute) {
        update(() -> videoMuted = mute);
    }

    public void startLocalAudio() {
        update(() -> audioStarted = true);
        post(() -> listener.onMicDidReady());
    }

    public void stopLocalAudio() {
        update(() -> audioStarted = false);
    }

    public void muteLocalAudio(boolean mute) {
        update(() -> audioMuted = mute);
    }

    public void startScreenCapture(TRTCCloudDef.TRTCVideoEncParam params, TRTCCloudDef.TRTCScreenShareParams shareParams) {
        update(() -> {
            if (params != null) {
                encParam = params;
            }
            screenSharing = true;
            screenPaused = false;
        });
        post(() -> listener.onScreenCaptureStarted());
    }

    public void pauseScreenCapture() {
        update(() -> screenPaused = true);
        post(() -> listener.onScreenCapturePaused());
    }

    public void resumeScreenCapture() {
        update(() -> screenPaused = false);
        post(() -> listener.onScreenCaptureResumed());
    }

    public void stopScreenCapture() {
        update(() -> screenSharing = false);
        post(() -> listener.onScreenCaptureStopped(0));
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam params) {
        encParam = params;
    }

    public int enableEncSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam params) {
        smallParam = enable ? params : null;
        return 0;
    }

    public void setAudioQuality(int quality) {
        audioQuality = quality;
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId) {
        remoteViews.remove(userId);
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        audioMutes.put(userId, mute);
    }

    public void muteRemoteVideoStream(String userId, boolean mute) {
        videoMutes.put(userId, mute);
    }

    public void muteAllRemoteAudio(boolean mute) {
        allAudioMuted = mute;
        audioMutes.clear();
    }

    public void muteAllRemoteVideoStreams(boolean mute) {
        allVideoMuted = mute;
        videoMutes.clear();
    }

    private static boolean muted(Map<String, Boolean> mutes, boolean all, String userId) {
        Boolean mute = mutes.get(userId);
        return mute != null ? mute : all;
    }

    /** 0 big, 1 small */
    public void setRemoteVideoStreamType(String userId, int streamType) {
        remoteStreamTypes.put(userId, streamType);
    }

    public void setPriorRemoteVideoStreamType(int streamType) {
        priorStreamType = streamType;
    }

    public void setLocalViewFillMode(int mode) {
        localFillMode = mode;
    }

    public void setRemoteViewFillMode(String userId, int mode) {
        remoteFillModes.put(userId, mode);
    }

    public void setLocalRenderParams(TRTCCloudDef.TRTCRenderParams params) {
        localRenderParams = params;
    }

    public void setGSensorMode(int mode) {
        gSensorMode = mode;
    }

    public void setVideoEncoderMirror(boolean mirror) {
        encoderMirror = mirror;
    }

    public void setVideoEncoderRotation(int rotation) {
        encoderRotation = rotation;
    }

    public void setNetworkQosParam(TRTCCloudDef.TRTCNetworkQosParam params) {
        networkQosParam = params;
    }

    public void setAudioRoute(int route) {
        audioRoute = route;
    }

    public void setSystemVolumeType(int type) {
        systemVolumeType = type;
    }

    public void setAudioCaptureVolume(int volume) {
        captureVolume = volume;
    }

    public int getAudioCaptureVolume() {
        return captureVolume;
    }

    public void setAudioPlayoutVolume(int volume) {
        playoutVolume = volume;
    }

    public int getAudioPlayoutVolume() {
        return playoutVolume;
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    /** Reports every interval ms (0 stops), while in a room, the volume of this user ("") and of the anchors heard. */
    public void enableAudioVolumeEvaluation(int interval) {
        volumeInterval = interval;
        main.removeCallbacks(volumeTask);
        if (interval > 0 && room != null) {
            main.postDelayed(volumeTask, interval);
        }
    }

    private final Runnable volumeTask = new Runnable() {
        @Override
        public void run() {
            ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes = new ArrayList<>();
            int total = 0;
            synchronized (LOCK) {
                // Volumes are computed, not measured: capture 100 gives 50 here, and with playout
                // 60 a remote anchor's 50 is heard as 50 × 60 / 100 = 30.
                volumes.add(volume("", audioStarted && !audioMuted ? captureVolume / 2 : 0));
                for (TRTCCloud other : others()) {
                    int heard = other.sendsAudio() && !muted(audioMutes, allAudioMuted, other.userId)
                            ? other.captureVolume / 2 * playoutVolume / 100 : 0;
                    volumes.add(volume(other.userId, heard));
                }
            }
            for (TRTCCloudDef.TRTCVolumeInfo info : volumes) {
                total = Math.max(total, info.volume);
            }
            listener.onUserVoiceVolume(volumes, total);
            main.postDelayed(this, volumeInterval);
        }
    };

    private static TRTCCloudDef.TRTCVolumeInfo volume(String userId, int volume) {
        TRTCCloudDef.TRTCVolumeInfo info = new TRTCCloudDef.TRTCVolumeInfo();
        info.userId = userId;
        info.volume = volume;
        return info;
    }

    /** Every 2 s while in a room: what this user sends and what it receives. */
    private final Runnable statisticsTask = new Runnable() {
        @Override
        public void run() {
            TRTCStatistics statistics = new TRTCStatistics();
            // A fixed figure per quality setting, not a measured rate: 1 gives 16 kbps, 3 gives
            // 128, any other value 48.
            int audioKbps = audioQuality == 1 ? 16 : audioQuality == 3 ? 128 : 48;
            synchronized (LOCK) {
                if (sendsAudio() || sendsVideo()) {
                    statistics.localArray.add(local(sendsVideo() ? encParam : null, sendsAudio() ? audioKbps : 0, 0));
                    if (sendsVideo() && smallParam != null) {
                        statistics.localArray.add(local(smallParam, 0, 1));
                    }
                }
                for (TRTCCloud other : others()) {
                    TRTCStatistics.TRTCRemoteStatistics remote = new TRTCStatistics.TRTCRemoteStatistics();
                    remote.userId = other.userId;
                    Integer type = remoteStreamTypes.get(other.userId);
                    // The small stream is used only when that anchor encodes one and this viewer
                    // asked for type 1, by its per-user setting or else the prior type.
                    boolean small = other.smallParam != null && (type != null ? type : priorStreamType) == 1;
                    TRTCCloudDef.TRTCVideoEncParam video = small ? other.smallParam : other.encParam;
                    if (other.sendsVideo() && !muted(videoMutes, allVideoMuted, other.userId)) {
                        remote.width = video.videoResolution / 10000;
                        remote.height = video.videoResolution % 10000;
                        remote.frameRate = video.videoFps;
                        remote.videoBitrate = video.videoBitrate;
                        remote.streamType = small ? 1 : 0;
                    }
                    if (other.sendsAudio() && !muted(audioMutes, allAudioMuted, other.userId)) {
                        remote.audioBitrate = other.audioQuality == 1 ? 16 : other.audioQuality == 3 ? 128 : 48;
                        remote.audioSampleRate = 48000;
                    }
                    statistics.remoteArray.add(remote);
                }
            }
            for (TRTCStatistics.TRTCLocalStatistics local : statistics.localArray) {
                // Totals grow by each bitrate held over the 2 s tick: 48 kbps of audio adds 48 ×
                // 2000 / 8 = 12000 bytes.
                sendBytes += (local.videoBitrate + local.audioBitrate) * 2000L / 8;
            }
            for (TRTCStatistics.TRTCRemoteStatistics remote : statistics.remoteArray) {
                receiveBytes += (remote.videoBitrate + remote.audioBitrate) * 2000L / 8;
            }
            statistics.sendBytes = sendBytes;
            statistics.receiveBytes = receiveBytes;
            listener.onStatistics(statistics);
            main.postDelayed(this, 2000);
        }
    };

    private static TRTCStatistics.TRTCLocalStatistics local(TRTCCloudDef.TRTCVideoEncParam video, int audioKbps, int streamType) {
        TRTCStatistics.TRTCLocalStatistics local = new TRTCStatistics.TRTCLocalStatistics();
        if (video != null) {
            local.width = video.videoResolution / 10000;
            local.height = video.videoResolution % 10000;
            local.frameRate = video.videoFps;
            local.videoBitrate = video.videoBitrate;
        }
        local.audioBitrate = audioKbps;
        local.audioSampleRate = audioKbps > 0 ? 48000 : 0;
        local.streamType = streamType;
        return local;
    }

    /** A black picture of the user's video size, or null while that user sends no video. */
    public void snapshotVideo(String userId, int streamType, TRTCCloudListener.TRTCSnapshotListener snapshotListener) {
        TRTCCloudDef.TRTCVideoEncParam video = null;
        synchronized (LOCK) {
            if (userId == null) {
                video = previewing || screenSharing ? encParam : null;
            } else {
                for (TRTCCloud other : others()) {
                    if (other.userId.equals(userId) && other.sendsVideo()) {
                        video = other.encParam;
                    }
                }
            }
        }
        // The bitmap is empty, sized from the big-stream encoder setting; streamType is not used,
        // and no video picture is taken as TRTC's snapshot does.
        Bitmap bitmap = video == null ? null
                : Bitmap.createBitmap(video.videoResolution / 10000, video.videoResolution % 10000, Bitmap.Config.ARGB_8888);
        post(() -> snapshotListener.onSnapshotComplete(bitmap));
    }

    /** SEI rides on the video, so it reaches the others only while this user sends video. */
    public boolean sendSEIMsg(byte[] data, int repeatCount) {
        // repeatCount is ignored and each anchor gets the message once; audience members get
        // nothing, since others() lists anchors only, unlike TRTC, where they also receive SEI.
        synchronized (LOCK) {
            if (!sendsVideo()) {
                return false;
            }
            for (TRTCCloud other : others()) {
                other.post(() -> other.listener.onRecvSEIMsg(userId, data));
            }
            return true;
        }
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void setZoom(int distance) {
        if (isCameraZoomSupported()) {
            zoom = distance;
        }
    }

    public boolean enableTorch(boolean enable) {
        torch = enable && isCameraTorchSupported();
        return torch == enable;
    }

    public boolean isCameraTorchSupported() {
        Camera.Parameters parameters = cameraParameters();
        return parameters != null && parameters.getSupportedFlashModes() != null
                && parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public boolean isCameraZoomSupported() {
        Camera.Parameters parameters = cameraParameters();
        return parameters != null && parameters.isZoomSupported();
    }

    /** The device camera on the side in use, through android.hardware.Camera. */
    private Camera.Parameters cameraParameters() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if ((info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) == frontCamera) {
                // Opens the device camera just to read its parameters; Camera.open throws a
                // RuntimeException when another client holds that camera.
                Camera camera = Camera.open(i);
                try {
                    return camera.getParameters();
                } finally {
                    camera.release();
                }
            }
        }
        return null;
    }

    private boolean sendsAudio() {
        return room != null && role == 20 && audioStarted && !audioMuted;
    }

    private boolean sendsVideo() {
        return room != null && role == 20 && (previewing || screenSharing && !screenPaused) && !videoMuted;
    }

    private List<TRTCCloud> others() {
        List<TRTCCloud> others = new ArrayList<>();
        if (room != null) {
            for (TRTCCloud member : ROOMS.get(room)) {
                if (member != this && member.role == 20) {
                    others.add(member);
                }
            }
        }
        return others;
    }

    private void update(Runnable change) {
        synchronized (LOCK) {
            change.run();
            if (room != null) {
                // Each first-frame callback fires once per room stay, at the first change that
                // makes this user send; enterRoom resets both flags.
                if (!sentAudio && (sentAudio = sendsAudio())) {
                    post(() -> listener.onSendFirstLocalAudioFrame());
                }
                if (!sentVideo && (sentVideo = sendsVideo())) {
                    post(() -> listener.onSendFirstLocalVideoFrame(0));
                }
                sync(room);
            }
        }
    }

    /** Tells each member of the room what changed among the anchors it sees. */
    private static void sync(String room) {
        // Compares each viewer's seen map with the anchors now in the room; unchanged flags post
        // nothing, and an id no longer there brings onRemoteUserLeaveRoom.
        List<TRTCCloud> members = ROOMS.containsKey(room) ? ROOMS.get(room) : new ArrayList<>();
        for (TRTCCloud viewer : members) {
            Set<String> gone = new HashSet<>(viewer.seen.keySet());
            for (TRTCCloud other : viewer.others()) {
                gone.remove(other.userId);
                boolean[] now = {other.sendsAudio(), other.sendsVideo()};
                boolean[] before = viewer.seen.put(other.userId, now);
                String id = other.userId;
                // A new anchor's flags are compared with false, so one already sending gets enter
                // then available true, and one sending nothing gets only enter.
                if (before == null) {
                    viewer.post(() -> viewer.listener.onRemoteUserEnterRoom(id));
                    before = new boolean[2];
                }
                if (before[0] != now[0]) {
                    viewer.post(() -> viewer.listener.onUserAudioAvailable(id, now[0]));
                }
                if (before[1] != now[1]) {
                    viewer.post(() -> viewer.listener.onUserVideoAvailable(id, now[1]));
                }
            }
            for (String id : gone) {
                viewer.seen.remove(id);
                viewer.post(() -> viewer.listener.onRemoteUserLeaveRoom(id, 0));
            }
        }
    }

    private void post(Runnable callback) {
        main.post(callback);
    }
}
