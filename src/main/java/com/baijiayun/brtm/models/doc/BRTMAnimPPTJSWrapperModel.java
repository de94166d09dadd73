package com.baijiayun.brtm.models.doc;

import com.google.gson.JsonObject;

/**
 * A message between native code and the animated-slide page.
 */
public class BRTMAnimPPTJSWrapperModel {
    public String name;
    public JsonObject data;
}
