/*
 * Shows a picture in an ImageView whose drawing matrix comes from a PhotoViewAttacher. Touch
 * events go to the attacher. Each new drawable or size change makes the attacher refit the picture
 * and drop any zoom.
 */
package com.baijiayun.brtm.ppt.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView whose picture can be zoomed and moved with the fingers; PhotoViewAttacher keeps the
 * matrix, and getImageMatrix() gives the matrix the picture is drawn with.
 */
public class PhotoView extends ImageView {
    private final PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attacher = new PhotoViewAttacher(this);
        // The view must draw with its image matrix. The overridden setScaleType would only pass
        // the type to the attacher, so the superclass method is called directly.
        super.setScaleType(ScaleType.MATRIX);
    }

    public PhotoViewAttacher getAttacher() {
        return attacher;
    }

    public void setZoomable(boolean zoomable) {
        attacher.setZoomable(zoomable);
    }

    /**
     * Whether a double tap zooms the picture in and out.
     */
    public void isDoubleTapScaleEnable(boolean enable) {
        attacher.setDoubleTapScaleEnable(enable);
    }

    @Override
    public Matrix getImageMatrix() {
        return attacher.getDrawMatrix();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The check covers calls made while the superclass constructor runs, before attacher is
        // assigned.
        if (attacher != null) {
            attacher.setScaleType(scaleType);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        attacher.update();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hands back the attacher's answer, so with zoom off or no drawable the event is not
        // consumed here.
        return attacher.onTouch(event);
    }
}
