/*
 * Gson reads doc_id, page_id and doc_list into camelCase fields.
 */
package com.baijiayun.brtm.models.response;

import com.baijiayun.brtm.models.doc.BRTMDocumentModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The documents of the room and the page shown.
 */
public class BRTMResRoomDocAllModel extends BRTMResRoomModel {
    @SerializedName("doc_id")
    public String docId;
    public int page;
    @SerializedName("page_id")
    public int pageId;
    /**
     * The documents, each parsed as a BRTMDocumentModel; null if the key is absent.
     */
    @SerializedName("doc_list")
    public List<BRTMDocumentModel> docList;
}
