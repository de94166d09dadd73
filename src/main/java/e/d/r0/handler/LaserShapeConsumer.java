/*
 * Marks an incoming single-shape message as the laser pointer and passes it to the shape listener,
 * if one is set.
 */
package e.d.r0.handler;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.listener.IBRTMShapeListener;
import com.baijiayun.brtm.models.BRTMShapeModel;
import com.baijiayun.brtm.models.shape.BRTMResRoomShapeSingleModel;
import com.baijiayun.brtm.viewmodels.BRTMShapeViewModel;

public final class LaserShapeConsumer implements io.reactivex.functions.Consumer {
    public final BRTMShapeViewModel shapeViewModel;

    public LaserShapeConsumer(BRTMShapeViewModel shapeViewModel) {
        this.shapeViewModel = shapeViewModel;
    }

    @Override
    public final void accept(Object obj) {
        BRTMResRoomShapeSingleModel shapeSingleModel = (BRTMResRoomShapeSingleModel) obj;
        BRTMShapeModel shape = shapeSingleModel.shape;
        // The shape is changed in place before delivery, so the listener and anything else holding
        // this model see the fixed laser id, number and Point type.
        shape.id = "laser";
        shape.number = "laser_shape";
        shape.name = BRTMConstants.ShapeType.Point;
        IBRTMShapeListener shapeListener = this.shapeViewModel.getLPSDKContext().getShapeListener();
        if (shapeListener != null) {
            shapeListener.onShapeLaser(shapeSingleModel);
        }
    }
}
