/*
 * Speaks a JSON room protocol over the websocket inherited from BRTMWSServer. Each request method
 * builds a JsonObject tagged with a message_type. sendRequest(JsonObject) drops it when document
 * signalling is off, merges in the common params, serializes it and passes the text to
 * sendRequest(String), which collapses duplicate queued login requests before writing to wsClient.
 * Inbound text enters onMessage, which applies the same document filter, hands it to
 * super.onMessage and copies doc, page and user messages to the JS command subject. Connection
 * state drives a ten-second heartbeat and a reconnect counter, and broadcasts and commands share
 * one sliding rate limit of 60 sends per minute.
 */
package com.baijiayun.brtm.network;

import com.baijiayun.brtm.BRTMLogger;
import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.models.BRTMJsonModel;
import com.baijiayun.brtm.models.BRTMUserModel;
import com.baijiayun.brtm.models.BRTMUserSearchResModel;
import com.baijiayun.brtm.models.doc.BRTMDocumentModel;
import com.baijiayun.brtm.models.doc.BRTMResRoomDocUpdateModel;
import com.baijiayun.brtm.models.doc.BRTMResRoomPageChangeModel;
import com.baijiayun.brtm.models.doc.LPRTMAbilitiesChangeModel;
import com.baijiayun.brtm.models.response.BRTMResRoomCommandModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocAddModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocAllModel;
import com.baijiayun.brtm.models.response.BRTMResRoomDocDelModel;
import com.baijiayun.brtm.models.response.BRTMResRoomLoginConflictModel;
import com.baijiayun.brtm.models.response.BRTMResRoomLoginModel;
import com.baijiayun.brtm.models.response.BRTMResRoomModel;
import com.baijiayun.brtm.models.response.BRTMResRoomUserInModel;
import com.baijiayun.brtm.models.response.BRTMResRoomUserMoreModel;
import com.baijiayun.brtm.models.response.BRTMResRoomWhiteboardModel;
import com.baijiayun.brtm.models.response.BRTMResUserUpdateModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeDelModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeMultipleModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeSingleModel;
import com.baijiayun.brtm.util.BRTMFlowable;
import com.baijiayun.brtm.util.BRTMJsonUtils;
import com.baijiayun.brtm.util.BRTMObservable;
import com.baijiayun.brtm.util.BRTMRxUtils;

import e.d.r0.command.CustomCommandFilter;
import e.d.r0.command.CustomValueMapper;
import e.d.r0.command.ResponseDataMapper;
import e.d.r0.command.ResponseDataPresenceFilter;
import e.d.r0.command.SearchResultCommandConsumer;
import e.d.r0.command.UserSearchCommandFilter;
import app.sdk.core.network.WSConnection;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Room signalling over the websocket. Each outbound method builds a JSON object tagged with
 * message_type and sends it through sendRequest(JsonObject). Inbound types are exposed as lazily created
 * streams keyed by their message_type.
 */
public class BRTMRoomServer extends BRTMWSServer {

