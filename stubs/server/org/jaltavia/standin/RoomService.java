/*
 * Serves clients in three steps: a POST to the enter path whose sig matches app, room and user
 * gets the room, made with a random token on first entry, and the master socket address on the
 * request's Host. The master socket answers server_info_req with a user id numbered 1, 2, … per
 * new user number, plus the room and chat addresses, then closes. A room socket's messages are
 * ignored until a login_req with that room's id and token; after it, shapes go to ShapeService,
 * the types below are answered here and the rest go to DocService. Entering, server info, room
 * messages and leaving all lock this object.
 */
package org.jaltavia.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the room services (not the vendor's servers): the enter-room call, the master server
 * (it tells where the room and chat servers are), the room server (users, commands, broadcasts and
 * their cache, abilities, login conflict; documents and pages through DocService, which also answers
 * the document endpoints) and the chat server's login. Rooms live in this object.
 */
public final class RoomService implements StandInServer.Service {
    static final String ENTER_PATH = "/vrm/api/rmc/room/enter";
    static final String MASTER_PATH = "/brtm/ms";
    static final String ROOM_PATH = "/brtm/rs";
    static final String CHAT_PATH = "/brtm/cs";

    /** A room: its token, abilities, broadcast cache and the logged-in connections. */
    private static final class Room {
        final String token = UUID.randomUUID().toString();
        int rtmAbilities;
        final Map<String, JsonElement> castCache = new HashMap<>();
        final List<Connection> connections = new ArrayList<>();
    }

    /** A websocket endpoint that answers the client's close. */
    private static class Endpoint extends WebSocketListener {
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }
    }

    /** One room-server connection; user is the user it logged in as. */
    private final class Connection extends Endpoint {
        WebSocket socket;
        Room room;
        JsonObject user;

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (RoomService.this) {
                onRoomMessage(this, JsonParser.parseString(text).getAsJsonObject());
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            left(this);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            left(this);
        }
    }

    private final Map<String, Room> rooms = new HashMap<>();
    /** the rooms' documents and the document endpoints */
    private final DocService docs = new DocService();
    private final Map<String, Integer> userIds = new HashMap<>();
    private final ChatService chat = new ChatService();
    private final ShapeService shapes = new ShapeService();

    @Override
    public MockResponse answer(RecordedRequest request) throws Exception {
        String path = request.getPath();
        String host = request.getHeader("Host");
        if (ENTER_PATH.equals(path) && "POST".equals(request.getMethod())) {
            return enter(JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject(), host);
        }
        if (MASTER_PATH.equals(path)) {
            return new MockResponse().withWebSocketUpgrade(new Endpoint() {
                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    JsonObject message = JsonParser.parseString(text).getAsJsonObject();
                    if ("server_info_req".equals(message.get("message_type").getAsString())) {
                        webSocket.send(serverInfo(message, host).toString());
                        webSocket.close(1000, null);
                    }
                }
            });
        }
        if (ROOM_PATH.equals(path)) {
            return new MockResponse().withWebSocketUpgrade(new Connection());
        }
        if (path.startsWith(DocService.PATH)) {
            return docs.answer(request);
        }
        if (path.startsWith(ShapeService.PICTURE_PATH)) {
            return ShapeService.picture();
        }
        if (CHAT_PATH.equals(path)) {
            return chat.connect();
        }
        return null;
    }

    /** The enter-room answer, when the sig is the app's for this room and user. */
    private synchronized MockResponse enter(JsonObject body, String host) {
        Sig sig = Sig.parse(body.get("sig").getAsString());
        String roomId = body.get("room_id").getAsString();
        String userId = body.get("user_id").getAsString();
        if (sig == null || !sig.appId.equals(body.get("app_id").getAsString()) || !sig.roomId.equals(roomId) || !sig.userId.equals(userId)) {
            return new MockResponse().setResponseCode(401).setBody(typed(null, "code", 401, "msg", "sig 无效").toString());
        }
        Room room = rooms.get(roomId);
        if (room == null) {
            room = new Room();
            rooms.put(roomId, room);
        }
        JsonObject ms = new JsonObject();
        ms.addProperty("url", "ws://" + host + MASTER_PATH);
        ms.addProperty("wss_ip", host);
        JsonObject partnerConfig = new JsonObject();
        partnerConfig.add("ms", ms);
        partnerConfig.add("ms_config", new JsonObject());
        partnerConfig.add("live_udp_foreign_proxy", new JsonArray());
        partnerConfig.add("live_tcp_foreign_proxy", new JsonArray());
        partnerConfig.addProperty("user_auth_64bits_size", 1);
        partnerConfig.add("backup_pic_hosts", new JsonArray());
        JsonObject classData = new JsonObject();
        classData.addProperty("room_id", roomId);
        classData.addProperty("title", "房间 " + roomId);
        JsonObject userData = new JsonObject();
        userData.add("name", body.get("user_name"));
        // no avatar given: the room's default, none
        userData.addProperty("avatar", body.has("user_avatar") && !body.get("user_avatar").isJsonNull() ? body.get("user_avatar").getAsString() : "");
        userData.add("type", body.get("user_role"));
        userData.addProperty("number", userId);
        userData.addProperty("auth", "");
        JsonObject data = new JsonObject();
        data.add("partner_config", partnerConfig);
        data.add("class_data", classData);
        data.add("feature_config", new JsonObject());
        data.add("user_data", userData);
        data.addProperty("partner_id", sig.appId);
        data.addProperty("token", room.token);
        JsonObject answer = typed(null, "code", 0);
        answer.add("data", data);
        return new MockResponse().setBody(answer.toString());
    }

    /** The master server's answer: the user's id (one per user number) and the servers' addresses. */
    private synchronized JsonObject serverInfo(JsonObject request, String host) {
        String number = request.get("user_number").getAsString();
        Integer id = userIds.get(number);
        if (id == null) {
            id = userIds.size() + 1;
            userIds.put(number, id);
        }
        JsonObject answer = typed("server_info_res", "user_id", id);
        answer.add("webrtc_info", new JsonObject());
        answer.add("room_server", address("ws://" + host + ROOM_PATH));
        answer.add("room_server_proxy_list", new JsonArray());
        answer.add("chat_server", address("ws://" + host + CHAT_PATH));
        answer.add("chat_server_proxy_list", new JsonArray());
        return answer;
    }

    private void onRoomMessage(Connection from, JsonObject message) {
        String type = message.get("message_type").getAsString();
        if ("login_req".equals(type)) {
            login(from, message);
            return;
        }
        Room room = from.room;
        if (room == null) {
            return;
        }
        if (shapes.onRoomMessage(message, answer -> from.socket.send(answer.toString()), answer -> sendAll(room, answer, null))) {
            return;
        }
        switch (type) {
            case "user_more_req": {
                JsonArray users = new JsonArray();
                for (Connection connection : room.connections) {
                    if (users.size() < message.get("count").getAsInt()) {
                        users.add(connection.user);
                    }
                }
                JsonObject answer = typed("user_more_res");
                answer.add("user_list", users);
                from.socket.send(answer.toString());
                break;
            }
            case "user_search_req": {
                String key = "number".equals(message.get("field").getAsString()) ? "number" : "id";
                JsonArray result = new JsonArray();
                for (Connection connection : room.connections) {
                    if (message.get("query").getAsString().equals(connection.user.get(key).getAsString())) {
                        result.add(connection.user);
                    }
                }
                JsonObject answer = typed("user_search_res", "seq", message.get("seq").getAsInt());
                answer.add("result", result);
                from.socket.send(answer.toString());
                break;
            }
            case "user_update_trigger":
                for (Connection connection : room.connections) {
                    if (message.get("user_number").getAsString().equals(connection.user.get("number").getAsString())) {
                        for (JsonElement key : message.getAsJsonArray("update_keys")) {
                            connection.user.add(key.getAsString(), message.getAsJsonObject("user").get(key.getAsString()));
                        }
                        JsonObject update = typed("user_update", "user_id", connection.user.get("id").getAsString());
                        update.add("user", connection.user);
                        sendAll(room, update, null);
                        break;
                    }
                }
                break;
            case "command_send": {
                JsonObject command = typed("command_receive");
                command.add("data", message.get("data"));
                command.add("signal_send_by", message.get("signal_send_by"));
                for (Connection connection : room.connections) {
                    if (message.get("to").getAsString().equals(connection.user.get("id").getAsString())) {
                        connection.socket.send(command.toString());
                    }
                }
                break;
            }
            case "customcast_send": {
                if (message.getAsJsonObject("options").get("cache").getAsBoolean()) {
                    room.castCache.put(message.get("key").getAsString(), message.get("value"));
                }
                JsonObject cast = typed("customcast_receive", "key", message.get("key").getAsString());
                cast.add("value", message.get("value"));
                cast.add("signal_send_by", message.get("signal_send_by"));
                sendAll(room, cast, null);
                break;
            }
            case "customcast_cache_req": {
                JsonElement value = room.castCache.get(message.get("key").getAsString());
                if (value != null) {
                    JsonObject cache = typed("customcast_cache_res", "key", message.get("key").getAsString());
                    cache.add("value", value);
                    from.socket.send(cache.toString());
                }
                break;
            }
            case "rtm_abilities_change_trigger": {
                room.rtmAbilities = message.get("rtm_abilities").getAsInt();
                JsonObject change = typed("rtm_abilities_change", "rtm_abilities", room.rtmAbilities);
                change.add("signal_send_by", message.get("signal_send_by"));
                sendAll(room, change, null);
                break;
            }
            default:
                // documents and pages (DocService); heart_beat and what the room has no state for
                docs.onRoomMessage(room, message, answer -> from.socket.send(answer.toString()), answer -> sendAll(room, answer, null));
                break;
        }
    }

    /**
     * Logs the connection in to its room. With check_unique an older connection of the same user
     * gets login_conflict and leaves the room in favour of this one.
     */
    private void login(Connection from, JsonObject message) {
        Room room = rooms.get(message.get("class_id").getAsString());
        if (room == null || !room.token.equals(message.get("token").getAsString())) {
            from.socket.send(typed("login_res", "code", 1).toString());
            return;
        }
        JsonObject user = message.getAsJsonObject("user");
        boolean replaced = false;
        for (Connection older : new ArrayList<>(room.connections)) {
            if (message.get("check_unique").getAsInt() == 1 && older.user.get("id").equals(user.get("id"))) {
                room.connections.remove(older);
                older.room = null;
                older.socket.send(typed("login_conflict", "user_id", user.get("id").getAsString()).toString());
                replaced = true;
            }
        }
        from.room = room;
        from.user = user;
        room.connections.add(from);
        from.socket.send(typed("login_res", "code", 0, "rtm_abilities", room.rtmAbilities).toString());
        if (!replaced) {
            JsonObject userIn = typed("user_in");
            userIn.add("user", user);
            sendAll(room, userIn, from);
        }
    }

    private synchronized void left(Connection connection) {
        Room room = connection.room;
        if (room != null && room.connections.remove(connection)) {
            connection.room = null;
            sendAll(room, typed("user_out", "user_id", connection.user.get("id").getAsString()), null);
        }
    }

    private static void sendAll(Room room, JsonObject message, Connection except) {
        for (Connection connection : room.connections) {
            if (connection != except) {
                connection.socket.send(message.toString());
            }
        }
    }

    private static JsonObject address(String url) {
        JsonObject address = new JsonObject();
        address.addProperty("url", url);
        return address;
    }

    /** {"message_type": type} (when given) with the given key / value pairs (a null value is left out). */
    private static JsonObject typed(String type, Object... pairs) {
        JsonObject object = new JsonObject();
        if (type != null) {
            object.addProperty("message_type", type);
        }
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Number) {
                object.addProperty((String) pairs[i], (Number) value);
            } else if (value != null) {
                object.addProperty((String) pairs[i], String.valueOf(value));
            }
        }
        return object;
    }
}
