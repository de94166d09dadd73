package com.baijiayun.brtm.ppt.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * A triangle in the rectangle from the source point to the last appended point: isosceles with
 * its apex at the top middle, or right-angled at the bottom left.
 */
public class TriangleShape extends RectShape {
    private final boolean isRight;

    public TriangleShape(Paint paint, boolean isRight) {
        super(paint);
        this.isRight = isRight;
    }

    @Override
    protected void drawShape(Canvas canvas, RectF rect) {
        Path path = new Path();
        path.moveTo(isRight ? rect.left : rect.centerX(), rect.top);
        path.lineTo(rect.right, rect.bottom);
        path.lineTo(rect.left, rect.bottom);
        path.close();
        canvas.drawPath(path, mPaint);
    }
}
