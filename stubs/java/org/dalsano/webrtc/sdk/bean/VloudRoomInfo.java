// Stand-in for the Vloud client's room info.
package org.dalsano.webrtc.sdk.bean;

public class VloudRoomInfo {
    private final String callId;

    public VloudRoomInfo(String callId) {
        this.callId = callId;
    }

    public String getCallId() {
        return callId;
    }

    @Override
    public String toString() {
        return "VloudRoomInfo{callId=" + callId + "}";
    }
}
