// Stand-in for the Vloud client: rooms live in this process, so clients in the same room see each other.
package org.dalsano.webrtc.sdk;

import android.content.Context;
import android.util.Log;

import com.baijiayun.Loggable;
import com.baijiayun.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.dalsano.webrtc.sdk.bean.JoinConfig;
import org.dalsano.webrtc.sdk.bean.VloudRoomInfo;

/**
 * Every room change and callback runs on one thread, in call order. A tick every 100 ms feeds
 * 10 ms audio buffers to the sinks and statistics to the streams that report them.
 */
public class VloudClient {
    public enum VideoLowQualityType {
        BALANCED
    }

    static final ScheduledExecutorService EVENTS = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "vloud-standin");
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<String, List<VloudClient>> ROOMS = new HashMap<>();
    private static final Map<String, String> CALL_IDS = new HashMap<>();
    private static final List<VloudClient> CLIENTS = new CopyOnWriteArrayList<>();
    private static ScheduledFuture<?> ticker;
    private static int callCount;
    private static final VloudBeautyManager BEAUTY = new VloudBeautyManager();
    private static Loggable loggable;
    private static Logging.Severity logSeverity = Logging.Severity.LS_INFO;
    /** Field trials as WebRTC keeps them: "name/value/" pairs, one after another. */
    public static String fieldTrials = "";

    final VloudClientObserver observer;
    final List<VloudStream> streams = new CopyOnWriteArrayList<>();
    /** The other clients' streams as this client sees them. */
    final List<VloudStream> remotes = new CopyOnWriteArrayList<>();
    String roomId;
    String userId;
    private int statsIntervalMs;
    private long lastStats;
    public VloudDevice device;
    public int systemVolumeType;

    private VloudClient(VloudClientObserver observer) {
        this.observer = observer;
    }

    public static void setLoggable(Loggable loggable, Logging.Severity severity) {
        VloudClient.loggable = loggable;
        logSeverity = severity;
    }

    /** The client logs each join and leave at info. */
    private static void log(String message) {
        if (loggable != null && logSeverity.compareTo(Logging.Severity.LS_INFO) <= 0) {
            loggable.onLogMessage(message, Logging.Severity.LS_INFO, "VloudClient");
        }
    }

    public static void setOpusEncodeRedundancy(float redundancy) {
    }

    public static void setVideoAdapter(VideoLowQualityType type) {
    }

    public static void initGlobals(Context context) {
    }

    public static void uninitGlobals() {
    }

    public static void initClient(Context context) {
    }

    public static void setLoggingLevel(Logging.Severity severity) {
        logSeverity = severity;
    }

    public static void addFieldTrails(String trials) {
        fieldTrials += trials;
    }

    public static VloudBeautyManager getVloudBeautyManager() {
        return BEAUTY;
    }

    public static synchronized VloudClient create(String sdkKey, VloudClientObserver observer) {
        VloudClient client = new VloudClient(observer);
        CLIENTS.add(client);
        if (ticker == null) {
            ticker = EVENTS.scheduleAtFixedRate(VloudClient::tick, 100, 100, TimeUnit.MILLISECONDS);
        }
        return client;
    }

    /** Returns once the client has left, as the real one's: its observer hears nothing after. */
    public static synchronized void destroy(VloudClient client) {
        client.leaveRoom();
        try {
            EVENTS.submit(() -> { }).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        CLIENTS.remove(client);
        if (CLIENTS.isEmpty() && ticker != null) {
            ticker.cancel(false);
            ticker = null;
        }
    }

    public void AddDevice(VloudDevice device) {
        this.device = device;
    }

    public void statisticsStatus(boolean enable, int intervalMs, int type) {
        statsIntervalMs = enable ? intervalMs : 0;
    }

    public void setSystemVolumeType(int type) {
        systemVolumeType = type;
    }

    /** Telemetry for the vendor's servers; the stand-in only logs it. */
    public void dataChannelSendMessage(String message) {
        Log.v("VloudClient", message);
    }

    public void joinRoom(JoinConfig config, String token) {
        EVENTS.execute(() -> {
            roomId = config.roomId;
            userId = config.userId;
            List<VloudClient> members = ROOMS.get(roomId);
            if (members == null) {
                members = new ArrayList<>();
                ROOMS.put(roomId, members);
                CALL_IDS.put(roomId, "call-" + (++callCount));
            }
            members.add(this);
            log(userId + " joined " + roomId);
            observer.onConnect();
            observer.onRoomJoined(roomId, new VloudRoomInfo(CALL_IDS.get(roomId)));
            if (members.size() > 1) {
                sendUserList(20, 0);
            }
            for (VloudClient other : others()) {
                other.observer.onParticipantJoin(roomId, new VloudUser(userId, new VloudStream[0]));
            }
        });
    }

    public void getUserList(int pageSize, int index) {
        EVENTS.execute(() -> sendUserList(pageSize, index));
    }

    private void sendUserList(int pageSize, int index) {
        List<VloudClient> others = others();
        int from = Math.min(others.size(), index * pageSize);
        int to = Math.min(others.size(), from + pageSize);
        VloudUser[] users = new VloudUser[to - from];
        for (int i = from; i < to; i++) {
            VloudClient other = others.get(i);
            List<VloudStream> published = new ArrayList<>();
            for (VloudStream stream : other.streams) {
                if (stream.published) {
                    published.add(stream.handleFor(this));
                }
            }
            users[i - from] = new VloudUser(other.userId, published.toArray(new VloudStream[0]));
        }
        observer.onUserList(roomId, new VloudClientImp.UsersPageInfo(users, (others.size() + pageSize - 1) / pageSize, index, pageSize));
    }

    /** Leaving unpublishes this client's streams and tells the others. */
    public void leaveRoom() {
        EVENTS.execute(() -> {
            if (roomId == null) {
                return;
            }
            for (VloudStream stream : streams) {
                stream.unpublishNow();
            }
            for (VloudStream remote : remotes) {
                remote.source.handles.remove(remote);
            }
            remotes.clear();
            ROOMS.get(roomId).remove(this);
            log(userId + " left " + roomId);
            for (VloudClient other : others()) {
                other.observer.onParticipantLeft(roomId, new VloudUser(userId, new VloudStream[0]));
            }
            if (ROOMS.get(roomId).isEmpty()) {
                ROOMS.remove(roomId);
            }
            roomId = null;
        });
    }

    public void reConnect(String token, int delayMs) {
        EVENTS.schedule(observer::onReConnect, delayMs, TimeUnit.MILLISECONDS);
    }

    public void addStream(VloudStream stream) {
        stream.client = this;
        streams.add(stream);
    }

    public void removeStream(VloudStream stream) {
        streams.remove(stream);
    }

    /** The other clients in this client's room; call on the event thread. */
    List<VloudClient> others() {
        List<VloudClient> others = new ArrayList<>();
        List<VloudClient> members = roomId == null ? null : ROOMS.get(roomId);
        if (members != null) {
            for (VloudClient member : members) {
                if (member != this) {
                    others.add(member);
                }
            }
        }
        return others;
    }

    private static void tick() {
        long now = System.currentTimeMillis();
        for (VloudClient client : CLIENTS) {
            boolean report = client.statsIntervalMs > 0 && now - client.lastStats >= client.statsIntervalMs;
            if (report) {
                client.lastStats = now;
            }
            for (VloudStream stream : client.streams) {
                stream.tick(report ? client.statsIntervalMs : 0);
            }
            for (VloudStream remote : client.remotes) {
                remote.tick(report ? client.statsIntervalMs : 0);
            }
        }
    }
}
