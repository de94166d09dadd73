/*
 * Turns touch events into a zoom and pan matrix for an ImageView. onTouch feeds each event to a
 * ScaleGestureDetector and a GestureDetector, whose callbacks call onScale, onDrag and onFling.
 * Each change to suppMatrix reaches the view through applyMatrix, as baseMatrix followed by
 * suppMatrix. update rebuilds the fit and clears any zoom, so it runs when the picture, size or
 * scale type changes.
 */
package com.baijiayun.brtm.ppt.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * The zoom and pan of a PhotoView: the base matrix fits the picture by the scale type, the
 * supplementary matrix holds what the fingers did (pinch to zoom between 1x and 3x, drag, double
 * tap). While shapes are touchable a single finger draws instead of moving the picture; the parent
 * may turn pages (flip) only when the picture is not zoomed.
 */
public class PhotoViewAttacher implements OnGestureListener {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    /**
     * The fit of the picture to the view. suppMatrix, applied after it, holds only equal-axis
     * scales and translations, and drawMatrix is a reused buffer for their product.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private IOnTapListener onDoubleTapListener;
    private boolean zoomable = true;
    private boolean doubleTapScaleEnable = true;
    private boolean shapeTouchable;
    private boolean flipEnable = true;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                PhotoViewAttacher.this.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // GestureDetector gives the distance as previous minus current position, so it is
                // negated to move the picture with the finger.
                onDrag(-distanceX, -distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                PhotoViewAttacher.this.onFling(e2.getX(), e2.getY(), velocityX, velocityY);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (zoomable && doubleTapScaleEnable) {
                    // A zoomed picture goes back to 1x, otherwise to 2x, about the tap point. For
                    // example, at scale 2.5 the factor is 1/2.5 = 0.4. The tap listener is told in
                    // either case.
                    float target = getScale() > MIN_SCALE ? MIN_SCALE : 2f;
                    onScale(target / getScale(), e.getX(), e.getY());
                }
                if (onDoubleTapListener != null) {
                    onDoubleTapListener.onDoubleTapConfirmed();
                }
                return true;
            }
        });
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            suppMatrix.reset();
            applyMatrix();
        }
    }

    public void setDoubleTapScaleEnable(boolean enable) {
        this.doubleTapScaleEnable = enable;
    }

    public void setShapeTouchable(boolean shapeTouchable) {
        this.shapeTouchable = shapeTouchable;
    }

    public void setFlipEnable(boolean flipEnable) {
        this.flipEnable = flipEnable;
    }

    public void setOnDoubleTapListener(IOnTapListener listener) {
        this.onDoubleTapListener = listener;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    /**
     * Returns the same Matrix object each time and overwrites it on every call, so callers that
     * keep it must copy it.
     */
    public Matrix getDrawMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /**
     * Zoom relative to the fitted picture. Reading only the x scale works because suppMatrix is
     * never scaled unequally.
     */
    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Fits the picture to the view again by the scale type.
     */
    public void update() {
        Drawable drawable = imageView.getDrawable();
        baseMatrix.reset();
        // With no drawable, a view not yet laid out or a picture without intrinsic width,
        // baseMatrix stays identity.
        if (drawable != null && imageView.getWidth() > 0 && drawable.getIntrinsicWidth() > 0) {
            RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF target = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
            switch (scaleType) {
                case FIT_START:
                    baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.START);
                    break;
                case FIT_END:
                    baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.END);
                    break;
                case FIT_XY:
                    baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.FILL);
                    break;
                // Every other scale type, such as CENTER_CROP, fits like FIT_CENTER.
                default:
                    baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
                    break;
            }
        }
        // Any zoom and pan is dropped, so a new picture or size starts at 1x.
        suppMatrix.reset();
        applyMatrix();
    }

    private void applyMatrix() {
        imageView.setImageMatrix(getDrawMatrix());
        imageView.invalidate();
    }

    /**
     * False (the touch goes on to the views below) while there is no picture to zoom or move.
     */
    public boolean onTouch(MotionEvent event) {
        if (!zoomable || imageView.getDrawable() == null) {
            return false;
        }
        ViewParent parent = imageView.getParent();
        // On touch down the parent is barred from taking the gesture when page turning is off or
        // the picture is zoomed, so a drag pans instead of flipping.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null) {
            parent.requestDisallowInterceptTouchEvent(!flipEnable || getScale() > MIN_SCALE);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        if (!zoomable) {
            return;
        }
        float scale = getScale();
        // Clamped so the result stays from 1x to 3x. At scale 2.5 a pinch of 1.5 becomes 3/2.5 =
        // 1.2; at scale 1.2 a pinch of 0.5 becomes 1/1.2, about 0.83.
        float factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, scaleFactor));
        suppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    @Override
    public void onDrag(float dx, float dy) {
        // No panning while shapes take single-finger input, during a pinch, or at 1x.
        if (shapeTouchable || scaleDetector.isInProgress() || getScale() <= MIN_SCALE) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    /**
     * A fling carries the picture on by a tenth of a second at its speed.
     */
    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // For example, a velocityX of 1500 px/s moves the picture 150 px at once, with no
        // animation.
        onDrag(velocityX / 10, velocityY / 10);
    }
}

