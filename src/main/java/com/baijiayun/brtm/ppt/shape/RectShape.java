/*
 * Stores a rectangle as two corners, the inherited source point and endPoint, which may come in
 * either order. getBoundary turns them into a page-space box. onDraw maps that box through the
 * view matrix into shownBoundary, which the base class's hit tests read, and passes it to
 * drawShape, which subclasses override to draw another form in the same box.
 */
package com.baijiayun.brtm.ppt.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * A rectangle from the source point to the last appended point.
 */
public class RectShape extends Shape {
    /**
     * The corner opposite the source point; null until a point is appended or a selection or
     * boundary is set.
     */
    protected PointF endPoint;

    public RectShape(Paint paint) {
        super(paint);
    }

    @Override
    public void appendPoint(PointF point) {
        endPoint = point;
    }

    /**
     * Both corners start at the same point, so the rectangle is empty until setSelectedEndPoint
     * moves the second one.
     */
    public void setSelectedStartPoint(float x, float y) {
        setSourcePoint(new PointF(x, y));
        endPoint = new PointF(x, y);
    }

    public void setSelectedEndPoint(float x, float y) {
        endPoint = new PointF(x, y);
    }

    public void setBoundaryRect(RectF rect) {
        setSourcePoint(new PointF(rect.left, rect.top));
        endPoint = new PointF(rect.right, rect.bottom);
    }

    @Override
    public RectF getBoundary() {
        if (mSourcePoint == null || endPoint == null) {
            return null;
        }
        // Min and max make the box independent of drag direction: source (50, 80) and end (10, 20)
        // give left 10, top 20, right 50, bottom 80.
        return new RectF(Math.min(mSourcePoint.x, endPoint.x), Math.min(mSourcePoint.y, endPoint.y),
                Math.max(mSourcePoint.x, endPoint.x), Math.max(mSourcePoint.y, endPoint.y));
    }

    @Override
    public ArrayList<PointF> getPoints() {
        ArrayList<PointF> points = new ArrayList<>();
        if (mSourcePoint != null) {
            points.add(mSourcePoint);
        }
        if (endPoint != null) {
            points.add(endPoint);
        }
        return points;
    }

    @Override
    public boolean isValid() {
        return isShown() && mSourcePoint != null && endPoint != null;
    }

    @Override
    public void moveShapeBy(float dx, float dy) {
        // Both corners must already be set; both are shifted in place.
        mSourcePoint.offset(dx, dy);
        endPoint.offset(dx, dy);
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo regionInfo) {
        if (!isValid()) {
            return;
        }
        // shownBoundary must be refreshed here because isInBoundary and isBoundaryOverlap read it
        // in view coordinates.
        shownBoundary = mapRect(matrix, getBoundary());
        drawShape(canvas, shownBoundary);
    }

    /**
     * Draws the shape in the given view rectangle.
     */
    protected void drawShape(Canvas canvas, RectF rect) {
        canvas.drawRect(rect, mPaint);
    }

    @Override
    public void scaleShapeBy(int dir, float scaleX, float scaleY, float pivotX, float pivotY, RectF screen, boolean ratioSize) {
        // Only the two corners are scaled about the pivot; dir, screen and ratioSize are not read.
        scalePoint(mSourcePoint, scaleX, scaleY, pivotX, pivotY);
        scalePoint(endPoint, scaleX, scaleY, pivotX, pivotY);
    }

    @Override
    public void setAngle(float angle) {
        rotateAngle = angle;
    }

    @Override
    public void copyShape(Shape shape) {
        // Only endPoint is copied here, as a new PointF; Shape.copy already copies the source
        // point, and a source without an endPoint leaves this one unchanged.
        if (shape instanceof RectShape && ((RectShape) shape).endPoint != null) {
            endPoint = new PointF(((RectShape) shape).endPoint.x, ((RectShape) shape).endPoint.y);
        }
    }
}
