package com.baijiayun.brtm.network;

import android.os.Handler;
import android.os.Looper;

import com.baijiayun.brtm.BRTMLogger;
import com.baijiayun.brtm.context.IBRTMWSStatusListener;
import com.baijiayun.brtm.models.BRTMIpAddress;
import com.baijiayun.brtm.models.BRTMJsonModel;
import com.baijiayun.brtm.util.BRTMJsonUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.sdk.core.network.WSConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A server reached over one websocket. Incoming messages are JSON objects that go, by their
 * message_type, to the streams that asked for that type; the status listener hears of failures on
 * the main thread.
 */
public class BRTMWSServer implements WSConnection.WSListener {

    /**
     * Takes the messages of one type.
     */
    public interface OnMessageListener {
        void onMessage(JsonObject message);
    }

    protected final WSConnection wsClient = new WSConnection(this);
    /**
     * The login last sent on the socket; it goes out again, ahead of what waits, after each
     * reconnect, so that the server knows the user again.
     */
    protected volatile String loginRequest;
    private final Map<String, List<OnMessageListener>> messageListeners = new ConcurrentHashMap<>();
    private String address;
    private List<BRTMIpAddress> backupIpAddrs;
    private IBRTMWSStatusListener wsListener;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBackupIpAddrs(List<BRTMIpAddress> backupIpAddrs) {
        this.backupIpAddrs = backupIpAddrs;
    }

    public void setWSListener(IBRTMWSStatusListener wsListener) {
        this.wsListener = wsListener;
    }

    /**
     * Connects to the address, then the backup addresses in turn when it has to reconnect.
     */
    public void connect() {
        List<String> addresses = new ArrayList<>();
        addresses.add(address);
        if (backupIpAddrs != null) {
            for (BRTMIpAddress backup : backupIpAddrs) {
                addresses.add(backup.url);
            }
        }
        wsClient.connect(addresses);
    }

    public void disconnect() {
        wsClient.disconnect();
    }

    public void destroy() {
        wsClient.disconnect();
        messageListeners.clear();
    }

    public WSConnection.WSConnectionState getWSConnectionState() {
        return wsClient.getState();
    }

    public String getCurrentIpAddress() {
        return wsClient.getCurrentAddress();
    }

    public void resetReconnectDelay() {
        wsClient.resetReconnectDelay();
    }

    public synchronized void addMessageListener(String messageType, OnMessageListener listener) {
        List<OnMessageListener> listeners = messageListeners.get(messageType);
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
            messageListeners.put(messageType, listeners);
        }
        listeners.add(listener);
    }

    public void removeMessageListener(OnMessageListener listener) {
        for (List<OnMessageListener> listeners : messageListeners.values()) {
            listeners.remove(listener);
        }
    }

    /**
     * A message as the given model; BRTMJsonModel keeps the whole message in its data.
     */
    @SuppressWarnings("unchecked")
    static <T> T parseMessage(JsonObject message, Class<T> clazz) {
        if (clazz == BRTMJsonModel.class) {
            BRTMJsonModel model = new BRTMJsonModel();
            model.data = message;
            return (T) model;
        }
        return BRTMJsonUtils.parseJsonObject(message, clazz);
    }

    @Override
    public void onMessage(WSConnection ws, String message) {
        JsonObject object = BRTMJsonUtils.toJsonObject(message);
        JsonElement messageType = object.get("message_type");
        List<OnMessageListener> listeners = messageType == null ? null : messageListeners.get(messageType.getAsString());
        if (listeners != null) {
            for (OnMessageListener listener : listeners) {
                listener.onMessage(object);
            }
        }
    }

    @Override
    public void onFailure(WSConnection ws, Throwable exception) {
        BRTMLogger.e("ws failure " + exception);
        if (wsListener != null) {
            new Handler(Looper.getMainLooper()).post(wsListener::onFailure);
        }
    }

    @Override
    public void onReconnect(WSConnection ws) {
        if (loginRequest != null) {
            synchronized (ws) {
                ws.getMessageQueue().remove(loginRequest);
                ws.getMessageQueue().add(0, loginRequest);
            }
        }
    }

    @Override
    public void onStateChanged(WSConnection ws, WSConnection.WSConnectionState state) {
    }
}