    /**
     * Outbound names ending in _REQ or _TRIGGER pair with inbound _RES names or a bare event name.
     * Only the bare values are checked by shouldInterceptSignal; the s_ prefixed literals used by
     * the shape methods bypass it.
     */
    private static final String LP_ROOM_SERVER_BROADCAST_CACHE_REQ = "broadcast_cache_req";
    private static final String LP_ROOM_SERVER_BROADCAST_CACHE_RES = "broadcast_cache_res";
    private static final String LP_ROOM_SERVER_BROADCAST_RECEIVE = "broadcast_receive";
    private static final String LP_ROOM_SERVER_BROADCAST_SEND = "broadcast_send";
    private static final String LP_ROOM_SERVER_COMMAND_SEND_REQ = "command_send";
    private static final String LP_ROOM_SERVER_COMMAND_SEND_RES = "command_receive";
    private static final String LP_ROOM_SERVER_CUSTOM_CAST_CACHE_REQ = "customcast_cache_req";
    private static final String LP_ROOM_SERVER_CUSTOM_CAST_CACHE_RES = "customcast_cache_res";
    private static final String LP_ROOM_SERVER_CUSTOM_CAST_RECEIVE = "customcast_receive";
    private static final String LP_ROOM_SERVER_CUSTOM_CAST_SEND = "customcast_send";
    private static final String LP_ROOM_SERVER_DOC_ADD_REQ = "doc_add_trigger";
    private static final String LP_ROOM_SERVER_DOC_ADD_RES = "doc_add";
    private static final String LP_ROOM_SERVER_DOC_ALL_REQ = "doc_all_req";
    private static final String LP_ROOM_SERVER_DOC_ALL_RES = "doc_all_res";
    private static final String LP_ROOM_SERVER_DOC_DEL_REQ = "doc_del_trigger";
    private static final String LP_ROOM_SERVER_DOC_DEL_RES = "doc_del";
    private static final String LP_ROOM_SERVER_DOC_UPDATE_REQ = "doc_update_trigger";
    private static final String LP_ROOM_SERVER_DOC_UPDATE_RES = "doc_update";
    private static final String LP_ROOM_SERVER_HEART_BEAT = "heart_beat";
    private static final String LP_ROOM_SERVER_LOGIN_CONFLICT = "login_conflict";
    private static final String LP_ROOM_SERVER_LOGIN_REQ = "login_req";
    private static final String LP_ROOM_SERVER_LOGIN_RES = "login_res";
    private static final String LP_ROOM_SERVER_PAGE_ADD = "page_add";
    private static final String LP_ROOM_SERVER_PAGE_ADD_TRIGGER = "page_add_trigger";
    private static final String LP_ROOM_SERVER_PAGE_CHANGE_REQ = "page_change_trigger";
    private static final String LP_ROOM_SERVER_PAGE_CHANGE_RES = "page_change";
    private static final String LP_ROOM_SERVER_PAGE_DEL = "page_del";
    private static final String LP_ROOM_SERVER_PAGE_DEL_TRIGGER = "page_del_trigger";
    private static final String LP_ROOM_SERVER_RTM_ABILITIES_CHANGE_REQ = "rtm_abilities_change_trigger";
    private static final String LP_ROOM_SERVER__RTM_ABILITIES_CHANGE_RES = "rtm_abilities_change";
    private static final String LP_ROOM_SERVER_SHAPE_ADD = "shape_add";
    private static final String LP_ROOM_SERVER_SHAPE_ADD_TRIGGER = "shape_add_trigger";
    private static final String LP_ROOM_SERVER_SHAPE_ALL_REQ = "shape_all_req";
    private static final String LP_ROOM_SERVER_SHAPE_ALL_RES = "shape_all_res";
    private static final String LP_ROOM_SERVER_SHAPE_APPEND = "shape_append";
    private static final String LP_ROOM_SERVER_SHAPE_APPEND_TRIGGER = "shape_append_trigger";
    private static final String LP_ROOM_SERVER_SHAPE_DEL = "shape_del";
    private static final String LP_ROOM_SERVER_SHAPE_DEL_TRIGGER = "shape_del_trigger";
    private static final String LP_ROOM_SERVER_SHAPE_LASER = "shape_laser";
    private static final String LP_ROOM_SERVER_SHAPE_LASER_TRIGGER = "shape_laser_trigger";
    private static final String LP_ROOM_SERVER_SHAPE_UPDATE = "shape_update";
    private static final String LP_ROOM_SERVER_SHAPE_UPDATE_TRIGGER = "shape_update_trigger";
    private static final String LP_ROOM_SERVER_USER_IN = "user_in";
    private static final String LP_ROOM_SERVER_USER_MORE_REQ = "user_more_req";
    private static final String LP_ROOM_SERVER_USER_MORE_RES = "user_more_res";
    private static final String LP_ROOM_SERVER_USER_OUT = "user_out";
    private static final String LP_ROOM_SERVER_USER_SEARCH_REQ = "user_search_req";
    private static final String LP_ROOM_SERVER_USER_SEARCH_RES = "user_search_res";
    private static final String LP_ROOM_SERVER_USER_UPDATE_REQ = "user_update_trigger";
    private static final String LP_ROOM_SERVER_USER_UPDATE_RES = "user_update";
    /**
     * These four public keys form the data object of a custom command: command_type is fixed to
     * rtm_custom_command, and the caller's key and value go under rtm_custom_key and
     * rtm_custom_value. CustomCommandFilter and CustomValueMapper read the same object back on
     * receipt.
     */
    public static final String LP_ROOM_SERVER_RTM_COMMAND_CUSTOM_KEY = "rtm_custom_key";
    public static final String LP_ROOM_SERVER_RTM_COMMAND_CUSTOM_VALUE = "rtm_custom_value";
    public static final String LP_ROOM_SERVER_RTM_COMMAND_KEY = "command_type";
    public static final String LP_ROOM_SERVER_RTM_COMMAND_VALUE = "rtm_custom_command";

    /**
     * onReconnect compares the running count with this limit before incrementing. Calls one to
     * three raise the count to 3, and the fourth call emits error 1004 and disconnects.
     */
    private static final int MAX_RECONNECT_COUNT = 3;
    /**
     * Window size and length for interceptBroadcastSend: more than 60 sends whose timestamps lie
     * within the last 60,000 ms are rejected.
     */
    private final int _1minuteMaxCount = 60;
    private final long _1minute = 60 * 1000;
    /**
     * Counts every onReconnect call on this instance; nothing in this class sets it back to zero.
     */
    private int reConnectCount;

    /**
     * Holds the single pending user-search subscription of sendBRTMCommand, so that a newer
     * command or destroy can cancel the older lookup.
     */
    private Disposable disposableOfUserSearch;
    private Disposable disposableOfHeartBeat;
    /**
     * Send timestamps in milliseconds, created on first use and pruned of entries older than one
     * minute on each check.
     */
    private List<Long> frequencyControlList;
    /**
     * Extra key/value pairs written into every outbound JsonObject. It stays null until
     * setInitCommonParams runs, and while it is null no extra fields are added.
     */
    private HashMap<String, Object> mCommonParams;
    /**
     * Defaults to false, so doc, shape and page signalling is filtered in both directions until
     * setDocumentEnable(true) is called.
     */
    private boolean documentEnable;

    /**
     * Each stream is created on the first call to its getter and then reused. It wraps an emitter
     * bound to this server and one message_type, so every subscriber shares the same instance.
     */
    private Observable<BRTMResRoomLoginModel> observableOfLogin;
    private Flowable<BRTMResRoomModel> observableOfUserOut;
    private Flowable<BRTMResRoomUserInModel> observableOfUserIn;
    private Observable<BRTMResRoomUserMoreModel> observableOfMoreUser;
    private Flowable<BRTMJsonModel> observableOfBroadcastCache;
    private Flowable<BRTMJsonModel> observableOfBroadcastReceive;
    private Observable<BRTMResRoomCommandModel> observableOfCommandReceive;
    private Flowable<BRTMJsonModel> observableOfCustomCastCache;
    private Flowable<BRTMJsonModel> observableOfCustomCastReceive;
    private Flowable<BRTMResRoomDocAddModel> observableOfDocAdd;
    private Observable<BRTMResRoomDocAllModel> observableOfDocAll;
    private Flowable<BRTMResRoomDocDelModel> observableOfDocDel;
    private Flowable<BRTMResRoomDocUpdateModel> observableOfDocUpdate;
    private Flowable<BRTMResRoomPageChangeModel> observableOfPageChange;
    private Flowable<BRTMResRoomWhiteboardModel> observableOfPageAdd;
    private Flowable<BRTMResRoomWhiteboardModel> observableOfPageDel;
    private Flowable<BRTMResRoomShapeSingleModel> observableOfShapeAdd;
    private Flowable<BRTMResRoomShapeSingleModel> observableOfShapeAppend;
    private Flowable<BRTMResRoomShapeDelModel> observableOfShapeDel;
    private Observable<BRTMResRoomShapeMultipleModel> observableOfShapeAll;
    private Flowable<BRTMResRoomShapeMultipleModel> observableOfShapeUpdate;
    private Flowable<BRTMResRoomShapeSingleModel> observableOfShapeLaser;
    private Observable<BRTMResUserUpdateModel> observableOfUserUpdate;
    private Observable<BRTMUserSearchResModel> observableOfUserSearch;
    private PublishSubject<String> publishSubjectOfJsCommand;
    private PublishSubject<BRTMError> publishSubjectOfFailure;
    private Observable<BRTMResRoomLoginConflictModel> observableOfLoginConflict;
    private Observable<LPRTMAbilitiesChangeModel> observableOfRTMAbilitiesChange;

