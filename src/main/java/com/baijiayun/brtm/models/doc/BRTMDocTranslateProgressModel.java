/*
 * A translate progress value for the file named by fid.
 */
package com.baijiayun.brtm.models.doc;

public class BRTMDocTranslateProgressModel {
    public int progress;
    public String fid;
}
