package com.baijiayun.brtm.ppt.shape;

/**
 * The part of the view that a page's shapes may be drawn in.
 */
public class ShapeRegionInfo {
    public float left;
    public float top;
    public float right;
    public float bottom;
}
