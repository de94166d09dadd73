package com.baijiayun.brtm.ppt.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.baijiayun.brtm.context.BRTMConstants;

import java.util.ArrayList;
import java.util.UUID;

/**
 * A shape on a whiteboard page. Points are in the page's own coordinates; the matrix given to
 * onDraw maps them onto the view. id is given by the room server, number is the drawing client's
 * own key for the shape, name is the name of who drew it, type the kind it was made as.
 */
public abstract class Shape {
    protected Paint mPaint;
    protected PointF mSourcePoint;
    public String id;
    public String number;
    public String name;
    public int index;
    public int isEnd;
    public int dashType;
    public float rotateAngle;
    public boolean hasAddedToPaintList;
    public BRTMConstants.ShapeType type;
    private boolean valid = true;
    /**
     * The bounds on the view, as the last drawing left them.
     */
    protected RectF shownBoundary = new RectF();

    public Shape(Paint paint) {
        this.mPaint = paint;
        this.number = UUID.randomUUID().toString();
    }

    public abstract void appendPoint(PointF point);

    /**
     * The shape's bounds in page coordinates.
     */
    public abstract RectF getBoundary();

    public abstract ArrayList<PointF> getPoints();

    /**
     * Against a rectangle in view coordinates.
     */
    public boolean isBoundaryOverlap(RectF boundary) {
        return RectF.intersects(shownBoundary, boundary);
    }

    /**
     * Whether the view point (x, y) is inside the bounds.
     */
    public boolean isInBoundary(float x, float y) {
        return shownBoundary.contains(x, y);
    }

    public boolean isTouchShape(float x, float y) {
        return isInBoundary(x, y);
    }

    public abstract boolean isValid();

    public abstract void moveShapeBy(float dx, float dy);

    public void onDraw(Canvas canvas, Matrix matrix) {
        onDraw(canvas, matrix, null);
    }

    public abstract void onDraw(Canvas canvas, Matrix matrix, ShapeRegionInfo regionInfo);

    /**
     * Scales the shape by (scaleX, scaleY) about (pivotX, pivotY), as RectBoundaryShape.getScaleParams
     * gives them.
     */
    public abstract void scaleShapeBy(int dir, float scaleX, float scaleY, float pivotX, float pivotY, RectF screen, boolean ratioSize);

    public abstract void setAngle(float angle);

    /**
     * Copies what is particular to the kind of shape.
     */
    public abstract void copyShape(Shape shape);

    /**
     * Takes the other shape's identity, paint, position and form.
     */
    public void copy(Shape shape) {
        id = shape.id;
        number = shape.number;
        name = shape.name;
        index = shape.index;
        isEnd = shape.isEnd;
        dashType = shape.dashType;
        rotateAngle = shape.rotateAngle;
        type = shape.type;
        if (shape.mPaint != null) {
            mPaint = new Paint(shape.mPaint);
        }
        mSourcePoint = shape.mSourcePoint == null ? null : new PointF(shape.mSourcePoint.x, shape.mSourcePoint.y);
        copyShape(shape);
    }

    protected boolean isShown() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void moveShapeTo(float x, float y) {
        if (mSourcePoint == null) {
            setSourcePoint(new PointF(x, y));
        } else {
            moveShapeBy(x - mSourcePoint.x, y - mSourcePoint.y);
        }
        valid = true;
    }

    public void setSourcePoint(PointF point) {
        this.mSourcePoint = point;
    }

    public PointF getSourcePoint() {
        return mSourcePoint;
    }

    public void setPaint(Paint paint) {
        this.mPaint = paint;
    }

    public Paint getPaint() {
        return mPaint;
    }

    /**
     * The bounds of the given page rectangle on the view.
     */
    protected static RectF mapRect(Matrix matrix, RectF rect) {
        RectF mapped = new RectF(rect);
        if (matrix != null) {
            matrix.mapRect(mapped);
        }
        return mapped;
    }

    protected static void scalePoint(PointF point, float scaleX, float scaleY, float pivotX, float pivotY) {
        point.x = pivotX + (point.x - pivotX) * scaleX;
        point.y = pivotY + (point.y - pivotY) * scaleY;
    }
}
