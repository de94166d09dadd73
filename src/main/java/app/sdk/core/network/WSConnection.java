/*
 * Keeps one OkHttp websocket per instance behind a state of Idle, Connecting, Connected,
 * Reconnecting or Disconnected, guarded by the instance lock. connect opens the first address.
 * SocketListener callbacks run on OkHttp threads and ignore any socket that is no longer
 * webSocket, so a replaced socket's late events do nothing. onFailure schedules reconnect on a
 * shared scheduler thread, which moves to the next address and opens a new socket. onOpen then
 * flushes the queue and reports Connected. Listener calls are made outside the lock.
 */
package app.sdk.core.network;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * A websocket connection on OkHttp. Messages sent while it is not connected wait in the message
 * queue and go out once it is. When the connection fails it reconnects, going round the addresses
 * with a growing delay, until disconnect() is called; a close by the server ends it.
 */
public class WSConnection {

    public enum WSConnectionState {
        Idle, Connecting, Connected, Reconnecting, Disconnected
    }

    public interface WSListener {
        void onMessage(WSConnection ws, String message);

        void onFailure(WSConnection ws, Throwable exception);

        void onReconnect(WSConnection ws);

        void onStateChanged(WSConnection ws, WSConnectionState state);
    }

    /**
     * Each failure adds 500 ms to the next delay, up to 5000: waits go 500, 1000, ..., 5000 and
     * stay there until resetReconnectDelay.
     */
    private static final long RECONNECT_DELAY_STEP = 500;
    private static final long RECONNECT_DELAY_MAX = 5000;
    /**
     * Shared by all instances; the 30 s ping lets OkHttp notice a dead link and report it through
     * onFailure.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder().pingInterval(30, TimeUnit.SECONDS).build();
    /**
     * One daemon thread serves reconnects for every instance and doesn't keep the JVM alive; a
     * slow onReconnect delays the others.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ws-reconnect");
        thread.setDaemon(true);
        return thread;
    });

    private final WSListener listener;
    /**
     * Read and changed under the instance lock; getMessageQueue returns this list itself, not a
     * copy.
     */
    private final List<String> messageQueue = new ArrayList<>();
    private List<String> addresses = new ArrayList<>();
    /**
     * Index into addresses of the socket being opened or open; reconnect wraps it with modulo.
     */
    private int addressIndex;
    private WebSocket webSocket;
    /**
     * Kept so disconnect can cancel it; reconnect clears it once it starts running.
     */
    private ScheduledFuture<?> pendingReconnect;
    private long reconnectDelay = RECONNECT_DELAY_STEP;
    private WSConnectionState state = WSConnectionState.Idle;

    public WSConnection(WSListener listener) {
        this.listener = listener;
    }

    /**
     * Connects to the first address; the others are tried in turn when reconnecting.
     */
    public synchronized void connect(List<String> addresses) {
        // The copy keeps later changes by the caller out of the rotation; an empty list makes open
        // throw IndexOutOfBoundsException from get(0).
        this.addresses = new ArrayList<>(addresses);
        addressIndex = 0;
        open(WSConnectionState.Connecting);
    }

    public void disconnect() {
        WebSocket closing;
        synchronized (this) {
            // cancel(false) stops a reconnect that has not started; one already running is not
            // interrupted.
            if (pendingReconnect != null) {
                pendingReconnect.cancel(false);
                pendingReconnect = null;
            }
            messageQueue.clear();
            // Taken out under the lock and closed outside it; with webSocket null, isCurrent
            // rejects any later callback from this socket.
            closing = webSocket;
            webSocket = null;
        }
        if (closing != null) {
            closing.close(1000, null);
        }
        setState(WSConnectionState.Disconnected);
    }

    public void sendMessage(String message) {
        WebSocket target;
        synchronized (this) {
            // Every state but Connected queues, Idle and Disconnected included; such messages go
            // out on the next successful open.
            if (state != WSConnectionState.Connected) {
                messageQueue.add(message);
                return;
            }
            target = webSocket;
        }
        target.send(message);
    }

