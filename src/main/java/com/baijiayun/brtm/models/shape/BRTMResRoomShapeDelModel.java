package com.baijiayun.brtm.models.shape;

import com.baijiayun.brtm.models.response.BRTMResRoomModel;
import com.google.gson.annotations.SerializedName;

/**
 * Shapes to erase: one id, ids joined by commas, or "" for the whole page.
 */
public class BRTMResRoomShapeDelModel extends BRTMResRoomModel {
    @SerializedName("doc_id")
    public String docId;
    public int page;
    @SerializedName("shape_id")
    public String shapeId;
}
