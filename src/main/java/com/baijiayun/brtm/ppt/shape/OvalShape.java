package com.baijiayun.brtm.ppt.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * An oval in the rectangle from the source point to the last appended point.
 */
public class OvalShape extends RectShape {
    public OvalShape(Paint paint) {
        super(paint);
    }

    @Override
    protected void drawShape(Canvas canvas, RectF rect) {
        canvas.drawOval(rect, mPaint);
    }
}
