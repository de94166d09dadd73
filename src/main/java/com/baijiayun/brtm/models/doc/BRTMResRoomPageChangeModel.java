/*
 * Room message naming the shown page by doc_id, page, page_id and step.
 */
package com.baijiayun.brtm.models.doc;

import com.baijiayun.brtm.models.response.BRTMResRoomModel;
import com.google.gson.annotations.SerializedName;

public class BRTMResRoomPageChangeModel extends BRTMResRoomModel {
    @SerializedName("doc_id")
    public String docId;
    public int page;
    @SerializedName("page_id")
    public int pageId;
    public int step;

    /**
     * Copies docId, page and pageId from a page model. step stays 0, and the base fields
     * messageType, userId and signalSendBy stay null.
     */
    public static BRTMResRoomPageChangeModel covert(BRTMDocModel docModel) {
        BRTMResRoomPageChangeModel model = new BRTMResRoomPageChangeModel();
        model.docId = docModel.docId;
        model.page = docModel.page;
        model.pageId = docModel.pageId;
        return model;
    }
}
