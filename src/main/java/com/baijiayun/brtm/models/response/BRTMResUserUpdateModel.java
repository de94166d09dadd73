package com.baijiayun.brtm.models.response;

import com.baijiayun.brtm.models.BRTMUserModel;

/**
 * The updated fields of the user userId.
 */
public class BRTMResUserUpdateModel extends BRTMResRoomModel {
    public BRTMUserModel user;
}
