package com.baijiayun.brtm.models.room;

import com.baijiayun.brtm.models.BRTMIpAddress;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The master server's answer: the user's id in the room and where the room and chat servers are.
 */
public class BRTMLoginModel {
    @SerializedName("user_id")
    public long userId;
    @SerializedName("webrtc_info")
    public JsonObject webRTCInfo;
    @SerializedName("room_server")
    public BRTMIpAddress roomServer;
    @SerializedName("room_server_proxy_list")
    public List<BRTMIpAddress> roomServerProxyList;
    @SerializedName("chat_server")
    public BRTMIpAddress chatServer;
    @SerializedName("chat_server_proxy_list")
    public List<BRTMIpAddress> chatServerProxyList;
}
