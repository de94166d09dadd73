/*
 * Shared base for RTC engine adapters: the constructor copies settings from EngineParams, starts a
 * named worker HandlerThread and creates handlers for it and for the main looper, and release
 * stops that thread again. Between those calls, subclasses use the build* helpers to assemble Gson
 * objects for stream, size and device options, and buildReport wraps such options into a
 * serialized action report stamped with user, room, timestamps and a running sequence number.
 * getNetworkType classifies the current connection for the device info. hasFlag, stripLastSegment
 * and parseUserId are small helpers over the shared flags, separator and user fields.
 */
package app.jaltavia.adapter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import app.rtc.brtc.adapter.network.NetworkType;
import app.rtc.brtc.adapter.network.RtcUserIdUtil;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.UUID;

import org.jaltavia.sdk.model.BRTCUser;

public abstract class AbstractRtcEngine implements RtcEngineApi {

    public Gson json = new Gson();
    public String sdkKey;
    public Context context;
    public Handler workHandler;
    public Handler mainHandler;

    public HandlerThread workThread;
    public BRTCUser user;

    /**
     * Starts at 2 but is always overwritten by the constructor from EngineParams.
     */
    public int logLevel = 2;
    /**
     * Delimiter that stripLastSegment searches for inside stream ids.
     */
    public String separator;
    /**
     * Per-report counter that buildReport increments and release resets to 0.
     */
    public int seqNumber = 0;

    /**
     * Set once from the constructor's name and copied into every report's webrtcType field.
     */
    public int webrtcType;

    /**
     * Bit set tested by hasFlag; nothing in this class assigns it.
     */
    public int flags;

    /**
     * The name both labels the worker thread and selects webrtcType; the thread is started before
     * getLooper is called, because the looper only exists once the thread runs.
     */
    public AbstractRtcEngine(EngineParams params, String name) {
        this.context = params.context;
        this.sdkKey = params.sdkKey;
        this.separator = params.separator;
        this.logLevel = params.logLevel;

        workThread = new HandlerThread(name);
        workThread.start();

        workHandler = new Handler(workThread.getLooper());
        mainHandler = new Handler(context.getMainLooper());

        // "TBRTC" gives 1, while "BBRTC" and any other name, such as "XRTC", give 0.
        switch (name) {
            case "BBRTC":
                webrtcType = 0;
                break;
            case "TBRTC":
                webrtcType = 1;
                break;
            default:
                webrtcType = 0;
                break;
        }
    }

    /**
     * quitSafely lets messages that are already due run before the looper stops, and join waits at
     * most 2000 ms for that, so the thread can outlive the call. Both handlers become null, so
     * code posting to them afterwards must check for null. Resetting seqNumber makes the next
     * report start again at seq 0.
     */
    public void release() {
        seqNumber = 0;
        if (workThread != null) {
            workThread.quitSafely();
            try {
                workThread.join(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            workThread = null;
            workHandler = null;
        }
        mainHandler = null;
    }

    /**
     * Each call consumes one sequence number: with seqNumber at 4 this report carries seq 4 and
     * the next gets 5. ts is the build time, separate from the caller's sendTs and receiveTs, and
     * eid is a fresh random UUID per report. user must be set beforehand because its id is read
     * here. status goes into the success field unchanged.
     */
    public String buildReport(String action, JsonObject data, String room, String callId, long requestTime, long responseTime, int status) {
        JsonObject params = new JsonObject();

        params.addProperty("type", "action");
        params.addProperty("room", room);
        params.addProperty("user", String.valueOf(user.getUserId()));
        params.addProperty("callId", callId);
        params.addProperty("ts", System.currentTimeMillis());
        params.addProperty("action", action);
        params.addProperty("sendTs", requestTime);
        params.addProperty("receiveTs", responseTime);
        params.addProperty("eid", UUID.randomUUID().toString());
        params.addProperty("seq", seqNumber++);
        params.addProperty("success", status);

        params.addProperty("platform", "Android");
        params.addProperty("version", "1");
        // 0为BBRTC，1为TBRTC
        params.addProperty("webrtcType", webrtcType);

        // With null data the options key is left out entirely rather than written as JSON null.
        if (data != null) {
            params.add("options", data);
        }
        return json.toJson(params);
    }

    /**
     * device joins manufacturer and model with no separator, role is fixed to "anchor", and ua and
     * ip are always sent as empty strings.
     */
    public JsonObject buildDeviceInfo() {

        JsonObject options = new JsonObject();

        options.addProperty("device", Build.MANUFACTURER + Build.MODEL);
        options.addProperty("network", getNetworkType());
        options.addProperty("platform", "Android");
        options.addProperty("role", "anchor");
        options.addProperty("version", "1");

        options.addProperty("ua", "");
        options.addProperty("ip", "");

        return options;
    }

    /**
     * Ethernet wins when it is connected or still connecting. Otherwise the active network
     * decides: none or unavailable gives NETWORK_NO, Wi-Fi gives NETWORK_WIFI, any type that is
     * neither Wi-Fi nor mobile gives unknown, and mobile subtypes are grouped below. The system
     * service is looked up through RtcUserIdUtil's context, not the context field.
     */
    public final String getNetworkType() {
        // Starting at NETWORK_3G lets the 3G subtype group below leave the value untouched.
        NetworkType nwInfo = NetworkType.NETWORK_3G;
        NetworkType unknown = NetworkType.NETWORK_UNKNOWN;

        ConnectivityManager manager = (ConnectivityManager) RtcUserIdUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean ethernetConnected = false;
        if (manager != null) {
            NetworkInfo ethernetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if (ethernetInfo != null) {
                NetworkInfo.State state = ethernetInfo.getState();
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    ethernetConnected = true;
                }
            }
        }

        if (ethernetConnected) {
            nwInfo = NetworkType.NETWORK_ETHERNET;
        } else {
            ConnectivityManager activeManager = (ConnectivityManager) RtcUserIdUtil.getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info;
            if (activeManager == null) {
                info = null;
            } else {
                info = activeManager.getActiveNetworkInfo();
            }
            if (info != null && info.isAvailable()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    nwInfo = NetworkType.NETWORK_WIFI;
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // Subtype codes are sorted into the 2G, 3G and 4G groups exactly as listed; a
                    // code in none of the lists falls to the default branch.
                    switch (info.getSubtype()) {
                        case 1:
                        case 2:
                        case 4:
                        case 7:
                        case 11:
                        case 16:
                            nwInfo = NetworkType.NETWORK_2G;
                            break;
                        case 3:
                        case 5:
                        case 6:
                        case 8:
                        case 9:
                        case 10:
                        case 12:
                        case 14:
                        case 15:
                        case 17:
                            // 3G subtypes keep the initial value
                            break;
                        case 13:
                        case 18:
                            nwInfo = NetworkType.NETWORK_4G;
                            break;
                        default: {
                            // other subtypes count as 3G only when named as such
                            String subtypeName = info.getSubtypeName();
                            // A subtype name such as "wcdma" (case ignored) keeps the initial 3G
                            // value, while any other name gives unknown.
                            if (!subtypeName.equalsIgnoreCase("TD-SCDMA") && !subtypeName.equalsIgnoreCase("WCDMA")
                                    && !subtypeName.equalsIgnoreCase("CDMA2000")) {
                                nwInfo = unknown;
                            }
                            break;
                        }
                    }
                } else {
                    nwInfo = unknown;
                }
            } else {
                nwInfo = NetworkType.NETWORK_NO;
            }
        }

        String type;
        // mapped by the declaration order of NetworkType
        switch (nwInfo.ordinal()) {
            case 0:
                type = "ethernet";
                break;
            case 1:
                type = "wifi";
                break;
            case 2:
                type = "5g";
                break;
            case 3:
                type = "4g";
                break;
            case 4:
                type = "3g";
                break;
            case 5:
                type = "2g";
                break;
            default:
                type = "unknown";
                break;
        }
        return type;
    }


