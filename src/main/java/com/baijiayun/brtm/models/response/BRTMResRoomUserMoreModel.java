/*
 * Room message carrying a batch of users, read from the user_list key into userList.
 */
package com.baijiayun.brtm.models.response;

import com.baijiayun.brtm.models.BRTMUserModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BRTMResRoomUserMoreModel extends BRTMResRoomModel {
    @SerializedName("user_list")
    public List<BRTMUserModel> userList;
}
