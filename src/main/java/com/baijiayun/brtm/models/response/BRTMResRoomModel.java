package com.baijiayun.brtm.models.response;

import com.baijiayun.brtm.models.BRTMRoomServerAdditionUserModel;
import com.google.gson.annotations.SerializedName;

/**
 * A message from the room server: its type, the user it concerns and who sent it.
 */
public class BRTMResRoomModel {
    @SerializedName("message_type")
    public String messageType;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("signal_send_by")
    public BRTMRoomServerAdditionUserModel signalSendBy;

    public String getMessageType() {
        return messageType;
    }

    public BRTMRoomServerAdditionUserModel getSignalSender() {
        return signalSendBy;
    }
}
