/*
 * Chat history answer; messageList is filled from the message_list key.
 */
package com.baijiayun.brtm.models.chatresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BRTMResMessageAllModel {
    @SerializedName("message_list")
    public List<BRTMMessageModel> messageList;
}