    /**
     * Both subjects are created eagerly, so getObservableOfJSCommandNotifier and the failure
     * reporting in onReconnect can use them before any getter runs.
     */
    public BRTMRoomServer() {
        publishSubjectOfJsCommand = PublishSubject.create();
        publishSubjectOfFailure = PublishSubject.create();
    }

    private boolean interceptBroadcastSend(){
        // The list is created lazily, so the first rate-limited send starts with an empty window.
        if (frequencyControlList == null) {
            frequencyControlList = new ArrayList<>();
        }
        // Stale timestamps are removed before counting, so only sends from the last 60,000 ms
        // remain.
        long currentTimeMillis = System.currentTimeMillis();
        Iterator<Long> iterator = frequencyControlList.iterator();
        while (iterator.hasNext()) {
            Long sentAt = iterator.next();
            if (currentTimeMillis - sentAt > _1minute) {
                iterator.remove();
            }
        }
        // The current attempt is recorded even when it ends up rejected. Example: with 60
        // timestamps already inside the window, the 61st call makes the size 61, which is more
        // than 60, so it returns true. Rejected calls keep filling the window until older entries
        // age out.
        frequencyControlList.add(System.currentTimeMillis());
        return frequencyControlList.size() > _1minuteMaxCount;
    }

    /**
     * Heartbeats go through sendRequest(JsonObject), so they also carry the common params.
     */
    private void requestHeart() {
        // Carries nothing but its message_type and whatever the common params add.
        JsonObject jsonObjectHeart = new JsonObject();
        jsonObjectHeart.addProperty("message_type", LP_ROOM_SERVER_HEART_BEAT);
        sendRequest(jsonObjectHeart);
    }

    /**
     * Every outbound message ends here with its final text, including the common params, so the
     * duplicate check compares complete serialized strings.
     */
    private void sendRequest(String request) {
        // 队列中重复的登录请求只保留一条
        Iterator<String> iterator = wsClient.getMessageQueue().iterator();
        // The first queued copy of a login request is kept, every later identical copy is removed
        // and a login already waiting is not queued again. Only the exact same string counts as a
        // duplicate, and only strings containing login_req are touched, so other queued messages
        // are never removed here.
        int count = 0;
        while (iterator.hasNext()) {
            if (iterator.next().equals(request) && request.contains(LP_ROOM_SERVER_LOGIN_REQ)
                    && ++count > 1) {
                iterator.remove();
            }
        }

        // Heartbeats are left out of the verbose log because one goes out every ten seconds while
        // connected.
        if (BRTMLogger.enableLog && !request.contains(LP_ROOM_SERVER_HEART_BEAT)) {
            BRTMLogger.v("sendMessage2 " + request);
        }
        // A login request whose identical text is already queued is not sent again; all other
        // requests always reach wsClient.sendMessage.
        if (count == 0) {
            wsClient.sendMessage(request);
        }
    }

    /**
     * Returns true only when documents are disabled and the type starts with doc, shape or page.
     * It is applied both to inbound messages in onMessage and to outbound ones in sendRequest(JsonObject).
     * Types sent with the s_ prefix, such as s_shape_add_trigger, do not start with shape and are
     * never intercepted.
     */
    private boolean shouldInterceptSignal(String messageType) {
        // Example: with documentEnable false, doc_update, shape_add and page_change return true,
        // while user_in and login_res return false. With documentEnable true, every type returns
        // false.
        return !documentEnable && (messageType.startsWith("doc")
                || messageType.startsWith("shape")
                || messageType.startsWith("page"));
    }