    /**
     * Nests video (w, h, fps, bitrate, codec) and audio (bitrate, codec) under attribute, with
     * fixed microphone and camera id strings. Each boolean goes to the key at its position:
     * autoPublish to audio, autoSubscribe to video, mute to audio_enable, defaultVideoStream to
     * video_enable.
     */
    public JsonObject buildStreamParams(String stream,
                               boolean autoPublish,
                               boolean autoSubscribe,
                               boolean mute,
                               boolean defaultVideoStream,
                               int w,
                               int h,
                               int fps,
                               int bitrate,
                               String codec,
                               int audioBitrate,
                               String audioCodec) {
        JsonObject params = new JsonObject();
        params.addProperty("microphoneId", "audio device");
        params.addProperty("cameraId", "camera");
        params.addProperty("stream", stream);
        params.addProperty("audio", autoPublish);
        params.addProperty("video", autoSubscribe);
        params.addProperty("audio_enable", mute);
        params.addProperty("video_enable", defaultVideoStream);

        JsonObject video = new JsonObject();
        video.addProperty("w", w);
        video.addProperty("h", h);
        video.addProperty("fps", fps);
        video.addProperty("bitrate", bitrate);
        video.addProperty("codec", codec);

        JsonObject audio = new JsonObject();
        audio.addProperty("bitrate", audioBitrate);
        audio.addProperty("codec", audioCodec);

        JsonObject attribute = new JsonObject();
        attribute.add("video", video);
        attribute.add("audio", audio);

        params.add("attribute", attribute);
        return params;
    }

    public JsonObject buildSizeParams(int w, int h) {
        JsonObject params = new JsonObject();
        params.addProperty("width", w);
        params.addProperty("height", h);
        return params;
    }

    public JsonObject buildAudioVideoParams(boolean audio, boolean video, String stream) {
        JsonObject params = new JsonObject();
        params.addProperty("audio", audio);
        params.addProperty("video", video);
        params.addProperty("stream", stream);
        return params;
    }

    public JsonObject buildStreamIdParams(String stream) {
        JsonObject params = new JsonObject();
        params.addProperty("stream", stream);
        return params;
    }

    /**
     * Produces the same single-key object as buildStreamIdParams.
     */
    public JsonObject buildStreamIdOnlyParams(String stream) {
        JsonObject params = new JsonObject();
        params.addProperty("stream", stream);
        return params;
    }

    /**
     * True only when every bit of flag is set in flags: with flags 0b0110, flag 0b0010 gives true
     * and 0b0011 gives false; flag 0 always gives true.
     */
    public final boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }

    /**
     * Cuts at the last occurrence of separator: with separator "_", "room_12_cam" gives "room_12".
     * A stream without the separator, or with it only at index 0, gives an empty string.
     */
    public String stripLastSegment(String stream) {
        int index = stream.lastIndexOf(separator);
        if (index <= 0) {
            return "";
        }
        return stream.substring(0, index);
    }

    /**
     * Null or empty text falls back to the current user's id, so user must be set; numeric text is
     * parsed, e.g. "1024" gives 1024; anything else, such as "abc" or a number beyond int range,
     * yields -1.
     */
    public int parseUserId(String userId) {
        int id = -1;
        if (userId == null || userId.isEmpty()) {
            return user.getUserId();
        }
        try {
            id = Integer.parseInt(userId);
        } catch (NumberFormatException e) {
        }
        return id;
    }
}
