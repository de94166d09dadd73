/*
 * Gson target for the enter-room answer. It holds the room data under class_data, the raw
 * partner_config and feature_config parts, the partner id, a token and the entering user's data.
 * partnerConfig stays a JsonObject here, while the nested LPPartnerConfig gives a typed shape of
 * such settings, which the SDK context hands out through getPartnerConfig.
 */
package com.baijiayun.brtm.models.room;

import com.baijiayun.brtm.context.BRTMConstants;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The data of the enter-room answer.
 */
public class LPEnterRoomNative {
    @SerializedName("class_data")
    public BRTMRoomInfo roomInfo;
    @SerializedName("partner_config")
    public JsonObject partnerConfig;
    @SerializedName("feature_config")
    public BRTMFeatureConfig featureConfig;
    @SerializedName("partner_id")
    public String partnerId;
    public String token;
    @SerializedName("user_data")
    public LPUserData userData;

    /**
     * The entering user's profile as the server holds it; group maps to groupId, and type is read
     * as a BRTMUserRole.
     */
    public static class LPUserData {
        public String avatar;
        public String name;
        @SerializedName("group")
        public int groupId;
        public BRTMConstants.BRTMUserRole type;
        public String number;
        public String auth;
    }

    /**
     * Master server address: a url and the value from wss_ip.
     */
    public static class LPMasterServer {
        public String url;
        @SerializedName("wss_ip")
        public String wssIp;
    }

    /**
     * Typed partner settings: ms_config kept raw, UDP and TCP proxy lists, the slide web page url,
     * a private domain, a default picture host with backups, and userAuth64bitsSize.
     */
    public static class LPPartnerConfig {
        public LPMasterServer ms;
        @SerializedName("ms_config")
        public JsonObject msConfig;
        @SerializedName("live_udp_foreign_proxy")
        public List<String> liveUDPForeignProxy;
        @SerializedName("live_tcp_foreign_proxy")
        public List<String> liveTCPForeignProxy;
        @SerializedName("live_ppt_webview_url")
        public String livePPTWebviewUrl;
        @SerializedName("private_domain")
        public String privateDomain;
        @SerializedName("default_pic_host")
        public String defaultPicHost;
        @SerializedName("backup_pic_hosts")
        public List<String> backupPicHosts;
        @SerializedName("user_auth_64bits_size")
        public int userAuth64bitsSize;
    }
}
