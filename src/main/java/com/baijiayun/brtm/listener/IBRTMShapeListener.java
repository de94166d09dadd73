/*
 * Receives laser pointer shapes as single-shape room messages.
 */
package com.baijiayun.brtm.listener;

import com.baijiayun.brtm.models.shape.BRTMResRoomShapeSingleModel;

public interface IBRTMShapeListener {
    void onShapeLaser(BRTMResRoomShapeSingleModel laserModel);
}
