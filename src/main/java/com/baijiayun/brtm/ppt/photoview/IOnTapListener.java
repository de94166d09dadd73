/*
 * Tap callbacks: single tap, double tap, and double tap on a shape.
 */
package com.baijiayun.brtm.ppt.photoview;

import com.baijiayun.brtm.ppt.shape.Shape;

public interface IOnTapListener {
    void onSingleTapConfirmed();

    void onDoubleTapConfirmed();

    void onDoubleTapOnShape(Shape shape);
}
