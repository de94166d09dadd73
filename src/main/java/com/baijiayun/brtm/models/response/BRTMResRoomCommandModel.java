/*
 * A room message whose payload stays an untyped JsonObject in data.
 */
package com.baijiayun.brtm.models.response;

import com.google.gson.JsonObject;

public class BRTMResRoomCommandModel extends BRTMResRoomModel {
    public JsonObject data;
}
