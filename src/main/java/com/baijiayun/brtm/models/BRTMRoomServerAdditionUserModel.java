/*
 * Gson maps the JSON keys id and group onto userId and groupId; number and type keep their names.
 */
package com.baijiayun.brtm.models;

import com.baijiayun.brtm.context.BRTMConstants;
import com.google.gson.annotations.SerializedName;

/**
 * The sender of a room-server signal (signal_send_by).
 */
public class BRTMRoomServerAdditionUserModel {
    @SerializedName("id")
    public String userId;
    @SerializedName("group")
    public int groupId;
    public String number;
    public BRTMConstants.BRTMUserRole type;
}
