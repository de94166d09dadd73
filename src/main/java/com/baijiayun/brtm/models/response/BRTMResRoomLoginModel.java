/*
 * Room server login answer: a result code and an rtm_abilities value.
 */
package com.baijiayun.brtm.models.response;

import com.google.gson.annotations.SerializedName;

public class BRTMResRoomLoginModel extends BRTMResRoomModel {
    public int code;
    @SerializedName("rtm_abilities")
    public int rtmAbilities;
}
