/*
 * Answers each WebSocket upgrade with a Connection: login_req joins it to its room, and
 * message_send is stamped with sender and time, kept in the room's history and sent to every
 * connection there, the sender's included. message_all_req returns that history. Close or failure
 * removes the connection, and the shared maps are only touched under the service's lock.
 */
package org.jaltavia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the chat server (not the vendor's), reached through RoomService's /brtm/cs: login to a room,
 * each message relayed to everyone in the room with its sender (the logged-in user) and time, and the room's
 * messages so far for whoever asks. Rooms live in this object.
 */
final class ChatService {
    private final Map<String, List<Connection>> connections = new HashMap<>();
    private final Map<String, JsonArray> histories = new HashMap<>();

    /** One chat connection; roomId and user are set by its login. */
    private final class Connection extends WebSocketListener {
        WebSocket socket;
        String roomId;
        JsonObject user;

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject message = JsonParser.parseString(text).getAsJsonObject();
            synchronized (ChatService.this) {
                String type = message.get("message_type").getAsString();
                if ("login_req".equals(type)) {
                    socket = webSocket;
                    roomId = message.get("class_id").getAsString();
                    user = message.getAsJsonObject("user");
                    connections.computeIfAbsent(roomId, id -> new ArrayList<>()).add(this);
                    histories.computeIfAbsent(roomId, id -> new JsonArray());
                    webSocket.send("{\"message_type\":\"login_res\",\"code\":0}");
                } else if (roomId != null && "message_send".equals(type)) {
                    JsonObject received = new JsonObject();
                    received.addProperty("message_type", "message_receive");
                    received.add("from", user);
                    received.add("content", message.get("content"));
                    received.addProperty("time", System.currentTimeMillis());
                    histories.get(roomId).add(received);
                    for (Connection connection : connections.get(roomId)) {
                        connection.socket.send(received.toString());
                    }
                } else if (roomId != null && "message_all_req".equals(type)) {
                    JsonObject all = new JsonObject();
                    all.addProperty("message_type", "message_all_res");
                    all.add("message_list", histories.get(roomId));
                    webSocket.send(all.toString());
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            left();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            left();
        }

        private void left() {
            synchronized (ChatService.this) {
                if (roomId != null) connections.get(roomId).remove(this);
            }
        }
    }

    MockResponse connect() {
        return new MockResponse().withWebSocketUpgrade(new Connection());
    }
}
