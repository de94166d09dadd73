package com.baijiayun.brtm.models.doc;

/**
 * One page of a document, as the document views show it.
 */
public class BRTMDocModel {
    public String docId;
    public int index;
    public int page;
    public int pageId;
    public String url;
    public String pptUrl;
}
