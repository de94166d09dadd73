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
import e.f.b.q;
import e.f.b.t;
import e.f.b.w;

import f.a.c_2;
import f.a.g_2;
import f.a.n.b_2;
import f.a.q.e.a.i_2;
import f.a.q.e.a.k;
import f.a.t.a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Room signalling over the websocket. Each outbound method builds a JSON object tagged with
 * message_type and sends it through sendRequest(t). Inbound types are exposed as lazily created
 * streams keyed by their message_type.
 */
public class BRTMRoomServer extends BRTMWSServer {

    /**
     * Sent types end in _trigger or _req, or are broadcast and cache sends. The streams below
     * listen on the matching reply or broadcast types.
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
     * The public keys below are the ones sendBRTMCommandReq writes into the data object of a
     * command.
     */
    public static final String LP_ROOM_SERVER_RTM_COMMAND_CUSTOM_KEY = "rtm_custom_key";
    public static final String LP_ROOM_SERVER_RTM_COMMAND_CUSTOM_VALUE = "rtm_custom_value";
    public static final String LP_ROOM_SERVER_RTM_COMMAND_KEY = "command_type";
    public static final String LP_ROOM_SERVER_RTM_COMMAND_VALUE = "rtm_custom_command";

    /**
     * After this many reconnects, the next one reports failure 1004 and disconnects.
     */
    private static final int MAX_RECONNECT_COUNT = 3;
    /**
     * Together with _1minute this allows at most 60 rate-limited sends in any 60000 ms window.
     */
    private final int _1minuteMaxCount = 60;
    private final long _1minute = 60 * 1000;
    private int reConnectCount;

    private b_2 disposableOfUserSearch;
    private b_2 disposableOfHeartBeat;
    private List<Long> frequencyControlList;
    private HashMap<String, Object> mCommonParams;
    private boolean documentEnable;

    private g_2<BRTMResRoomLoginModel> observableOfLogin;
    private c_2<BRTMResRoomModel> observableOfUserOut;
    private c_2<BRTMResRoomUserInModel> observableOfUserIn;
    private g_2<BRTMResRoomUserMoreModel> observableOfMoreUser;
    private c_2<BRTMJsonModel> observableOfBroadcastCache;
    private c_2<BRTMJsonModel> observableOfBroadcastReceive;
    private g_2<BRTMResRoomCommandModel> observableOfCommandReceive;
    private c_2<BRTMJsonModel> observableOfCustomCastCache;
    private c_2<BRTMJsonModel> observableOfCustomCastReceive;
    private c_2<BRTMResRoomDocAddModel> observableOfDocAdd;
    private g_2<BRTMResRoomDocAllModel> observableOfDocAll;
    private c_2<BRTMResRoomDocDelModel> observableOfDocDel;
    private c_2<BRTMResRoomDocUpdateModel> observableOfDocUpdate;
    private c_2<BRTMResRoomPageChangeModel> observableOfPageChange;
    private c_2<BRTMResRoomWhiteboardModel> observableOfPageAdd;
    private c_2<BRTMResRoomWhiteboardModel> observableOfPageDel;
    private c_2<BRTMResRoomShapeSingleModel> observableOfShapeAdd;
    private c_2<BRTMResRoomShapeSingleModel> observableOfShapeAppend;
    private c_2<BRTMResRoomShapeDelModel> observableOfShapeDel;
    private g_2<BRTMResRoomShapeMultipleModel> observableOfShapeAll;
    private c_2<BRTMResRoomShapeMultipleModel> observableOfShapeUpdate;
    private c_2<BRTMResRoomShapeSingleModel> observableOfShapeLaser;
    private g_2<BRTMResUserUpdateModel> observableOfUserUpdate;
    private g_2<BRTMUserSearchResModel> observableOfUserSearch;
    private a<String> publishSubjectOfJsCommand;
    private a<BRTMError> publishSubjectOfFailure;
    private g_2<BRTMResRoomLoginConflictModel> observableOfLoginConflict;
    private g_2<LPRTMAbilitiesChangeModel> observableOfRTMAbilitiesChange;

    public BRTMRoomServer() {
        publishSubjectOfJsCommand = new a<>();
        publishSubjectOfFailure = new a<>();
    }

