/*
 * Room message with one shape and the doc_id and page it belongs to; the shape listener gets laser
 * shapes in this form.
 */
package com.baijiayun.brtm.models.shape;

import com.baijiayun.brtm.models.BRTMShapeModel;
import com.baijiayun.brtm.models.response.BRTMResRoomModel;
import com.google.gson.annotations.SerializedName;

public class BRTMResRoomShapeSingleModel extends BRTMResRoomModel {
    public BRTMShapeModel shape;
    @SerializedName("doc_id")
    public String docId;
    public int page;
}
