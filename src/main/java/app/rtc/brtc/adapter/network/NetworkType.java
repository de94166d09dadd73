package app.rtc.brtc.adapter.network;

/**
 * The order matters: AbstractRtcEngine.getNetworkType names the types by ordinal.
 */
public enum NetworkType {
    NETWORK_ETHERNET,
    NETWORK_WIFI,
    NETWORK_5G,
    NETWORK_4G,
    NETWORK_3G,
    NETWORK_2G,
    NETWORK_UNKNOWN,
    NETWORK_NO
}
