/*
 * Callbacks through which a WhiteboardView hands local shape changes outward: new shapes, appended
 * shapes, bulk updates, erases and laser moves, most with view info locating the page.
 */
package com.baijiayun.brtm;

import com.baijiayun.brtm.models.BRTMWhiteboardViewInfo;
import com.baijiayun.brtm.ppt.shape.Shape;

import java.util.List;

public interface IBRTMShapeSendListener {

    void sendShape(Shape shape, BRTMWhiteboardViewInfo whiteboardViewInfo);

    //追加某个图形
    void sendShapeAppend(Shape shape, BRTMWhiteboardViewInfo whiteboardViewInfo, int groupSize);

    // bulk update
    void shapeUpdate(List<Shape> shapeList, BRTMWhiteboardViewInfo whiteboardViewInfo);

    void eraseShape(Shape shape, String prevShapeStep, int groupSize);

    // remote laser
    void laserShapeUpdate(Shape shape, BRTMWhiteboardViewInfo whiteboardViewInfo);

}
