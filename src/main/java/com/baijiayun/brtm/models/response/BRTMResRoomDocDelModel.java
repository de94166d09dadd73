/*
 * Room message naming the deleted document by doc_id.
 */
package com.baijiayun.brtm.models.response;

import com.google.gson.annotations.SerializedName;

public class BRTMResRoomDocDelModel extends BRTMResRoomModel {
    @SerializedName("doc_id")
    public String docId;
}
