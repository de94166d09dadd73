/*
 * Page data of a converted document, read from snake_case keys. Its size, page count, url prefix
 * and isDoc flag match the fields of BRTMDocumentModel's page info, with remark info and a slide
 * HTML url added.
 */
package com.baijiayun.brtm.models.doc;

import com.baijiayun.brtm.models.response.BRTMRemarkInfoModel;
import com.google.gson.annotations.SerializedName;

/**
 * A converted document's pages, as the document service answers them.
 */
public class BRTMDocumentImageModel {
    public int width;
    public int height;
    @SerializedName("total_pages")
    public int totalPages;
    @SerializedName("url_prefix")
    public String urlPrefix;
    @SerializedName("is_doc")
    public boolean isDoc;
    @SerializedName("remark_info")
    public BRTMRemarkInfoModel remarkInfo;
    @SerializedName("ppt_html_url")
    public String pptHtmlUrl;
}
