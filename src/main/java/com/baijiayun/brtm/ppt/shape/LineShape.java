/*
 * Draws the segment between the source point and endPoint after mapping both through the view
 * matrix.
 */
package com.baijiayun.brtm.ppt.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A straight line from the source point to the last appended point.
 */
public class LineShape extends RectShape {
    public LineShape(Paint paint) {
        super(paint);
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo regionInfo) {
        if (!isValid()) {
            return;
        }
        shownBoundary = mapRect(matrix, getBoundary());
        float[] line = {mSourcePoint.x, mSourcePoint.y, endPoint.x, endPoint.y};
        if (matrix != null) {
            // Maps a copied array, so the stored page points are left untouched.
            matrix.mapPoints(line);
        }
        canvas.drawLine(line[0], line[1], line[2], line[3], mPaint);
    }
}
