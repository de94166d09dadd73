/*
 * Pairs a Drawable with the BRTMConstants.ShapeType it stands for, so one list item carries both
 * the image and the shape value.
 */
package com.baijiayun.brtcui.model;

import android.graphics.drawable.Drawable;

import com.baijiayun.brtm.context.BRTMConstants;

public class ShapeSelectModel {
    public Drawable drawable;
    public BRTMConstants.ShapeType shapeType;

    public ShapeSelectModel(Drawable drawable, BRTMConstants.ShapeType shapeType) {
        this.drawable = drawable;
        this.shapeType = shapeType;
    }
}
