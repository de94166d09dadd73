/*
 * Keeps a stroke as a list of points, the first of which is also the source point. It draws the
 * stroke as a polyline or, when smooth, as quadratic curves through segment midpoints, then maps
 * it with the view matrix.
 */
package com.baijiayun.brtm.ppt.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A free-hand stroke: the source point and the points appended to it.
 */
public class DoodleShape extends Shape {
    /**
     * Holds the PointF objects it is given, not copies, except in copyShape, so moveShapeBy
     * offsets the caller's points in place.
     */
    private final ArrayList<PointF> points = new ArrayList<>();
    private boolean smooth;

    public DoodleShape(Paint paint, List<PointF> points, int index) {
        super(paint);
        this.index = index;
        if (points != null) {
            this.points.addAll(points);
        }
    }

    @Override
    public void setSourcePoint(PointF point) {
        // A new source point starts a fresh stroke holding just that point.
        super.setSourcePoint(point);
        points.clear();
        points.add(point);
    }

    @Override
    public void appendPoint(PointF point) {
        points.add(point);
    }

    public void setPoints(List<PointF> points) {
        this.points.clear();
        this.points.addAll(points);
        // The source point tracks the first point, or is null for an empty list.
        mSourcePoint = this.points.isEmpty() ? null : this.points.get(0);
    }

    @Override
    public ArrayList<PointF> getPoints() {
        return points;
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }

    @Override
    public RectF getBoundary() {
        if (points.isEmpty()) {
            return null;
        }
        // Starts as an empty rectangle at the first point and grows to take in every point; for
        // example, (0,0) and (10,5) give (0,0,10,5).
        RectF rect = new RectF(points.get(0).x, points.get(0).y, points.get(0).x, points.get(0).y);
        for (PointF point : points) {
            rect.union(point.x, point.y);
        }
        return rect;
    }

    @Override
    public boolean isValid() {
        return isShown() && !points.isEmpty();
    }

    @Override
    public void moveShapeBy(float dx, float dy) {
        for (PointF point : points) {
            point.offset(dx, dy);
        }
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo regionInfo) {
        if (points.isEmpty() || mPaint == null) {
            return;
        }
        Path path = new Path();
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++) {
            PointF previous = points.get(i - 1);
            PointF point = points.get(i);
            if (smooth) {
                // Each step curves to the segment's midpoint with the previous point as control.
                // For (0,0), (10,0), (10,10) the path ends at (10,5), short of the last point.
                path.quadTo(previous.x, previous.y, (previous.x + point.x) / 2, (previous.y + point.y) / 2);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        if (matrix != null) {
            path.transform(matrix);
        }
        shownBoundary = mapRect(matrix, getBoundary());
        canvas.drawPath(path, mPaint);
    }

    @Override
    public void scaleShapeBy(int dir, float scaleX, float scaleY, float pivotX, float pivotY, RectF screen, boolean ratioSize) {
        for (PointF point : points) {
            scalePoint(point, scaleX, scaleY, pivotX, pivotY);
        }
    }

    @Override
    public void setAngle(float angle) {
        // Only stored; onDraw does not rotate the stroke.
        rotateAngle = angle;
    }

    @Override
    public void copyShape(Shape shape) {
        // Copies each point into a new PointF so the two shapes share none; smooth comes over only
        // from another DoodleShape.
        points.clear();
        for (PointF point : shape.getPoints()) {
            points.add(new PointF(point.x, point.y));
        }
        mSourcePoint = points.isEmpty() ? null : points.get(0);
        if (shape instanceof DoodleShape) {
            smooth = ((DoodleShape) shape).smooth;
        }
    }
}
