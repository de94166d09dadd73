package com.baijiayun.brtm.models.response;

import com.google.gson.annotations.SerializedName;

/**
 * A whiteboard page added or deleted; page is the page to show next.
 */
public class BRTMResRoomWhiteboardModel extends BRTMResRoomModel {
    @SerializedName("doc_id")
    public String docId;
    @SerializedName("page_id")
    public int pageId;
    public int page;
}
