package com.baijiayun.brtm.models;

/**
 * Where a whiteboard shape was drawn: the drawing area, the document page and how it was drawn.
 */
public class BRTMWhiteboardViewInfo {
    public int viewWidth;
    public int viewHeight;
    public int offsetWidth;
    public int offsetHeight;
    public String docId;
    public int pageOfCurrentDoc;
    public boolean useRelativePage;
    public int dashType;
    public int isEnd;
    public int hasAppend;

    public BRTMWhiteboardViewInfo(int viewWidth, int viewHeight, int offsetWidth, int offsetHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.offsetWidth = offsetWidth;
        this.offsetHeight = offsetHeight;
    }
}
