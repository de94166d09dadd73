/*
 * Draws a filled arrow on a page as one closed polygon running from the source point
 * (mSourcePoint) to the end point set by appendPoint, with an optional second head at the source.
 * getLinePoints computes the outline in page coordinates. onDraw maps that outline through the
 * view matrix, keeps the page-coordinate vertices in sendPoints and the view-coordinate bounds in
 * mBoundaryRec, and then strokes and fills the path. isInBoundary and isBoundaryOverlap read
 * mBoundaryRec, so they reflect only the last onDraw.
 */
package com.baijiayun.brtm.ppt.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public class ArrowShape extends Shape {
    /**
     * The unmapped polygon vertices from the last onDraw, returned by getPoints.
     */
    private final ArrayList<PointF> sendPoints = new ArrayList<>();
    private PointF endPoint;
    private final boolean isDouble;
    private final RectF mBoundaryRec = new RectF(0, 0, 0, 0);
    private Paint fillPaint;
    /**
     * Captured from the paint's colour at construction. Color.TRANSPARENT means the arrow is drawn
     * as an outline only.
     */
    private final int fillColor;


    public ArrowShape(Paint mPaint, boolean isNormalLine, boolean isDouble) {
        super(mPaint);
        this.mPaint = mPaint;
        // Stroke width 1 makes getLinePoints use a shaft half-width of 3 and a head length of 15.
        this.mPaint.setStrokeWidth(1f);
        fillColor = mPaint.getColor();
        this.isDouble = isDouble;
    }

    @Override
    public void appendPoint(PointF point) {
        endPoint = point;
    }


    /**
     * 箭头内圆内接等边三角形
     */
    private float[] getLinePoints() {
        // Worked example with stroke width 1, source (0,0) and end (100,0): angle 0, width 3,
        // length 15 and barb distance 15·√3≈25.98. The outline runs tip (115,0), barb
        // (92.5,12.99), (100,3), (0,3), (0,-3), (100,-3), barb (92.5,-12.99), tip (115,0).
        double angle = Math.atan2(endPoint.y - mSourcePoint.y, endPoint.x - mSourcePoint.x);
        float width = mPaint.getStrokeWidth() * 3;
        float length = 5 * width;
        float yOffset = (float) (length * Math.sqrt(3));
        double radian;
        PointF offset;
        //两个箭头的位置
        radian = angle + (Math.PI * 7 / 6);
        double yOffset1 = yOffset * Math.sin(radian);
        double xOffset1 = yOffset * Math.cos(radian);
        radian = angle + (Math.PI * 5 / 6);
        double yOffset2 = yOffset * Math.sin(radian);
        double xOffset2 = yOffset * Math.cos(radian);
        int len;
        if (isDouble) {
            // A single arrow has 8 vertices (16 floats). The back head adds 3 more, giving 11
            // vertices (22 floats).
            len = 11 * 2;
        } else {
            len = 16;
        }
        float[] linePoints = new float[len];

        offset = new PointF((float) (endPoint.x + length * Math.cos(angle)), (float) (endPoint.y + length * Math.sin(angle)));
        int index = 0;
        linePoints[index++] = offset.x;
        linePoints[index++] = offset.y;
        linePoints[index++] = (float) (offset.x + xOffset2);
        linePoints[index++] = (float) (offset.y + yOffset2);

        //减去宽度避免箭头和线头不对齐
        linePoints[index++] = (float) (endPoint.x - width * Math.sin(angle));
        linePoints[index++] = (float) (endPoint.y + width * Math.cos(angle));
        linePoints[index++] = (float) (mSourcePoint.x - width * Math.sin(angle));
        linePoints[index++] = (float) (mSourcePoint.y + width * Math.cos(angle));

        if (isDouble) {
            // The back tip sits length behind the source, at (-15,0) in the example. Its barbs
            // come out at (7.5,12.99) and (7.5,-12.99).
            PointF sourceOffset = new PointF((float) (mSourcePoint.x - length * Math.cos(angle)), (float) (mSourcePoint.y - length * Math.sin(angle)));
            linePoints[index++] = (float) (sourceOffset.x - xOffset1);
            linePoints[index++] = (float) (sourceOffset.y - yOffset1);
            linePoints[index++] = sourceOffset.x;
            linePoints[index++] = sourceOffset.y;
            linePoints[index++] = (float) (sourceOffset.x - xOffset2);
            linePoints[index++] = (float) (sourceOffset.y - yOffset2);
        }
        linePoints[index++] = (float) (mSourcePoint.x + width * Math.sin(angle));
        linePoints[index++] = (float) (mSourcePoint.y - width * Math.cos(angle));
        linePoints[index++] = (float) (endPoint.x + width * Math.sin(angle));
        linePoints[index++] = (float) (endPoint.y - width * Math.cos(angle));

        linePoints[index++] = (float) (offset.x + xOffset1);
        linePoints[index++] = (float) (offset.y + yOffset1);
        linePoints[index++] = offset.x;
        linePoints[index] = offset.y;
        return linePoints;
    }

    @Override
    public RectF getBoundary() {
        float[] pts = getLinePoints();
        if (pts == null) {
            return null;
        }
        // In the page's coordinates, as for the other shapes; onDraw keeps the bounds on the view in
        // mBoundaryRec.
        RectF boundary = new RectF(pts[0], pts[1], pts[0], pts[1]);
        for (int i = 2; i < pts.length; i += 2) {
            boundary.union(pts[i], pts[i + 1]);
        }
        return boundary;
    }

    public Paint getFillPaint() {
        return fillPaint;
    }

    @Override
    public ArrayList<PointF> getPoints() {
        return sendPoints;
    }

    @Override
    public boolean isBoundaryOverlap(RectF boundary) {
        return !(boundary.right < mBoundaryRec.left
                || boundary.bottom < mBoundaryRec.top
                || mBoundaryRec.right < boundary.left
                || mBoundaryRec.bottom < boundary.top);
    }

    @Override
    public boolean isInBoundary(float x, float y) {
        return x >= mBoundaryRec.left && x <= mBoundaryRec.right
                && y >= mBoundaryRec.top && y <= mBoundaryRec.bottom;
    }

    @Override
    public boolean isTouchShape(float x, float y) {
        return false;
    }

    @Override
    public boolean isValid() {
        return endPoint != null && mSourcePoint != null;
    }

    @Override
    public void moveShapeBy(float dx, float dy) {
        // Both points are dereferenced, so call this only when isValid is true.
        endPoint.x += dx;
        endPoint.y += dy;
        mSourcePoint.x += dx;
        mSourcePoint.y += dy;
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix) {
        onDraw(canvas, matrix, null);
    }

    @Override
    public void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo regionInfo) {
        // Nothing is recomputed when either point is missing or both points are the same. In that
        // case sendPoints and the boundary keep their last values.
        if (mSourcePoint == null || endPoint == null || (endPoint.x - mSourcePoint.x == 0 && endPoint.y - mSourcePoint.y == 0)) {
            return;
        }
        float[] pts = getLinePoints();
        if (pts == null) {
            return;
        }

        // The unmapped copy is taken before mapPoints overwrites pts in place, so sendPoints stays
        // in page coordinates.
        float[] tempPts = new float[pts.length];
        System.arraycopy(pts, 0, tempPts, 0, pts.length);
        if (matrix != null) {
            matrix.mapPoints(pts);
        }
        mBoundaryRec.set(pts[0], pts[1], pts[0], pts[1]);
        sendPoints.clear();
        Path path = new Path();
        path.moveTo(pts[0], pts[1]);
        sendPoints.add(new PointF(tempPts[0], tempPts[1]));
        for (int i = 2; i < pts.length; i += 2) {
            path.lineTo(pts[i], pts[i + 1]);
            sendPoints.add(new PointF(tempPts[i], tempPts[i + 1]));
            mBoundaryRec.set(Math.min(pts[i], mBoundaryRec.left),
                    Math.min(pts[i + 1], mBoundaryRec.top),
                    Math.max(pts[i], mBoundaryRec.right),
                    Math.max(pts[i + 1], mBoundaryRec.bottom));
        }
        path.close();

        // A null canvas still refreshes sendPoints and mBoundaryRec, so the outline can be
        // computed without drawing.
        if (canvas == null) {
            return;
        }
        //画边框
        canvas.drawPath(path, mPaint);

        //画实心
        if (fillColor != Color.TRANSPARENT) {
            if (fillPaint == null) {
                fillPaint = new Paint();
            }
            fillPaint.setAntiAlias(true);
            fillPaint.setDither(true);
            fillPaint.setColor(fillColor);
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // The fill is forced opaque even if fillColor carries an alpha value.
            fillPaint.setAlpha(255);
            canvas.drawPath(path, fillPaint);
        }

    }

    @Override
    public void scaleShapeBy(int dir, float fx, float fy, float currentX, float currentY, RectF screen, boolean ratioSize) {
    }

    @Override
    public void setAngle(float mAngle) {
    }

    @Override
    public void copyShape(Shape shape) {
        // The two shapes then share one PointF object, so a later moveShapeBy on either shape also
        // shifts the other shape's end point.
        endPoint = ((ArrowShape) shape).endPoint;
    }
}
