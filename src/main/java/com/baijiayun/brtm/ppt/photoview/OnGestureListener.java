package com.baijiayun.brtm.ppt.photoview;

/**
 * Receives scale, drag and fling gestures. Each call carries only the listed values, with no view
 * or event object.
 */
public interface OnGestureListener {

    /**
     * 缩放的位置
     * @param scaleFactor 缩放的系数
     * @param focusX 缩放的x坐标
     * @param focusY 缩放的y坐标
     */
    void onScale(float scaleFactor, float focusX, float focusY);

    /**
     * 滑动新的位置
     * @param dx 滑动新的位置的x坐标
     * @param dy 滑动新的位置的y坐标
     */
    void onDrag( float dx, float dy);

    /**
     *
     * @param startX fling时的开始位置
     * @param startY fling时的开始位置
     * @param velocityX fling时的速度
     * @param velocityY fling时的速度
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);

}