    /**
     * Sliding one-minute window shared by sendBRTMCommand, sendBroadcast, sendCommand and
     * sendCustomBroadcast, so all four draw on a single budget. Timestamps older than 60000 ms are
     * pruned, the current attempt is recorded, and true means reject. With 60 sends already inside
     * the last minute, the 61st returns true. A rejected attempt is still recorded, so repeated
     * rejected calls keep the window full.
     */
    private boolean interceptBroadcastSend(){
        if (frequencyControlList == null) {
            frequencyControlList = new ArrayList<>();
        }
        long currentTimeMillis = System.currentTimeMillis();
        Iterator<Long> iterator = frequencyControlList.iterator();
        while (iterator.hasNext()) {
            Long l = iterator.next();
            if (currentTimeMillis - l > _1minute) {
                iterator.remove();
            }
        }
        frequencyControlList.add(System.currentTimeMillis());
        return frequencyControlList.size() > _1minuteMaxCount;
    }

    /**
     * Heartbeats go through sendRequest(t), so they also carry the common params.
     */
    private void requestHeart() {
        t jsonObjectHeart = new t();
        jsonObjectHeart.h("message_type", jsonObjectHeart.l(LP_ROOM_SERVER_HEART_BEAT));
        sendRequest(jsonObjectHeart);
    }

    private void sendRequest(String request) {
        // 队列中重复的登录请求只保留一条
        Iterator iterator = ((ArrayList) wsClient.e()).iterator();
        // The first queued copy of a login request is kept and every later identical copy is
        // removed. Only the exact same string counts as a duplicate, and only strings containing
        // login_req are touched, so other queued messages are never removed here.
        int count = 0;
        while (iterator.hasNext()) {
            if (((e.c.a.c.a) iterator.next()).b.equals(request) && request.contains(LP_ROOM_SERVER_LOGIN_REQ)
                    && ++count > 1) {
                iterator.remove();
            }
        }

        // Heartbeats go out every 10 seconds, so they are kept out of the verbose log.
        if (BRTMLogger.enableLog && !request.contains(LP_ROOM_SERVER_HEART_BEAT)) {
            BRTMLogger.v("sendMessage2 " + request);
        }
        wsClient.g(request);
    }

    /**
     * Returns true only when documents are disabled and the type starts with doc, shape or page.
     * It is applied both to inbound messages in onMessage and to outbound ones in sendRequest(t).
     * Types sent with the s_ prefix, such as s_shape_add_trigger, do not start with shape and are
     * never intercepted.
     */
    private boolean shouldInterceptSignal(String messageType) {
        return !documentEnable && (messageType.startsWith("doc")
                || messageType.startsWith("shape")
                || messageType.startsWith("page"));
    }

    private b_2 subscribeHeartBeat() {
        // The first tick comes 10 seconds after subscribing and then every 10 seconds. No
        // heartbeat is sent at the moment of connection.
        i_2 interval = new i_2(10L, 10L, TimeUnit.SECONDS, f.a.s.a.a_4);
        return new k<Long>(interval).e(f.a.m.a.a.a()).f(aLong -> requestHeart());
    }

    /**
     * The parent is destroyed first, then this class's heartbeat and subjects are released in
     * disconnect, and finally any pending command user search is disposed.
     */
    @Override
    public void destroy() {
        super.destroy();
        disconnect();
        BRTMRxUtils.dispose(disposableOfUserSearch);
    }

    /**
     * Stops the heartbeat and calls a() on both subjects. The reconnect count is left unchanged.
     */
    @Override
    public void disconnect() {
        super.disconnect();
        BRTMRxUtils.dispose(disposableOfHeartBeat);
        publishSubjectOfJsCommand.a();
        publishSubjectOfFailure.a();
    }

    /**
     * Each call builds a new chain on the shared command_receive stream. It emits only the custom
     * value of commands whose data is present and whose key matches.
     */
    public g_2<String> getObservableOfBRTMCommandReceive(String key) {
        return getObservableOfCommandReceive()  // 指令发出广播
                .g(ResponseDataPresenceFilter.INSTANCE)  // data字段非空
                .h(ResponseDataMapper.INSTANCE)  // 获取data数据
                .g(new CustomCommandFilter(key)) // key值匹配
                .h(CustomValueMapper.INSTANCE);  // 获取BRTMCommand字段
    }

