/*
 * A room message for a document update that adds no fields to its base.
 */
package com.baijiayun.brtm.models.doc;

import com.baijiayun.brtm.models.response.BRTMResRoomModel;

public class BRTMResRoomDocUpdateModel extends BRTMResRoomModel {
}
