/*
 * Room message for one user entering, parsed into user.
 */
package com.baijiayun.brtm.models.response;

import com.baijiayun.brtm.models.BRTMUserModel;

public class BRTMResRoomUserInModel extends BRTMResRoomModel {
    public BRTMUserModel user;
}
