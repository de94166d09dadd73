/*
 * Talks to the master server over the websocket inherited from BRTMWSServer. login builds one
 * server_info_req JSON message from the room, user and media settings and sends it.
 * getObservableOfLogin gives the server_info_res replies, parsed as BRTMLoginModel. Sending does
 * not connect: connect from BRTMWSServer has to open the socket with the address and backups given
 * here.
 */
package com.baijiayun.brtm.network;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.models.BRTMIpAddress;
import com.baijiayun.brtm.models.room.BRTMLoginModel;
import com.baijiayun.brtm.util.BRTMJsonUtils;
import com.baijiayun.brtm.util.BRTMObservable;
import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.util.List;

/**
 * The master server: it tells a user entering a room where the room and chat servers are.
 */
public class BRTMMasterServer extends BRTMWSServer {
    private static final String LP_MASTER_SERVER_LOGIN_REQ = "server_info_req";
    private static final String LP_MASTER_SERVER_LOGIN_RES = "server_info_res";

    /**
     * Built on the first getObservableOfLogin call, and the same instance is handed back on every
     * later call.
     */
    private Observable<BRTMLoginModel> observableOfLogin;

    /**
     * Only stores the addresses. connect tries address first, then each backup url in list order.
     */
    public BRTMMasterServer(String address, List<BRTMIpAddress> backupIpAddrs) {
        setAddress(address);
        setBackupIpAddrs(backupIpAddrs);
    }

    public Observable<BRTMLoginModel> getObservableOfLogin() {
        if (observableOfLogin == null) {
            observableOfLogin = BRTMObservable.create(new BRTMWSResponseEmitter<>(this, BRTMLoginModel.class, LP_MASTER_SERVER_LOGIN_RES));
        }
        return observableOfLogin;
    }

    public void login(String classId, String token, String userNumber, BRTMConstants.BRTMUserRole userType, int loginType,
                      int linkCapability, List<String> udpForeignProxy, List<String> tcpForeignProxy, int audioCodec,
                      int webRTCType, JsonObject msConfig, String partnerId) {
        JsonObject request = new JsonObject();
        request.addProperty("message_type", LP_MASTER_SERVER_LOGIN_REQ);
        request.addProperty("class_id", classId);
        request.addProperty("token", token);
        request.addProperty("user_number", userNumber);
        request.addProperty("user_type", userType.getRole());
        request.addProperty("login_type", loginType);
        request.addProperty("link_capability", linkCapability);
        // A null proxy list goes in as a JSON null entry, not an empty array. The same holds for a
        // null msConfig or partnerId.
        request.add("live_udp_foreign_proxy", udpForeignProxy == null ? null : BRTMJsonUtils.toJsonArray(udpForeignProxy));
        request.add("live_tcp_foreign_proxy", tcpForeignProxy == null ? null : BRTMJsonUtils.toJsonArray(tcpForeignProxy));
        request.addProperty("audio_codec", audioCodec);
        request.addProperty("webrtc_type", webRTCType);
        request.add("ms_config", msConfig);
        request.addProperty("partner_id", partnerId);
        wsClient.sendMessage(BRTMJsonUtils.toString(request));
    }
}
