/*
 * Represents the laser pointer as a single point, which each appended point replaces. It is drawn
 * as a bitmap or a red circle within RADIUS of that point, scaled by the view matrix. It reports
 * no hit for any point or rectangle and ignores scaling and rotation.
 */
package com.baijiayun.brtm.ppt.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.baijiayun.brtm.context.BRTMConstants;

import java.util.ArrayList;

/**
 * The laser pointer: one point, drawn as BRTMConstants.LASER_BITMAP (a red dot without it).
 */
public class LaserShape extends Shape {
    /**
     * Half the side of the square boundary, in page units before the matrix is applied.
     */
    private static final float RADIUS = 12;

    public LaserShape(Paint paint) {
        super(paint);
    }

    @Override
    public void appendPoint(PointF point) {
        setSourcePoint(point);
    }

    @Override
    public RectF getBoundary() {
        return mSourcePoint == null ? null
                : new RectF(mSourcePoint.x - RADIUS, mSourcePoint.y - RADIUS, mSourcePoint.x + RADIUS, mSourcePoint.y + RADIUS);
    }

    @Override
    public ArrayList<PointF> getPoints() {
        // A new list on each call, holding the live source point rather than a copy.
        ArrayList<PointF> points = new ArrayList<>();
        if (mSourcePoint != null) {
            points.add(mSourcePoint);
        }
        return points;
    }

    @Override
    public boolean isBoundaryOverlap(RectF boundary) {
        return false;
    }

    @Override
    public boolean isInBoundary(float x, float y) {
        return false;
    }

    @Override
    public boolean isTouchShape(float x, float y) {
        return false;
    }

    @Override
    public boolean isValid() {
        return isShown() && mSourcePoint != null;
    }

    @Override
    public void moveShapeBy(float dx, float dy) {
        // Needs a source point; with none this throws NullPointerException.
        mSourcePoint.offset(dx, dy);
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo regionInfo) {
        if (!isValid()) {
            return;
        }
        // Mapping the boundary makes the dot grow and shrink with zoom. The bitmap is stretched to
        // fill the whole mapped rectangle.
        RectF rect = mapRect(matrix, getBoundary());
        if (BRTMConstants.LASER_BITMAP != null) {
            canvas.drawBitmap(BRTMConstants.LASER_BITMAP, null, rect, null);
        } else {
            Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
            dot.setColor(Color.RED);
            canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, dot);
        }
    }

    @Override
    public void scaleShapeBy(int dir, float scaleX, float scaleY, float pivotX, float pivotY, RectF screen, boolean ratioSize) {
    }

    @Override
    public void setAngle(float angle) {
    }

    @Override
    public void copyShape(Shape shape) {
        // Copies no point from the other shape; it only marks this one valid.
        setValid(true);
    }
}