    private Disposable subscribeHeartBeat() {
        // Ticks are produced on the computation scheduler and the first one comes ten seconds
        // after subscribing. Ticks that arrive while the main thread is busy are dropped rather
        // than queued, so a stalled main thread does not release a burst of heartbeats.
        return Flowable.interval(10L, 10L, TimeUnit.SECONDS, Schedulers.computation()).onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> requestHeart());
    }

    /**
     * Runs super.destroy before disconnect, which in turn calls super.disconnect. It then cancels
     * any user search still waiting for a command target.
     */
    @Override
    public void destroy() {
        super.destroy();
        disconnect();
        BRTMRxUtils.dispose(disposableOfUserSearch);
    }

    @Override
    public void disconnect() {
        // Stops the heartbeat and completes both subjects. Because PublishSubject cannot be
        // restarted, subscribers added later only receive completion, and onNext calls made after
        // this are ignored.
        super.disconnect();
        BRTMRxUtils.dispose(disposableOfHeartBeat);
        publishSubjectOfJsCommand.onComplete();
        publishSubjectOfFailure.onComplete();
    }

    /**
     * Narrows all command_receive messages to custom commands for one key. The chain keeps
     * messages whose data is present, extracts the data, keeps those whose rtm_custom_key matches
     * key, and maps each one to its value as a String.
     */
    public Observable<String> getObservableOfBRTMCommandReceive(String key) {
        return getObservableOfCommandReceive()  // 指令发出广播
                .filter(ResponseDataPresenceFilter.INSTANCE)  // data字段非空
                .map(ResponseDataMapper.INSTANCE)  // 获取data数据
                .filter(new CustomCommandFilter(key)) // key值匹配
                .map(CustomValueMapper.INSTANCE);  // 获取BRTMCommand字段
    }

    public Flowable<BRTMJsonModel> getObservableOfBroadcastCache() {
        if (observableOfBroadcastCache == null) {
            // Uses BackpressureStrategy.BUFFER, so broadcast messages queue without limit while a
            // slow subscriber catches up.
            observableOfBroadcastCache = Flowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMJsonModel.class, LP_ROOM_SERVER_BROADCAST_CACHE_RES), BackpressureStrategy.BUFFER);
        }
        return observableOfBroadcastCache;
    }

    public Flowable<BRTMJsonModel> getObservableOfBroadcastReceive() {
        if (observableOfBroadcastReceive == null) {
            observableOfBroadcastReceive = Flowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMJsonModel.class, LP_ROOM_SERVER_BROADCAST_RECEIVE), BackpressureStrategy.BUFFER);
        }
        return observableOfBroadcastReceive;
    }

    public Observable<BRTMResRoomCommandModel> getObservableOfCommandReceive() {
        if (observableOfCommandReceive == null) {
            observableOfCommandReceive = BRTMObservable.create(new BRTMWSResponseEmitter<>(this,
                    BRTMResRoomCommandModel.class, LP_ROOM_SERVER_COMMAND_SEND_RES));
        }
        return observableOfCommandReceive;
    }

    public Flowable<BRTMJsonModel> getObservableOfCustomCastCache() {
        if (observableOfCustomCastCache == null) {
            observableOfCustomCastCache = Flowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMJsonModel.class, LP_ROOM_SERVER_CUSTOM_CAST_CACHE_RES), BackpressureStrategy.BUFFER);
        }
        return observableOfCustomCastCache;
    }

    public Flowable<BRTMJsonModel> getObservableOfCustomCastReceive() {
        if (observableOfCustomCastReceive == null) {
            observableOfCustomCastReceive = Flowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMJsonModel.class, LP_ROOM_SERVER_CUSTOM_CAST_RECEIVE), BackpressureStrategy.BUFFER);
        }
        return observableOfCustomCastReceive;
    }

    public Flowable<BRTMResRoomDocAddModel> getObservableOfDocAdd() {
        if (observableOfDocAdd == null) {
            // Created through BRTMFlowable.create rather than Flowable.create, unlike the
            // broadcast, custom-cast and user in/out streams, which buffer explicitly.
            observableOfDocAdd = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMResRoomDocAddModel.class, LP_ROOM_SERVER_DOC_ADD_RES));
        }
        return observableOfDocAdd;
    }

    public Observable<BRTMResRoomDocAllModel> getObservableOfDocAll() {
        if (observableOfDocAll == null) {
            observableOfDocAll = BRTMObservable.create(new BRTMWSResponseEmitter<>(this,
                    BRTMResRoomDocAllModel.class, LP_ROOM_SERVER_DOC_ALL_RES));
        }
        return observableOfDocAll;
    }

    public Flowable<BRTMResRoomDocDelModel> getObservableOfDocDel() {
        if (observableOfDocDel == null) {
            observableOfDocDel = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMResRoomDocDelModel.class, LP_ROOM_SERVER_DOC_DEL_RES));
        }
        return observableOfDocDel;
    }

    public Flowable<BRTMResRoomDocUpdateModel> getObservableOfDocUpdate() {
        if (observableOfDocUpdate == null) {
            observableOfDocUpdate = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMResRoomDocUpdateModel.class, LP_ROOM_SERVER_DOC_UPDATE_RES));
        }
        return observableOfDocUpdate;
    }

    public Observable<BRTMError> getObservableOfFailure() {
        // The null branch only matters if the field is cleared elsewhere, since the constructor
        // already sets it. After disconnect, this returns the same completed subject.
        if (publishSubjectOfFailure == null) {
            publishSubjectOfFailure = PublishSubject.create();
        }
        return publishSubjectOfFailure;
    }

    /**
     * Exposes the subject itself rather than a read-only Observable, so holders can also push
     * values into it.
     */
    public PublishSubject<String> getObservableOfJSCommandNotifier() {
        return publishSubjectOfJsCommand;
    }

    public Observable<BRTMResRoomLoginModel> getObservableOfLogin() {
        if (observableOfLogin == null) {
            observableOfLogin = BRTMObservable.create(new BRTMWSResponseEmitter<>(this,
                    BRTMResRoomLoginModel.class, LP_ROOM_SERVER_LOGIN_RES));
        }
        return observableOfLogin;
    }

    public Observable<BRTMResRoomLoginConflictModel> getObservableOfLoginConflict() {
        if (observableOfLoginConflict == null) {
            observableOfLoginConflict = BRTMObservable.create(new BRTMWSResponseEmitter<>(this,
                    BRTMResRoomLoginConflictModel.class, LP_ROOM_SERVER_LOGIN_CONFLICT));
        }
        return observableOfLoginConflict;
    }

    public Flowable<BRTMResRoomPageChangeModel> getObservableOfPageChange() {
        if (observableOfPageChange == null) {
            observableOfPageChange = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMResRoomPageChangeModel.class, LP_ROOM_SERVER_PAGE_CHANGE_RES));
        }
        return observableOfPageChange;
    }

    public Observable<LPRTMAbilitiesChangeModel> getObservableOfRTMAbilitiesChange() {
        if (observableOfRTMAbilitiesChange == null) {
            observableOfRTMAbilitiesChange = BRTMObservable.create(new BRTMWSResponseEmitter<LPRTMAbilitiesChangeModel>(this,
                    LPRTMAbilitiesChangeModel.class, LP_ROOM_SERVER__RTM_ABILITIES_CHANGE_RES));
        }
        return observableOfRTMAbilitiesChange;
    }

    public Flowable<BRTMResRoomShapeSingleModel> getObservableOfShapeAdd() {
        if (observableOfShapeAdd == null) {
            observableOfShapeAdd = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMResRoomShapeSingleModel.class, LP_ROOM_SERVER_SHAPE_ADD, true));
        }
        return observableOfShapeAdd;
    }

    public Observable<BRTMResRoomShapeMultipleModel> getObservableOfShapeAll() {
        if (observableOfShapeAll == null) {
            observableOfShapeAll = BRTMObservable.create(new BRTMWSResponseEmitter<>(this,
                    BRTMResRoomShapeMultipleModel.class, LP_ROOM_SERVER_SHAPE_ALL_RES, true));
        }
        return observableOfShapeAll;
    }

    public Flowable<BRTMResRoomShapeSingleModel> getObservableOfShapeAppend() {
        if (observableOfShapeAppend == null) {
            observableOfShapeAppend = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMResRoomShapeSingleModel.class, LP_ROOM_SERVER_SHAPE_APPEND, true));
        }
        return observableOfShapeAppend;
    }

    public Flowable<BRTMResRoomShapeDelModel> getObservableOfShapeDel() {
        if (observableOfShapeDel == null) {
            observableOfShapeDel = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMResRoomShapeDelModel.class, LP_ROOM_SERVER_SHAPE_DEL, true));
        }
        return observableOfShapeDel;
    }

    public Flowable<BRTMResRoomShapeSingleModel> getObservableOfShapeLaser() {
        if (observableOfShapeLaser == null) {
            observableOfShapeLaser = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMResRoomShapeSingleModel.class, LP_ROOM_SERVER_SHAPE_LASER, true));
        }
        return observableOfShapeLaser;
    }

    public Flowable<BRTMResRoomShapeMultipleModel> getObservableOfShapeUpdate() {
        if (observableOfShapeUpdate == null) {
            observableOfShapeUpdate = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMResRoomShapeMultipleModel.class, LP_ROOM_SERVER_SHAPE_UPDATE, true));
        }
        return observableOfShapeUpdate;
    }

    public Flowable<BRTMResRoomUserInModel> getObservableOfUserIn() {
        if (observableOfUserIn == null) {
            observableOfUserIn = Flowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMResRoomUserInModel.class, LP_ROOM_SERVER_USER_IN), BackpressureStrategy.BUFFER);
        }
        return observableOfUserIn;
    }

    public Observable<BRTMResRoomUserMoreModel> getObservableOfUserMore() {
        if (observableOfMoreUser == null) {
            observableOfMoreUser = BRTMObservable.create(new BRTMWSResponseEmitter<>(this,
                    BRTMResRoomUserMoreModel.class, LP_ROOM_SERVER_USER_MORE_RES));
        }
        return observableOfMoreUser;
    }

    public Flowable<BRTMResRoomModel> getObservableOfUserOut() {
        if (observableOfUserOut == null) {
            observableOfUserOut = Flowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMResRoomModel.class, LP_ROOM_SERVER_USER_OUT), BackpressureStrategy.BUFFER);
        }
        return observableOfUserOut;
    }

    public Observable<BRTMUserSearchResModel> getObservableOfUserSearch() {
        if (observableOfUserSearch == null) {
            observableOfUserSearch = BRTMObservable.create(new BRTMWSResponseEmitter<>(this,
                    BRTMUserSearchResModel.class, LP_ROOM_SERVER_USER_SEARCH_RES));
        }
        return observableOfUserSearch;
    }

    public Observable<BRTMResUserUpdateModel> getObservableOfUserUpdate() {
        if (observableOfUserUpdate == null) {
            observableOfUserUpdate = BRTMObservable.create(new BRTMWSResponseEmitter<>(this,
                    BRTMResUserUpdateModel.class, LP_ROOM_SERVER_USER_UPDATE_RES));
        }
        return observableOfUserUpdate;
    }

    /**
     * Despite the whiteboard name, this stream listens for page_add. Like every page_ type, it is
     * filtered out while documents are disabled.
     */
    public Flowable<BRTMResRoomWhiteboardModel> getObservableOfWhiteboardAdd() {
        if (observableOfPageAdd == null) {
            observableOfPageAdd = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMResRoomWhiteboardModel.class, LP_ROOM_SERVER_PAGE_ADD));
        }
        return observableOfPageAdd;
    }

    public Flowable<BRTMResRoomWhiteboardModel> getObservableOfWhiteboardDel() {
        if (observableOfPageDel == null) {
            observableOfPageDel = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMResRoomWhiteboardModel.class, LP_ROOM_SERVER_PAGE_DEL));
        }
        return observableOfPageDel;
    }

    public boolean isDocumentEnable() {
        return documentEnable;
    }

    /**
     * Builds login_req with fixed capability values: points_decoder 2, doodle_version 1 and
     * protocol_version 1. speak_state is always 1. checkUnique is sent as 1 or 0.
     */
    public void login(String className, BRTMUserModel user, String token, String partnerId, boolean checkUnique) {
        JsonObject msgObject = new JsonObject();
        msgObject.addProperty("message_type", LP_ROOM_SERVER_LOGIN_REQ);  // 约定字段
        msgObject.addProperty("speak_state", 1);
        msgObject.addProperty("token", token);
        msgObject.addProperty("class_name", className);
        msgObject.addProperty("check_unique", checkUnique ? 1 : 0);  // 是否允许单用户登录
        msgObject.addProperty("partner_id", partnerId);
        JsonObject supportObject = new JsonObject();
        supportObject.addProperty("points_decoder", 2);
        supportObject.addProperty("doodle_version", 1);
        supportObject.addProperty("protocol_version", 1);
        msgObject.add("support", supportObject);
        // Round-trips the user through a JSON string so it can be embedded as a nested object
        // rather than as a quoted string.
        msgObject.add("user", BRTMJsonUtils.jsonParser.parse(BRTMJsonUtils.toString(user)));
        sendRequest(msgObject);
        // with the common params that sendRequest wrote into it
        loginRequest = BRTMJsonUtils.toString(msgObject);
    }

    @Override
    public void onFailure(WSConnection ws, Throwable exception) {
    }

    @Override
    public void onMessage(WSConnection ws, String message) {
        // The type is read before any filtering, and is used both for the document check and for
        // routing to the JS command subject.
        String messageType = BRTMJsonUtils.toJsonObject(message).get("message_type").getAsString();
        // Intercepted messages return before super.onMessage, so nothing downstream of it sees
        // them.
        if (shouldInterceptSignal(messageType)) {
            BRTMLogger.e("intercept " + documentEnable + ", onMessage " + message);
            return;
        }
        super.onMessage(ws, message);
        // Only doc, page and user types are mirrored as raw JSON text, after the base class has
        // processed them. Shape traffic and every other type go only through super.onMessage.
        if (messageType.startsWith("doc") || messageType.startsWith("page") || messageType.startsWith("user")) {
            if (publishSubjectOfJsCommand != null) {
                publishSubjectOfJsCommand.onNext(message);
            }
        }
    }

    @Override
    public void onReconnect(WSConnection ws) {
        super.onReconnect(ws);
        BRTMLogger.e("RoomServer onReconnect");
        // The check happens before the increment, so exactly three reconnects are tolerated. On
        // the fourth, error 1004 is reported on the failure stream and the connection is shut
        // down.
        if (reConnectCount >= MAX_RECONNECT_COUNT) {
            publishSubjectOfFailure.onNext(new BRTMError(1004,
                    "room server 连接超时"));
            disconnect();
        }
        reConnectCount++;
    }

    @Override
    public void onStateChanged(WSConnection ws, WSConnection.WSConnectionState state) {
        super.onStateChanged(ws, state);
        // Every state other than Connected stops the heartbeat, and each entry into Connected
        // starts a new one.
        if (state == WSConnection.WSConnectionState.Connected) {
            BRTMLogger.e("RoomServer onStateChanged connected");
            disposableOfHeartBeat = subscribeHeartBeat();
        } else {
            BRTMRxUtils.dispose(disposableOfHeartBeat);
        }
    }

    public void requestAddWhiteboard() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_PAGE_ADD_TRIGGER);
        // Adding a page always targets the fixed whiteboard document, never a regular document.
        jsonObject.addProperty("doc_id", BRTMConstants.WHITEBOARD_DOC_ID);
        sendRequest(jsonObject);
    }

    public void requestBroadcastCache(String key) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_BROADCAST_CACHE_REQ);
        jsonObject.addProperty("key", key);
        sendRequest(jsonObject);
    }

    public void requestCustomBroadcastCache(String key) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_CUSTOM_CAST_CACHE_REQ);
        jsonObject.addProperty("key", key);
        sendRequest(jsonObject);
    }

    /**
     * page_id identifies the page within the whiteboard document; it is not a position in a
     * regular document.
     */
    public void requestDeleteWhiteboard(int pageId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_PAGE_DEL_TRIGGER);
        jsonObject.addProperty("doc_id", BRTMConstants.WHITEBOARD_DOC_ID);
        jsonObject.addProperty("page_id", pageId);
        sendRequest(jsonObject);
    }

    public void requestDocAdd(BRTMDocumentModel documentModel) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_DOC_ADD_REQ);
        JsonObject temp = BRTMJsonUtils.toJsonObject(documentModel);
        // The local id is stripped, so only the remaining document fields are sent inside doc.
        temp.remove("id");
        jsonObject.add("doc", temp);
        sendRequest(jsonObject);
    }

    public void requestDocAllReq() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_DOC_ALL_REQ);
        sendRequest(jsonObject);
    }

    public void requestDocDelete(String docId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_DOC_DEL_REQ);
        jsonObject.addProperty("doc_id", docId);
        sendRequest(jsonObject);
    }

    public void requestPageChange(String docId, int page) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_PAGE_CHANGE_REQ);
        jsonObject.addProperty("doc_id", docId);
        jsonObject.addProperty("page", page);
        // Example: requestPageChange(BRTMConstants.WHITEBOARD_DOC_ID, 3) sends page 3 and page_id
        // 3, while any other docId sends only page 3.
        if (BRTMConstants.WHITEBOARD_DOC_ID.equals(docId)) {
            jsonObject.addProperty("page_id", page);  // page_id 含义跟 page 一样
        }
        sendRequest(jsonObject);
    }

    public void requestRTMAbilitiesChange(int abilities) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_RTM_ABILITIES_CHANGE_REQ);
        jsonObject.addProperty("rtm_abilities", abilities);
        sendRequest(jsonObject);
    }

    /**
     * This and the other short shape overloads send the unprefixed type, so they are subject to
     * the document switch.
     */
    public void requestShapeAdd(BRTMResRoomShapeSingleModel shapeSingleModel, int hasAppend) {
        requestShapeAdd(shapeSingleModel, hasAppend, false);
    }

    public void requestShapeAll(String docId, int page) {
        // The layer argument is ignored in the unprefixed form, so the empty string here is never
        // sent.
        requestShapeAll(docId, page, "", false);
    }

    public void requestShapeAppendAdd(BRTMResRoomShapeSingleModel shapeModel) {
        requestShapeAppendAdd(shapeModel, false);
    }

    public void requestShapeDel(BRTMResRoomShapeDelModel model) {
        requestShapeDel(model, false);
    }

    /**
     * Produces the same message as requestShapeLaserUpdate(model, false).
     */
    public void requestShapeLaserUpdate(BRTMResRoomShapeSingleModel model) {
        JsonObject object = BRTMJsonUtils.toJsonObject(model);
        object.addProperty("message_type", LP_ROOM_SERVER_SHAPE_LASER_TRIGGER);
        sendRequest(object);
    }

    public void requestShapeUpdate(BRTMResRoomShapeMultipleModel model) {
        requestShapeUpdate(model, false);
    }

    /**
     * count is sent unchanged; this method puts no bound on it.
     */
    public void requestUserMore(int count) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_USER_MORE_REQ);
        jsonObject.addProperty("count", count);
        sendRequest(jsonObject);
    }

    /**
     * The answer arrives on getObservableOfUserSearch. sendBRTMCommand relies on the seq value to
     * pick out its own lookups through UserSearchCommandFilter.
     */
    public void requestUserSearch(String query, BRTMConstants.BRTMUserSearchType searchType, BRTMConstants.BRTMUserSearchSeq searchSeq) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("query", query);
        jsonObject.addProperty("field", searchType.getType());
        jsonObject.addProperty("seq", searchSeq.getSeq());
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_USER_SEARCH_REQ); // 约定字段
        sendRequest(jsonObject);
    }

    public void requestUserUpdate(String classId, String userNumber, Map<String, Object> userMap) {
        // A null or empty map sends nothing, so a user_update_trigger always names at least one
        // key.
        if (userMap == null || userMap.isEmpty()) {
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", LP_ROOM_SERVER_USER_UPDATE_REQ);
        jsonObject.addProperty("class_id", classId);
        jsonObject.addProperty("user_number", userNumber);
        // update_keys lists the map's keys, and user carries the same map as an object, so each
        // listed key has a value beside it.
        jsonObject.add("update_keys", BRTMJsonUtils.toJsonArray(new ArrayList<>(userMap.keySet())));
        jsonObject.add("user", BRTMJsonUtils.toJsonObject(userMap));
        sendRequest(jsonObject);
    }

    public BRTMError sendBRTMCommand(String key, JsonPrimitive value, String number, String toNumber, boolean isRole) {
        // Shares one rate window with sendBroadcast, sendCommand and sendCustomBroadcast. It
        // returns error 3003 when the window is full, and null once the request is sent or the
        // lookup has started.
        if (interceptBroadcastSend()){
            return BRTMError.getNewError(3003, "发送频率过高");
        }
        // Cancelling first means that only the most recent command's search result is acted on; a
        // reply to an older lookup no longer reaches a consumer.
        BRTMRxUtils.dispose(disposableOfUserSearch);
        // When isRole is true the command goes straight to toNumber. Otherwise toNumber is first
        // searched as a user number with seq BRTMCommand, the answer being listened for before the
        // search goes out. Only results that pass
        // UserSearchCommandFilter reach the consumer, which is given key, value and the sender
        // number.
        if (isRole) {
            sendBRTMCommandReq(key, value, number, toNumber);
        } else {
            disposableOfUserSearch = getObservableOfUserSearch()  // user_search_res
                    .filter(UserSearchCommandFilter.INSTANCE) // 是否有user
                    .subscribe(new SearchResultCommandConsumer(this, key, value, number));
            requestUserSearch(toNumber, BRTMConstants.BRTMUserSearchType.Number, BRTMConstants.BRTMUserSearchSeq.BRTMCommand);
        }
        return null;
    }

    /**
     * Also called by SearchResultCommandConsumer once a search has found the target, and it sends
     * without any rate check of its own.
     */
    public void sendBRTMCommandReq(String key, JsonPrimitive value, String number, String toNumber) {
        JsonObject msgObject = new JsonObject();
        msgObject.addProperty("message_type", LP_ROOM_SERVER_COMMAND_SEND_REQ);
        JsonObject data = new JsonObject();
        data.addProperty(LP_ROOM_SERVER_RTM_COMMAND_KEY, LP_ROOM_SERVER_RTM_COMMAND_VALUE);
        data.addProperty(LP_ROOM_SERVER_RTM_COMMAND_CUSTOM_KEY, key);
        data.add(LP_ROOM_SERVER_RTM_COMMAND_CUSTOM_VALUE, value);
        msgObject.add("data", data);
        msgObject.addProperty("from", number);
        msgObject.addProperty("to", toNumber);
        sendRequest(msgObject);
    }

    public BRTMError sendBroadcast(String params, JsonElement value, boolean isCache) {
        /*
         * 广播数据
         * options: { cache: isCache, all: true }，all 固定为true
         */
        if (interceptBroadcastSend()){
            return BRTMError.getNewError(3003, "发送频率过高");
        }
        JsonObject msgObject = new JsonObject();
        msgObject.addProperty("message_type", LP_ROOM_SERVER_BROADCAST_SEND);
        msgObject.addProperty("key", params);
        msgObject.add("value", value);
        // Options are built by parsing a text such as {cache: true, all: true}, so only the cache
        // flag varies between calls.
        msgObject.add("options", BRTMJsonUtils.jsonParser.parse("{cache: " + isCache + ", all: true}"));
        sendRequest(msgObject);
        return null;
    }

    public BRTMError sendCommand(String commandType, JsonObject object, String number, String toNumber) {
        /*
         * 向房间内某个用户发送指令
         */
        if (interceptBroadcastSend()){
            return BRTMError.getNewError(3003, "发送频率过高");
        }
        JsonObject msgObject = new JsonObject();
        msgObject.addProperty("message_type", LP_ROOM_SERVER_COMMAND_SEND_REQ);
        // Writes command_type into the caller's object, so the caller sees it changed after the
        // call.
        object.addProperty("command_type", commandType);
        msgObject.add("data", object);
        msgObject.addProperty("from", number);
        msgObject.addProperty("to", toNumber);
        sendRequest(msgObject);
        return null;
    }

    public BRTMError sendCustomBroadcast(String params, JsonElement value, boolean isCache) {
        /*
         * 自定义广播数据
         * options: { cache: isCache, all: true }，all 固定为true
         */
        if (interceptBroadcastSend()){
            return BRTMError.getNewError(3003, "发送频率过高");
        }
        JsonObject msgObject = new JsonObject();
        msgObject.addProperty("message_type", LP_ROOM_SERVER_CUSTOM_CAST_SEND);
        msgObject.addProperty("key", params);
        msgObject.add("value", value);
        // Same options layout as sendBroadcast, but sent as customcast_send and answered on the
        // customcast streams.
        msgObject.add("options", BRTMJsonUtils.jsonParser.parse("{cache: " + isCache + ", all: true}"));
        sendRequest(msgObject);
        return null;
    }

    /**
     * Affects messages sent and received from the next call on, because both directions check this
     * flag each time.
     */
    public void setDocumentEnable(boolean enable) {
        this.documentEnable = enable;
    }

    public void setInitCommonParams(HashMap<String, Object> commonParams) {
        // null is stored as an empty map. A given map is kept by reference, so later changes to it
        // show up in subsequent requests.
        if (commonParams == null) {
            this.mCommonParams = new HashMap<>();
        } else {
            this.mCommonParams = commonParams;
        }
    }

    public void requestShapeAdd(BRTMResRoomShapeSingleModel model, int hasAppend, boolean isS) {
        JsonObject object = BRTMJsonUtils.toJsonObject(model);
        JsonObject shape = object.getAsJsonObject("shape");
        // The shape object is edited in place: hasAppend is set from the caller, index is dropped
        // and doodleVersion is set to 1.
        shape.addProperty("hasAppend", hasAppend);
        shape.remove("index");
        shape.addProperty("doodleVersion", 1);
        // The font fields are kept only for text shapes. This reads model.shape directly, so the
        // model must carry a shape object.
        if (model.shape.text == null) {
            shape.remove("fontItalic");
            shape.remove("fontWeight");
        }
        // The s_ types do not start with shape, so they pass shouldInterceptSignal even when
        // documents are disabled.
        object.addProperty("message_type", isS ? "s_shape_add_trigger" : LP_ROOM_SERVER_SHAPE_ADD_TRIGGER);
        sendRequest(object);
    }

    public void requestShapeAll(String docId, int page, String layer, boolean isS) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message_type", isS ? "s_shape_all_req" : LP_ROOM_SERVER_SHAPE_ALL_REQ);
        jsonObject.addProperty("doc_id", docId);
        jsonObject.addProperty("page", page);
        // layer is sent only with the s_ request.
        if (isS) {
            jsonObject.addProperty("layer", layer);
        }
        sendRequest(jsonObject);
    }

    public void requestShapeAppendAdd(BRTMResRoomShapeSingleModel shapeModel, boolean isS) {
        JsonObject object = BRTMJsonUtils.toJsonObject(shapeModel);
        JsonObject shape = object.getAsJsonObject("shape");
        // Unlike requestShapeAdd, the font fields are removed whether or not the shape has text.
        shape.remove("fontItalic");
        shape.remove("fontWeight");
        object.addProperty("message_type", isS ? "s_shape_append_trigger" : LP_ROOM_SERVER_SHAPE_APPEND_TRIGGER);
        sendRequest(object);
    }

    public void requestShapeDel(BRTMResRoomShapeDelModel model, boolean isS) {
        JsonObject object = BRTMJsonUtils.toJsonObject(model);
        object.addProperty("message_type", isS ? "s_shape_del_trigger" : LP_ROOM_SERVER_SHAPE_DEL_TRIGGER);
        sendRequest(object);
    }

    public void requestShapeUpdate(BRTMResRoomShapeMultipleModel model, boolean isS) {
        JsonObject object = BRTMJsonUtils.toJsonObject(model);
        object.addProperty("message_type", isS ? "s_shape_update_trigger" : LP_ROOM_SERVER_SHAPE_UPDATE_TRIGGER);
        sendRequest(object);
    }

    public void requestShapeLaserUpdate(BRTMResRoomShapeSingleModel model, boolean isS) {
        JsonObject object = BRTMJsonUtils.toJsonObject(model);
        object.addProperty("message_type", isS ? "s_shape_laser_trigger" : LP_ROOM_SERVER_SHAPE_LASER_TRIGGER);
        sendRequest(object);
    }

    /**
     * The single-shape overloads send the same trigger types as the multiple-shape ones; only the
     * serialized model differs.
     */
    public void requestShapeUpdate(BRTMResRoomShapeSingleModel model) {
        requestShapeUpdate(model, false);
    }

    public void requestShapeUpdate(BRTMResRoomShapeSingleModel model, boolean useS) {
        JsonObject object = BRTMJsonUtils.toJsonObject(model);
        object.addProperty("message_type", useS ? "s_shape_update_trigger" : LP_ROOM_SERVER_SHAPE_UPDATE_TRIGGER);
        sendRequest(object);
    }

    public void sendRequest(JsonObject object) {
        try {
            // A missing or non-string message_type throws here, and the catch below logs it, so
            // nothing is sent.
            String messageType = object.get("message_type").getAsString();
            if (shouldInterceptSignal(messageType)) {
                return;
            }
            // Common params overwrite any field of the same name already in the object. Values
            // that are not String, Boolean, Integer, Long or JsonObject are skipped; for example a
            // Double is not sent.
            if (mCommonParams != null) {
                for (String key : mCommonParams.keySet()) {
                    Object paramValue = mCommonParams.get(key);
                    if (paramValue instanceof String) {
                        object.addProperty(key, String.valueOf(paramValue));
                    } else if (paramValue instanceof Boolean) {
                        object.addProperty(key, (Boolean) paramValue);
                    } else if (paramValue instanceof Integer) {
                        object.addProperty(key, (Integer) paramValue);
                    } else if (paramValue instanceof Long) {
                        object.addProperty(key, (Long) paramValue);
                    } else if (paramValue instanceof JsonObject) {
                        object.add(key, (JsonObject) paramValue);
                    }
                }
            }
            sendRequest(BRTMJsonUtils.toString(object));
        } catch (Exception e) {
            BRTMLogger.e(e.getMessage());
        }
    }
}