    /**
     * The messages waiting for the connection.
     */
    public List<String> getMessageQueue() {
        return messageQueue;
    }

    public synchronized WSConnectionState getState() {
        return state;
    }

    public synchronized String getCurrentAddress() {
        // Null before the first connect; otherwise the address last opened or being opened.
        return addresses.isEmpty() ? null : addresses.get(addressIndex);
    }

    /**
     * Call after a good connection so the next failure waits 500 ms again; this class never calls
     * it itself.
     */
    public synchronized void resetReconnectDelay() {
        reconnectDelay = RECONNECT_DELAY_STEP;
    }

    private void setState(WSConnectionState newState) {
        synchronized (this) {
            // Equal states are not reported again, so listeners hear each change once.
            if (state == newState) {
                return;
            }
            state = newState;
        }
        listener.onStateChanged(this, newState);
    }

    private void open(WSConnectionState openingState) {
        WebSocket old;
        synchronized (this) {
            old = webSocket;
            // The new socket is stored before the old one is cancelled, so the old one's failure
            // callback fails isCurrent and schedules no extra reconnect.
            webSocket = client.newWebSocket(new Request.Builder().url(addresses.get(addressIndex)).build(), new SocketListener());
        }
        if (old != null) {
            old.cancel();
        }
        // After a failure the state is already Reconnecting, so this call reports nothing new.
        setState(openingState);
    }

    private void reconnect() {
        synchronized (this) {
            pendingReconnect = null;
            // Rotates through addresses: with three, index 2 goes back to 0.
            addressIndex = (addressIndex + 1) % addresses.size();
        }
        listener.onReconnect(this);
        synchronized (this) {
            // onReconnect may have given the connection up
            if (state == WSConnectionState.Disconnected) {
                return;
            }
        }
        open(WSConnectionState.Reconnecting);
    }

    private class SocketListener extends WebSocketListener {
        private boolean isCurrent(WebSocket socket) {
            synchronized (WSConnection.this) {
                return socket == webSocket;
            }
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            List<String> queued;
            synchronized (WSConnection.this) {
                if (socket != webSocket) {
                    return;
                }
                // Queued messages are copied and cleared under the lock, then sent in order
                // outside it. State is set directly so listeners hear Connected only after the
                // flush.
                queued = new ArrayList<>(messageQueue);
                messageQueue.clear();
                state = WSConnectionState.Connected;
            }
            for (String message : queued) {
                socket.send(message);
            }
            listener.onStateChanged(WSConnection.this, WSConnectionState.Connected);
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            if (isCurrent(socket)) {
                listener.onMessage(WSConnection.this, text);
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // Answers the server's close with 1000 for any socket; for the current one the
            // connection ends as Disconnected and no reconnect is scheduled.
            socket.close(1000, null);
            if (isCurrent(socket)) {
                synchronized (WSConnection.this) {
                    webSocket = null;
                }
                setState(WSConnectionState.Disconnected);
            }
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            if (!isCurrent(socket)) {
                return;
            }
            long delay;
            synchronized (WSConnection.this) {
                delay = reconnectDelay;
                reconnectDelay = Math.min(reconnectDelay + RECONNECT_DELAY_STEP, RECONNECT_DELAY_MAX);
                // The delay used is the value before growing, so the first failure waits 500 ms
                // and the second 1000 ms; the future is kept for disconnect.
                pendingReconnect = scheduler.schedule(WSConnection.this::reconnect, delay, TimeUnit.MILLISECONDS);
            }
            // Listeners hear Reconnecting before onFailure, and the scheduled reconnect may
            // already be running by then.
            setState(WSConnectionState.Reconnecting);
            listener.onFailure(WSConnection.this, t);
        }
    }
}
