/*
 * Speaks the chat protocol over the websocket client inherited from BRTMWSServer. Each request is
 * a JSON object whose message_type names it, serialized to text and sent through wsClient. Each
 * answer type gets its own observable, built from a BRTMWSResponseEmitter that is given this
 * server, the model class and the answer's message type. By name, the three requests pair with
 * three answers: login_req with login_res, message_send with message_receive, and message_all_req
 * with message_all_res.
 */
package com.baijiayun.brtm.network;

import com.baijiayun.brtm.models.BRTMUserModel;
import com.baijiayun.brtm.models.chatresponse.BRTMMessageModel;
import com.baijiayun.brtm.models.chatresponse.BRTMResChatLoginModel;
import com.baijiayun.brtm.models.chatresponse.BRTMResMessageAllModel;
import com.baijiayun.brtm.util.BRTMJsonUtils;
import com.baijiayun.brtm.util.BRTMObservable;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

/**
 * The chat server of the room: login, messages sent to everyone, and the messages so far.
 */
public class BRTMChatServer extends BRTMWSServer {
    private static final String LP_CHAT_SERVER_LOGIN_REQ = "login_req";
    private static final String LP_CHAT_SERVER_LOGIN_RES = "login_res";
    private static final String LP_CHAT_SERVER_MESSAGE_SEND = "message_send";
    private static final String LP_CHAT_SERVER_MESSAGE_RECEIVE = "message_receive";
    private static final String LP_CHAT_SERVER_MESSAGE_ALL_REQ = "message_all_req";
    private static final String LP_CHAT_SERVER_MESSAGE_ALL_RES = "message_all_res";

    /**
     * Each stays null until its getter first runs, and is then reused.
     */
    private Observable<BRTMResChatLoginModel> observableOfLogin;
    private Observable<BRTMMessageModel> observableOfReceiveMessage;
    private Observable<BRTMResMessageAllModel> observableOfMessageAll;

    /**
     * Built on the first call and cached, so later callers get the same observable. The emitter
     * receives this server, BRTMResChatLoginModel and login_res.
     */
    public Observable<BRTMResChatLoginModel> getObservableOfLogin() {
        if (observableOfLogin == null) {
            observableOfLogin = BRTMObservable.create(new BRTMWSResponseEmitter<>(this, BRTMResChatLoginModel.class, LP_CHAT_SERVER_LOGIN_RES));
        }
        return observableOfLogin;
    }

    /**
     * Same lazy pattern, keyed to message_receive and parsed as BRTMMessageModel.
     */
    public Observable<BRTMMessageModel> getObservableOfReceiveMessage() {
        if (observableOfReceiveMessage == null) {
            observableOfReceiveMessage = BRTMObservable.create(new BRTMWSResponseEmitter<>(this, BRTMMessageModel.class, LP_CHAT_SERVER_MESSAGE_RECEIVE));
        }
        return observableOfReceiveMessage;
    }

    /**
     * Same lazy pattern, keyed to message_all_res and parsed as BRTMResMessageAllModel.
     */
    public Observable<BRTMResMessageAllModel> getObservableOfMessageAll() {
        if (observableOfMessageAll == null) {
            observableOfMessageAll = BRTMObservable.create(new BRTMWSResponseEmitter<>(this, BRTMResMessageAllModel.class, LP_CHAT_SERVER_MESSAGE_ALL_RES));
        }
        return observableOfMessageAll;
    }

    /**
     * Sends login_req with the class id, the user turned into a JSON object and the partner id,
     * for example {"message_type":"login_req","class_id":"c1","user":{...},"partner_id":"p1"}. The
     * text is also kept in the inherited loginRequest field.
     */
    public void login(String classId, BRTMUserModel user, String partnerId) {
        JsonObject request = new JsonObject();
        request.addProperty("message_type", LP_CHAT_SERVER_LOGIN_REQ);
        request.addProperty("class_id", classId);
        request.add("user", BRTMJsonUtils.toJsonObject(user));
        request.addProperty("partner_id", partnerId);
        loginRequest = BRTMJsonUtils.toString(request);
        wsClient.sendMessage(loginRequest);
    }

    /** The server relays it to everyone in the room as message_receive, with the logged-in sender and the time. */
    public void sendMessage(String content) {
        JsonObject request = new JsonObject();
        request.addProperty("message_type", LP_CHAT_SERVER_MESSAGE_SEND);
        request.addProperty("content", content);
        wsClient.sendMessage(BRTMJsonUtils.toString(request));
    }

    /**
     * Sends a message_all_req with no other fields; the history is read through
     * getObservableOfMessageAll.
     */
    public void requestMessageAll() {
        JsonObject request = new JsonObject();
        request.addProperty("message_type", LP_CHAT_SERVER_MESSAGE_ALL_REQ);
        wsClient.sendMessage(BRTMJsonUtils.toString(request));
    }
}