    /**
     * Created on the first call and reused afterwards. BUFFER keeps every event when the
     * subscriber lags behind.
     */
    public c_2<BRTMJsonModel> getObservableOfBroadcastCache() {
        if (observableOfBroadcastCache == null) {
            observableOfBroadcastCache = c_2.c(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMJsonModel.class, LP_ROOM_SERVER_BROADCAST_CACHE_RES), f.a.a.BUFFER);
        }
        return observableOfBroadcastCache;
    }

    public c_2<BRTMJsonModel> getObservableOfBroadcastReceive() {
        if (observableOfBroadcastReceive == null) {
            observableOfBroadcastReceive = c_2.c(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMJsonModel.class, LP_ROOM_SERVER_BROADCAST_RECEIVE), f.a.a.BUFFER);
        }
        return observableOfBroadcastReceive;
    }

    public g_2<BRTMResRoomCommandModel> getObservableOfCommandReceive() {
        if (observableOfCommandReceive == null) {
            observableOfCommandReceive = BRTMObservable.create(new BRTMWSResponseEmitter<>(this,
                    BRTMResRoomCommandModel.class, LP_ROOM_SERVER_COMMAND_SEND_RES));
        }
        return observableOfCommandReceive;
    }

    public c_2<BRTMJsonModel> getObservableOfCustomCastCache() {
        if (observableOfCustomCastCache == null) {
            observableOfCustomCastCache = c_2.c(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMJsonModel.class, LP_ROOM_SERVER_CUSTOM_CAST_CACHE_RES), f.a.a.BUFFER);
        }
        return observableOfCustomCastCache;
    }

    public c_2<BRTMJsonModel> getObservableOfCustomCastReceive() {
        if (observableOfCustomCastReceive == null) {
            observableOfCustomCastReceive = c_2.c(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMJsonModel.class, LP_ROOM_SERVER_CUSTOM_CAST_RECEIVE), f.a.a.BUFFER);
        }
        return observableOfCustomCastReceive;
    }

    public c_2<BRTMResRoomDocAddModel> getObservableOfDocAdd() {
        if (observableOfDocAdd == null) {
            observableOfDocAdd = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMResRoomDocAddModel.class, LP_ROOM_SERVER_DOC_ADD_RES));
        }
        return observableOfDocAdd;
    }

    public g_2<BRTMResRoomDocAllModel> getObservableOfDocAll() {
        if (observableOfDocAll == null) {
            observableOfDocAll = BRTMObservable.create(new BRTMWSResponseEmitter<>(this,
                    BRTMResRoomDocAllModel.class, LP_ROOM_SERVER_DOC_ALL_RES));
        }
        return observableOfDocAll;
    }

    public c_2<BRTMResRoomDocDelModel> getObservableOfDocDel() {
        if (observableOfDocDel == null) {
            observableOfDocDel = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMResRoomDocDelModel.class, LP_ROOM_SERVER_DOC_DEL_RES));
        }
        return observableOfDocDel;
    }

    public c_2<BRTMResRoomDocUpdateModel> getObservableOfDocUpdate() {
        if (observableOfDocUpdate == null) {
            observableOfDocUpdate = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMResRoomDocUpdateModel.class, LP_ROOM_SERVER_DOC_UPDATE_RES));
        }
        return observableOfDocUpdate;
    }

    /**
     * Recreated only when the field is null. disconnect does not null it, so the same instance is
     * returned afterwards.
     */
    public g_2<BRTMError> getObservableOfFailure() {
        if (publishSubjectOfFailure == null) {
            publishSubjectOfFailure = new a<>();
        }
        return publishSubjectOfFailure;
    }

    public a<String> getObservableOfJSCommandNotifier() {
        return publishSubjectOfJsCommand;
    }

    public g_2<BRTMResRoomLoginModel> getObservableOfLogin() {
        if (observableOfLogin == null) {
            observableOfLogin = BRTMObservable.create(new BRTMWSResponseEmitter<>(this,
                    BRTMResRoomLoginModel.class, LP_ROOM_SERVER_LOGIN_RES));
        }
        return observableOfLogin;
    }

    public g_2<BRTMResRoomLoginConflictModel> getObservableOfLoginConflict() {
        if (observableOfLoginConflict == null) {
            observableOfLoginConflict = BRTMObservable.create(new BRTMWSResponseEmitter<>(this,
                    BRTMResRoomLoginConflictModel.class, LP_ROOM_SERVER_LOGIN_CONFLICT));
        }
        return observableOfLoginConflict;
    }

    public c_2<BRTMResRoomPageChangeModel> getObservableOfPageChange() {
        if (observableOfPageChange == null) {
            observableOfPageChange = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMResRoomPageChangeModel.class, LP_ROOM_SERVER_PAGE_CHANGE_RES));
        }
        return observableOfPageChange;
    }

    public g_2<LPRTMAbilitiesChangeModel> getObservableOfRTMAbilitiesChange() {
        if (observableOfRTMAbilitiesChange == null) {
            observableOfRTMAbilitiesChange = BRTMObservable.create(new BRTMWSResponseEmitter<LPRTMAbilitiesChangeModel>(this,
                    LPRTMAbilitiesChangeModel.class, LP_ROOM_SERVER__RTM_ABILITIES_CHANGE_RES));
        }
        return observableOfRTMAbilitiesChange;
    }

    public c_2<BRTMResRoomShapeSingleModel> getObservableOfShapeAdd() {
        if (observableOfShapeAdd == null) {
            observableOfShapeAdd = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMResRoomShapeSingleModel.class, LP_ROOM_SERVER_SHAPE_ADD, true));
        }
        return observableOfShapeAdd;
    }

    public g_2<BRTMResRoomShapeMultipleModel> getObservableOfShapeAll() {
        if (observableOfShapeAll == null) {
            observableOfShapeAll = BRTMObservable.create(new BRTMWSResponseEmitter<>(this,
                    BRTMResRoomShapeMultipleModel.class, LP_ROOM_SERVER_SHAPE_ALL_RES, true));
        }
        return observableOfShapeAll;
    }

    public c_2<BRTMResRoomShapeSingleModel> getObservableOfShapeAppend() {
        if (observableOfShapeAppend == null) {
            observableOfShapeAppend = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMResRoomShapeSingleModel.class, LP_ROOM_SERVER_SHAPE_APPEND, true));
        }
        return observableOfShapeAppend;
    }

    public c_2<BRTMResRoomShapeDelModel> getObservableOfShapeDel() {
        if (observableOfShapeDel == null) {
            observableOfShapeDel = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMResRoomShapeDelModel.class, LP_ROOM_SERVER_SHAPE_DEL, true));
        }
        return observableOfShapeDel;
    }

    public c_2<BRTMResRoomShapeSingleModel> getObservableOfShapeLaser() {
        if (observableOfShapeLaser == null) {
            observableOfShapeLaser = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMResRoomShapeSingleModel.class, LP_ROOM_SERVER_SHAPE_LASER));
        }
        return observableOfShapeLaser;
    }

    public c_2<BRTMResRoomShapeMultipleModel> getObservableOfShapeUpdate() {
        if (observableOfShapeUpdate == null) {
            observableOfShapeUpdate = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMResRoomShapeMultipleModel.class, LP_ROOM_SERVER_SHAPE_UPDATE, true));
        }
        return observableOfShapeUpdate;
    }

    public c_2<BRTMResRoomUserInModel> getObservableOfUserIn() {
        if (observableOfUserIn == null) {
            observableOfUserIn = c_2.c(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMResRoomUserInModel.class, LP_ROOM_SERVER_USER_IN), f.a.a.BUFFER);
        }
        return observableOfUserIn;
    }

    public g_2<BRTMResRoomUserMoreModel> getObservableOfUserMore() {
        if (observableOfMoreUser == null) {
            observableOfMoreUser = BRTMObservable.create(new BRTMWSResponseEmitter<>(this,
                    BRTMResRoomUserMoreModel.class, LP_ROOM_SERVER_USER_MORE_RES));
        }
        return observableOfMoreUser;
    }

    public c_2<BRTMResRoomModel> getObservableOfUserOut() {
        if (observableOfUserOut == null) {
            observableOfUserOut = c_2.c(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMResRoomModel.class, LP_ROOM_SERVER_USER_OUT), f.a.a.BUFFER);
        }
        return observableOfUserOut;
    }

    public g_2<BRTMUserSearchResModel> getObservableOfUserSearch() {
        if (observableOfUserSearch == null) {
            observableOfUserSearch = BRTMObservable.create(new BRTMWSResponseEmitter<>(this,
                    BRTMUserSearchResModel.class, LP_ROOM_SERVER_USER_SEARCH_RES));
        }
        return observableOfUserSearch;
    }

    public g_2<BRTMResUserUpdateModel> getObservableOfUserUpdate() {
        if (observableOfUserUpdate == null) {
            observableOfUserUpdate = BRTMObservable.create(new BRTMWSResponseEmitter<>(this,
                    BRTMResUserUpdateModel.class, LP_ROOM_SERVER_USER_UPDATE_RES));
        }
        return observableOfUserUpdate;
    }

    public c_2<BRTMResRoomWhiteboardModel> getObservableOfWhiteboardAdd() {
        if (observableOfPageAdd == null) {
            observableOfPageAdd = BRTMFlowable.create(new BRTMWSResponseEmitterFlowable<>(this,
                    BRTMResRoomWhiteboardModel.class, LP_ROOM_SERVER_PAGE_ADD));
        }
        return observableOfPageAdd;
    }

    public c_2<BRTMResRoomWhiteboardModel> getObservableOfWhiteboardDel() {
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
     * check_unique is sent as 1 or 0. The user model is serialized to text and parsed back into a
     * JSON tree so it can be nested under user. Identical login strings still waiting in the send
     * queue are collapsed to one in sendRequest(String).
     */
    public void login(String className, BRTMUserModel user, String token, String partnerId, boolean checkUnique) {
        t msgObject = new t();
        msgObject.h("message_type", msgObject.l(LP_ROOM_SERVER_LOGIN_REQ));  // 约定字段
        msgObject.h("speak_state", msgObject.l(1));
        msgObject.h("token", msgObject.l(token));
        msgObject.h("class_name", msgObject.l(className));
        msgObject.h("check_unique", msgObject.l(checkUnique ? 1 : 0));  // 是否允许单用户登录
        msgObject.h("partner_id", msgObject.l(partnerId));
        t supportObject = new t();
        supportObject.h("points_decoder", supportObject.l(2));
        supportObject.h("doodle_version", supportObject.l(1));
        supportObject.h("protocol_version", supportObject.l(1));
        msgObject.h("support", supportObject);
        msgObject.h("user", BRTMJsonUtils.jsonParser.b(BRTMJsonUtils.toString(user)));
        sendRequest(msgObject);
    }

    @Override
    public void onFailure(e.c.a.c.b_2 ws, Throwable exception) {
    }

    @Override
    public void onMessage(e.c.a.c.b_2 ws, String message) {
        // The raw text is parsed once here only to read message_type. Full decoding of the message
        // is left to super.onMessage.
        String messageType = BRTMJsonUtils.toJsonObject(message).n("message_type").g();
        if (shouldInterceptSignal(messageType)) {
            BRTMLogger.e("intercept " + documentEnable + ", onMessage " + message);
            return;
        }
        super.onMessage(ws, message);
        // Raw doc, page and user messages are also forwarded to the JS command subject. Shape
        // messages are not forwarded.
        if (messageType.startsWith("doc") || messageType.startsWith("page") || messageType.startsWith("user")) {
            if (publishSubjectOfJsCommand != null) {
                publishSubjectOfJsCommand.c(message);
            }
        }
    }

    @Override
    public void onReconnect(e.c.a.c.b_2 ws) {
        super.onReconnect(ws);
        BRTMLogger.e("RoomServer onReconnect");
        // The count is checked before it is incremented. Reconnects one to three pass, and the
        // fourth emits error 1004 and disconnects. Nothing in this class resets the count after a
        // successful connection, so the limit spans the object's lifetime.
        if (reConnectCount >= MAX_RECONNECT_COUNT) {
            publishSubjectOfFailure.c(new BRTMError(1004,
                    "room server 连接超时"));
            disconnect();
        }
        reConnectCount++;
    }

    @Override
    public void onStateChanged(e.c.a.c.b_2 ws, e.c.a.c.b_2.e_2 state) {
        // Heartbeats run only while connected. Any other state stops them, and the next Connected
        // state starts a fresh interval.
        super.onStateChanged(ws, state);
        if (state == e.c.a.c.b_2.e_2.Connected) {
            BRTMLogger.e("RoomServer onStateChanged connected");
            disposableOfHeartBeat = subscribeHeartBeat();
        } else {
            BRTMRxUtils.dispose(disposableOfHeartBeat);
        }
    }

    /**
     * Whiteboard pages are addressed under doc_id "0", the same id that requestPageChange treats
     * specially.
     */
    public void requestAddWhiteboard() {
        t jsonObject = new t();
        jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_PAGE_ADD_TRIGGER));
        jsonObject.h("doc_id", jsonObject.l("0"));
        sendRequest(jsonObject);
    }

    public void requestBroadcastCache(String key) {
        t jsonObject = new t();
        jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_BROADCAST_CACHE_REQ));
        jsonObject.h("key", jsonObject.l(key));
        sendRequest(jsonObject);
    }

    public void requestCustomBroadcastCache(String key) {
        t jsonObject = new t();
        jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_CUSTOM_CAST_CACHE_REQ));
        jsonObject.h("key", jsonObject.l(key));
        sendRequest(jsonObject);
    }

    public void requestDeleteWhiteboard(int pageId) {
        t jsonObject = new t();
        jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_PAGE_DEL_TRIGGER));
        jsonObject.h("doc_id", jsonObject.l("0"));
        jsonObject.h("page_id", jsonObject.l(pageId));
        sendRequest(jsonObject);
    }

    /**
     * The id field is removed from the serialized document before sending, so doc_add_trigger
     * never carries one.
     */
    public void requestDocAdd(BRTMDocumentModel documentModel) {
        t jsonObject = new t();
        jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_DOC_ADD_REQ));
        t temp = BRTMJsonUtils.toJsonObject(documentModel);
        temp.a.remove("id");
        jsonObject.h("doc", temp);
        sendRequest(jsonObject);
    }

    public void requestDocAllReq() {
        t jsonObject = new t();
        jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_DOC_ALL_REQ));
        sendRequest(jsonObject);
    }

    public void requestDocDelete(String docId) {
        t jsonObject = new t();
        jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_DOC_DEL_REQ));
        jsonObject.h("doc_id", jsonObject.l(docId));
        sendRequest(jsonObject);
    }

    /**
     * For doc_id "0" the page number is also sent as page_id.
     */
    public void requestPageChange(String docId, int page) {
        t jsonObject = new t();
        jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_PAGE_CHANGE_REQ));
        jsonObject.h("doc_id", jsonObject.l(docId));
        jsonObject.h("page", jsonObject.l(page));
        if ("0".equals(docId)) {
            jsonObject.h("page_id", jsonObject.l(page));  // page_id 含义跟 page 一样
        }
        sendRequest(jsonObject);
    }

    public void requestRTMAbilitiesChange(int abilities) {
        t jsonObject = new t();
        jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_RTM_ABILITIES_CHANGE_REQ));
        jsonObject.h("rtm_abilities", jsonObject.l(abilities));
        sendRequest(jsonObject);
    }

    public void requestShapeAdd(BRTMResRoomShapeSingleModel shapeSingleModel, int hasAppend) {
        requestShapeAdd(shapeSingleModel, hasAppend, false);
    }

    public void requestShapeAll(String docId, int page) {
        requestShapeAll(docId, page, "", false);
    }

    public void requestShapeAppendAdd(BRTMResRoomShapeSingleModel shapeModel) {
        requestShapeAppendAdd(shapeModel, false);
    }

    public void requestShapeDel(BRTMResRoomShapeDelModel model) {
        requestShapeDel(model, false);
    }

    public void requestShapeLaserUpdate(BRTMResRoomShapeSingleModel model) {
        t object = BRTMJsonUtils.toJsonObject(model);
        object.h("message_type", object.l(LP_ROOM_SERVER_SHAPE_LASER_TRIGGER));
        sendRequest(object);
    }

    public void requestShapeUpdate(BRTMResRoomShapeMultipleModel model) {
        requestShapeUpdate(model, false);
    }

    public void requestUserMore(int count) {
        t jsonObject = new t();
        jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_USER_MORE_REQ));
        jsonObject.h("count", jsonObject.l(count));
        sendRequest(jsonObject);
    }

    public void requestUserSearch(String query, BRTMConstants.BRTMUserSearchType searchType, BRTMConstants.BRTMUserSearchSeq searchSeq) {
        t jsonObject = new t();
        jsonObject.h("query", jsonObject.l(query));
        jsonObject.h("field", jsonObject.l(searchType.getType()));
        jsonObject.h("seq", jsonObject.l(searchSeq.getSeq()));
        jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_USER_SEARCH_REQ)); // 约定字段
        sendRequest(jsonObject);
    }

    /**
     * A null or empty map sends nothing. update_keys lists the map's keys, and user carries the
     * full map.
     */
    public void requestUserUpdate(String classId, String userNumber, Map<String, Object> userMap) {
        if (userMap == null || userMap.isEmpty()) {
            return;
        }
        t jsonObject = new t();
        jsonObject.h("message_type", jsonObject.l(LP_ROOM_SERVER_USER_UPDATE_REQ));
        jsonObject.h("class_id", jsonObject.l(classId));
        jsonObject.h("user_number", jsonObject.l(userNumber));
        jsonObject.h("update_keys", BRTMJsonUtils.toJsonArray(new ArrayList<>(userMap.keySet())));
        jsonObject.h("user", BRTMJsonUtils.toJsonObject(userMap));
        sendRequest(jsonObject);
    }

    /**
     * Returns error 3003 when throttled and null otherwise. On the search path, null is returned
     * before the command itself has been sent.
     */
    public BRTMError sendBRTMCommand(String key, w value, String number, String toNumber, boolean isRole) {
        if (interceptBroadcastSend()){
            return BRTMError.getNewError(3003, "发送频率过高");
        }
        // Any pending user search from an earlier call is dropped, so only the latest call's
        // search result can lead to a send.
        BRTMRxUtils.dispose(disposableOfUserSearch);
        // When isRole is true the command goes straight to toNumber. Otherwise toNumber is first
        // searched as a user number with seq BRTMCommand. Only results that pass
        // UserSearchCommandFilter reach the consumer, which is given key, value and the sender
        // number.
        if (isRole) {
            sendBRTMCommandReq(key, value, number, toNumber);
        } else {
            requestUserSearch(toNumber, BRTMConstants.BRTMUserSearchType.Number, BRTMConstants.BRTMUserSearchSeq.BRTMCommand);
            disposableOfUserSearch = getObservableOfUserSearch()  // user_search_res
                    .g(UserSearchCommandFilter.INSTANCE) // 是否有user
                    .j(new SearchResultCommandConsumer(this, key, value, number),
                            f.a.q.b.a.e, f.a.q.b.a.c, f.a.q.b.a.d);
        }
        return null;
    }

    /**
     * command_type is always rtm_custom_command, and the caller's key and value travel under
     * rtm_custom_key and rtm_custom_value inside data.
     */
    public void sendBRTMCommandReq(String key, w value, String number, String toNumber) {
        t msgObject = new t();
        msgObject.h("message_type", msgObject.l(LP_ROOM_SERVER_COMMAND_SEND_REQ));
        t data = new t();
        data.h(LP_ROOM_SERVER_RTM_COMMAND_KEY, data.l(LP_ROOM_SERVER_RTM_COMMAND_VALUE));
        data.h(LP_ROOM_SERVER_RTM_COMMAND_CUSTOM_KEY, data.l(key));
        data.h(LP_ROOM_SERVER_RTM_COMMAND_CUSTOM_VALUE, value);
        msgObject.h("data", data);
        msgObject.h("from", msgObject.l(number));
        msgObject.h("to", msgObject.l(toNumber));
        sendRequest(msgObject);
    }

    public BRTMError sendBroadcast(String params, q value, boolean isCache) {
        /*
         * 广播数据
         * options: { cache: isCache, all: true }，all 固定为true
         */
        if (interceptBroadcastSend()){
            return BRTMError.getNewError(3003, "发送频率过高");
        }
        t msgObject = new t();
        msgObject.h("message_type", msgObject.l(LP_ROOM_SERVER_BROADCAST_SEND));
        msgObject.h("key", msgObject.l(params));
        msgObject.h("value", value);
        // isCache is spliced in as the literal true or false, and all is always true.
        msgObject.h("options", BRTMJsonUtils.jsonParser.b("{cache: " + isCache + ", all: true}"));
        sendRequest(msgObject);
        return null;
    }

    public BRTMError sendCommand(String commandType, t object, String number, String toNumber) {
        /*
         * 向房间内某个用户发送指令
         */
        if (interceptBroadcastSend()){
            return BRTMError.getNewError(3003, "发送频率过高");
        }
        t msgObject = new t();
        msgObject.h("message_type", msgObject.l(LP_ROOM_SERVER_COMMAND_SEND_REQ));
        // This writes command_type into the caller's object, which is then nested as data. The
        // caller's instance is modified.
        object.h("command_type", object.l(commandType));
        msgObject.h("data", object);
        msgObject.h("from", msgObject.l(number));
        msgObject.h("to", msgObject.l(toNumber));
        sendRequest(msgObject);
        return null;
    }

    public BRTMError sendCustomBroadcast(String params, q value, boolean isCache) {
        /*
         * 自定义广播数据
         * options: { cache: isCache, all: true }，all 固定为true
         */
        if (interceptBroadcastSend()){
            return BRTMError.getNewError(3003, "发送频率过高");
        }
        t msgObject = new t();
        msgObject.h("message_type", msgObject.l(LP_ROOM_SERVER_CUSTOM_CAST_SEND));
        msgObject.h("key", msgObject.l(params));
        msgObject.h("value", value);
        // Same options shape as sendBroadcast, with all fixed to true.
        msgObject.h("options", BRTMJsonUtils.jsonParser.b("{cache: " + isCache + ", all: true}"));
        sendRequest(msgObject);
        return null;
    }

    public void setDocumentEnable(boolean enable) {
        this.documentEnable = enable;
    }

    /**
     * A null argument becomes an empty map. A non-null map is kept by reference, so later changes
     * the caller makes to it appear in subsequent requests.
     */
    public void setInitCommonParams(HashMap<String, Object> commonParams) {
        if (commonParams == null) {
            this.mCommonParams = new HashMap<>();
        } else {
            this.mCommonParams = commonParams;
        }
    }

    /**
     * The shape is sent with hasAppend set, index removed and doodleVersion fixed to 1. When the
     * shape has no text, fontItalic and fontWeight are removed as well. isS switches to the s_
     * prefixed type, which the document switch does not intercept.
     */
    public void requestShapeAdd(BRTMResRoomShapeSingleModel model, int hasAppend, boolean isS) {
        t object = BRTMJsonUtils.toJsonObject(model);
        t shape = object.o("shape");
        shape.h("hasAppend", shape.l(hasAppend));
        shape.a.remove("index");
        shape.h("doodleVersion", shape.l(1));
        if (model.shape.text == null) {
            shape.a.remove("fontItalic");
            shape.a.remove("fontWeight");
        }
        object.h("message_type", object.l(isS ? "s_shape_add_trigger" : LP_ROOM_SERVER_SHAPE_ADD_TRIGGER));
        sendRequest(object);
    }

    /**
     * layer is sent only with the s_ variant, so the empty layer passed by the two-argument
     * overload is never sent.
     */
    public void requestShapeAll(String docId, int page, String layer, boolean isS) {
        t jsonObject = new t();
        jsonObject.h("message_type", jsonObject.l(isS ? "s_shape_all_req" : LP_ROOM_SERVER_SHAPE_ALL_REQ));
        jsonObject.h("doc_id", jsonObject.l(docId));
        jsonObject.h("page", jsonObject.l(page));
        if (isS) {
            jsonObject.h("layer", jsonObject.l(layer));
        }
        sendRequest(jsonObject);
    }

    /**
     * fontItalic and fontWeight are always removed here, whether or not the shape has text.
     */
    public void requestShapeAppendAdd(BRTMResRoomShapeSingleModel shapeModel, boolean isS) {
        t object = BRTMJsonUtils.toJsonObject(shapeModel);
        t shape = object.o("shape");
        shape.a.remove("fontItalic");
        shape.a.remove("fontWeight");
        object.h("message_type", object.l(isS ? "s_shape_append_trigger" : LP_ROOM_SERVER_SHAPE_APPEND_TRIGGER));
        sendRequest(object);
    }

    public void requestShapeDel(BRTMResRoomShapeDelModel model, boolean isS) {
        t object = BRTMJsonUtils.toJsonObject(model);
        object.h("message_type", object.l(isS ? "s_shape_del_trigger" : LP_ROOM_SERVER_SHAPE_DEL_TRIGGER));
        sendRequest(object);
    }

    public void requestShapeUpdate(BRTMResRoomShapeMultipleModel model, boolean isS) {
        t object = BRTMJsonUtils.toJsonObject(model);
        object.h("message_type", object.l(isS ? "s_shape_update_trigger" : LP_ROOM_SERVER_SHAPE_UPDATE_TRIGGER));
        sendRequest(object);
    }

    public void requestShapeLaserUpdate(BRTMResRoomShapeSingleModel model, boolean isS) {
        t object = BRTMJsonUtils.toJsonObject(model);
        object.h("message_type", object.l(isS ? "s_shape_laser_trigger" : LP_ROOM_SERVER_SHAPE_LASER_TRIGGER));
        sendRequest(object);
    }

    public void requestShapeUpdate(BRTMResRoomShapeSingleModel model) {
        requestShapeUpdate(model, false);
    }

    public void requestShapeUpdate(BRTMResRoomShapeSingleModel model, boolean useS) {
        t object = BRTMJsonUtils.toJsonObject(model);
        object.h("message_type", object.l(useS ? "s_shape_update_trigger" : LP_ROOM_SERVER_SHAPE_UPDATE_TRIGGER));
        sendRequest(object);
    }

    /**
     * Every outbound message passes through here, including login and heartbeat. The intercept
     * check runs first, so a dropped doc, shape or page message never gets common params merged
     * into it. Any exception is logged and the request is not sent.
     */
    public void sendRequest(t object) {
        try {
            String messageType = object.n("message_type").g();
            if (shouldInterceptSignal(messageType)) {
                return;
            }
            // Only String, Boolean, Integer, Long and JSON object values are copied, and values of
            // any other type are skipped. They are written onto the same object after the message
            // fields are set.
            if (mCommonParams != null) {
                for (String key : mCommonParams.keySet()) {
                    Object paramValue = mCommonParams.get(key);
                    if (paramValue instanceof String) {
                        object.k(key, String.valueOf(paramValue));
                    } else if (paramValue instanceof Boolean) {
                        object.i(key, (Boolean) paramValue);
                    } else if (paramValue instanceof Integer) {
                        object.j(key, (Integer) paramValue);
                    } else if (paramValue instanceof Long) {
                        object.j(key, (Long) paramValue);
                    } else if (paramValue instanceof t) {
                        object.h(key, (t) paramValue);
                    }
                }
            }
            sendRequest(BRTMJsonUtils.toString(object));
        } catch (Exception e) {
            BRTMLogger.e(e.getMessage());
        }
    }
}
