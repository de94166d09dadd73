/*
 * Gson-mapped document entry used in the room's document lists and add messages. It holds id,
 * number, extension and name directly; the optional extra state, page info and remark info come
 * from nested JSON objects and stay null when the server leaves them out.
 */
package com.baijiayun.brtm.models.doc;

import com.baijiayun.brtm.models.response.BRTMRemarkInfoModel;
import com.google.gson.annotations.SerializedName;

/**
 * A document of the room; the whiteboard is document "0".
 */
public class BRTMDocumentModel {
    public String id;
    public String number;
    public String ext;
    public String name;
    @SerializedName("ppt_url")
    public String pptUrl;
    @SerializedName("extra")
    public BRTMDocExtraModel extraModel;
    @SerializedName("page_info")
    public BRTMDocPageInfoModel pageInfoModel;
    @SerializedName("remark_info")
    public BRTMRemarkInfoModel remarkInfo;

    /**
     * Page layout of a converted document: page size, totalPages, the url prefix, the isDoc flag,
     * and pageIds read from the page_ids array.
     */
    public static class BRTMDocPageInfoModel {
        public int width;
        public int height;
        @SerializedName("total_pages")
        public int totalPages;
        @SerializedName("url_prefix")
        public String urlPrefix;
        @SerializedName("is_doc")
        public boolean isDoc;
        @SerializedName("page_ids")
        public int[] pageIds;
    }
}
