/*
 * Room message carrying shapes for one document page. shapeList and shapeAppendList both hold
 * BRTMShapeModel entries, read from shape_list and shape_append_list.
 */
package com.baijiayun.brtm.models.shape;

import com.baijiayun.brtm.models.BRTMShapeModel;
import com.baijiayun.brtm.models.response.BRTMResRoomModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BRTMResRoomShapeMultipleModel extends BRTMResRoomModel {
    @SerializedName("shape_list")
    public List<BRTMShapeModel> shapeList;
    @SerializedName("shape_append_list")
    public List<BRTMShapeModel> shapeAppendList;
    @SerializedName("doc_id")
    public String docId;
    public int page;
}
