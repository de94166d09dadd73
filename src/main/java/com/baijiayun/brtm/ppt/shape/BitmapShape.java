package com.baijiayun.brtm.ppt.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A picture placed on the page: its address and size, from the source point. The picture itself is
 * drawn by the view that loads it; the shape draws its frame.
 */
public class BitmapShape extends RectShape {
    private String url;

    public BitmapShape(Paint paint) {
        super(paint);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public float getWidth() {
        return endPoint == null ? 0 : endPoint.x - mSourcePoint.x;
    }

    public void setWidth(float width) {
        endPoint = new PointF(mSourcePoint.x + width, endPoint == null ? mSourcePoint.y : endPoint.y);
    }

    public float getHeight() {
        return endPoint == null ? 0 : endPoint.y - mSourcePoint.y;
    }

    public void setHeight(float height) {
        endPoint = new PointF(endPoint == null ? mSourcePoint.x : endPoint.x, mSourcePoint.y + height);
    }

    /**
     * Grows or shrinks the picture by proportion, keeping its top left corner.
     */
    public void scale(float proportion) {
        setWidth(getWidth() * proportion);
        setHeight(getHeight() * proportion);
    }

    @Override
    protected void drawShape(Canvas canvas, RectF rect) {
        canvas.save();
        canvas.rotate(rotateAngle, rect.centerX(), rect.centerY());
        canvas.drawRect(rect, mPaint);
        canvas.restore();
    }

    @Override
    public void copyShape(Shape shape) {
        super.copyShape(shape);
        if (shape instanceof BitmapShape) {
            url = ((BitmapShape) shape).url;
        }
    }
}
