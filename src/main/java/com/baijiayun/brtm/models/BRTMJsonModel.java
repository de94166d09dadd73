package com.baijiayun.brtm.models;

import com.google.gson.JsonObject;

/**
 * A room-server message kept whole.
 */
public class BRTMJsonModel {
    public JsonObject data;
}
