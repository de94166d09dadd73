/*
 * Draws and hit-tests the selection frame around chosen shapes. A caller finds a corner with
 * isInScaleRect and stores it with setScaleOperatorDir. It then calls getScaleParams on each move,
 * which resizes the frame about the opposite corner and returns the factors for the shapes. -1 in
 * scaleOperatorDir means no corner is held.
 */
package com.baijiayun.brtm.ppt.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.baijiayun.brtm.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame around selected shapes, in page coordinates, with a scale handle at each corner
 * (0 top left, 1 top right, 2 bottom right, 3 bottom left) and the names of who drew them.
 */
public class RectBoundaryShape extends RectShape {
    /**
     * 8 dp in pixels. The drawn handle is this wide, but a touch counts within this distance of a
     * corner on each axis, so the touch area is twice the drawn one.
     */
    private final float handleSize;
    private List<String> ownerList = new ArrayList<>();
    private boolean showPaintOwnerEnable;
    private boolean scaleEnable = true;
    private boolean rotateEnable;
    private boolean ratioScaleEnable;
    private int scaleOperatorDir = -1;

    public RectBoundaryShape(Paint paint, Context context) {
        super(paint);
        handleSize = DisplayUtils.dip2px(context, 8);
    }

    public void setOwnerList(List<String> ownerList) {
        // Copied, so later changes to the caller's list don't show.
        this.ownerList = new ArrayList<>(ownerList);
    }

    public void setShowPaintOwnerEnable(boolean showPaintOwnerEnable) {
        this.showPaintOwnerEnable = showPaintOwnerEnable;
    }

    public boolean isScaleEnable() {
        return scaleEnable;
    }

    public void setScaleEnable(boolean scaleEnable) {
        this.scaleEnable = scaleEnable;
    }

    public void setRotateEnable(boolean rotateEnable) {
        this.rotateEnable = rotateEnable;
    }

    public void setRatioScaleEnable(boolean ratioScaleEnable) {
        this.ratioScaleEnable = ratioScaleEnable;
    }

    public int getScaleOperatorDir() {
        return scaleOperatorDir;
    }

    public void setScaleOperatorDir(int scaleOperatorDir) {
        this.scaleOperatorDir = scaleOperatorDir;
    }

    private PointF[] corners(RectF rect) {
        return new PointF[]{new PointF(rect.left, rect.top), new PointF(rect.right, rect.top),
                new PointF(rect.right, rect.bottom), new PointF(rect.left, rect.bottom)};
    }

    /**
     * The corner handle at the page point (x, y), or -1.
     */
    public int isInScaleRect(float x, float y) {
        RectF rect = getBoundary();
        if (!scaleEnable || rect == null) {
            return -1;
        }
        PointF[] corners = corners(rect);
        // Corners are tried from 0 to 3 and the first in reach wins. With handleSize 16 and a 20
        // by 20 frame at the origin, (10,10) is in reach of every corner and gives 0.
        for (int i = 0; i < corners.length; i++) {
            if (Math.abs(corners[i].x - x) <= handleSize && Math.abs(corners[i].y - y) <= handleSize) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the dragged corner to (x, y) and gives {scaleX, scaleY, pivotX, pivotY} for the selected
     * shapes, the opposite corner being the pivot; null when nothing is dragged.
     */
    public float[] getScaleParams(float x, float y) {
        RectF rect = getBoundary();
        if (scaleOperatorDir < 0 || rect == null || rect.width() <= 0 || rect.height() <= 0) {
            return null;
        }
        // (dir + 2) % 4 picks the diagonal corner: 0 pairs with 2, and 1 with 3.
        PointF pivot = corners(rect)[(scaleOperatorDir + 2) % 4];
        // For example, a frame (0,0,100,50) with corner 2 dragged to (150,100) has pivot (0,0),
        // scaleX 1.5 and scaleY 2, or 2 and 2 with ratio scaling. The absolute value keeps a drag
        // past the pivot from mirroring the frame.
        float scaleX = Math.abs(x - pivot.x) / rect.width();
        float scaleY = Math.abs(y - pivot.y) / rect.height();
        if (ratioScaleEnable) {
            scaleX = scaleY = Math.max(scaleX, scaleY);
        }
        // A point level with the pivot gives zero, which would collapse the frame.
        if (scaleX <= 0 || scaleY <= 0) {
            return null;
        }
        scaleShapeBy(scaleOperatorDir, scaleX, scaleY, pivot.x, pivot.y, null, ratioScaleEnable);
        return new float[]{scaleX, scaleY, pivot.x, pivot.y};
    }

    @Override
    public boolean isInBoundary(float x, float y) {
        RectF rect = getBoundary();
        // RectF.contains counts the left and top edges but not the right and bottom ones.
        return rect != null && rect.contains(x, y);
    }

    @Override
    protected void drawShape(Canvas canvas, RectF rect) {
        canvas.drawRect(rect, mPaint);
        if (scaleEnable) {
            for (PointF corner : corners(rect)) {
                canvas.drawRect(corner.x - handleSize / 2, corner.y - handleSize / 2, corner.x + handleSize / 2, corner.y + handleSize / 2, mPaint);
            }
        }
        if (rotateEnable) {
            // The rotate handle is a circle two handle sizes above the centre of the top edge.
            canvas.drawCircle(rect.centerX(), rect.top - handleSize * 2, handleSize / 2, mPaint);
        }
        if (showPaintOwnerEnable && !ownerList.isEmpty()) {
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.GRAY);
            textPaint.setTextSize(handleSize * 1.5f);
            canvas.drawText(TextUtils.join(",", ownerList), rect.left, rect.bottom + handleSize * 2, textPaint);
        }
    }
}
