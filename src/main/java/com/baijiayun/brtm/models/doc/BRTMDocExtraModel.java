/*
 * A document's extra state: its page, step and visible value.
 */
package com.baijiayun.brtm.models.doc;

public class BRTMDocExtraModel {
    public int page;
    public int step;
    public int visible;
}
