/*
 * Room data from the class_data part of the enter-room answer: id, title, and link, audio codec
 * and WebRTC settings as ints.
 */
package com.baijiayun.brtm.models.room;

import com.google.gson.annotations.SerializedName;

public class BRTMRoomInfo {
    @SerializedName("room_id")
    public String roomId;
    public String title;
    @SerializedName("link_capability")
    public int linkCapability;
    @SerializedName("audio_codec")
    public int audioCodec;
    @SerializedName("webrtc_type")
    public int webRTCType;
}
