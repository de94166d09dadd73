package com.baijiayun.brtm.models;

import com.baijiayun.brtm.context.BRTMConstants;

/**
 * A whiteboard shape as the room server carries it. points are x, y pairs as fractions of the
 * page's width and height; strokeWidth and fontSize are fractions of its width; color is ARGB.
 */
public class BRTMShapeModel {
    public String id;
    public String number;
    public BRTMConstants.ShapeType name;
    public String userName;
    public float[] points;
    public int color;
    public float strokeWidth;
    public float angle;
    public String text;
    public float fontSize;
    public boolean fontItalic;
    public boolean fontWeight;
    public String url;
    public int index;
    public int dashType;
    public int isEnd;
    public boolean smooth;
}
