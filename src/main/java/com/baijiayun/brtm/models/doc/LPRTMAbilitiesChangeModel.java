/*
 * Room message carrying a new rtm_abilities value, under the same key as the room login answer.
 */
package com.baijiayun.brtm.models.doc;

import com.baijiayun.brtm.models.response.BRTMResRoomModel;
import com.google.gson.annotations.SerializedName;

public class LPRTMAbilitiesChangeModel extends BRTMResRoomModel {
    @SerializedName("rtm_abilities")
    public int rtmAbilities;
}
