/*
 * RxJava consumer for the room server login reply, the third of three logged steps. Code 0 stores
 * the model, sets document support and completes the task; any other code fails the task with
 * error 1002, reports it to the room listener and logs it.
 */
package app.room.callbacks;

import com.baijiayun.brtm.BRTMLogger;
import com.baijiayun.brtm.BRTMSDKContextImpl;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.models.response.BRTMResRoomLoginModel;
import com.baijiayun.brtm.network.BRTMRoomServer;

import io.reactivex.functions.Consumer;

public final class RoomLoginConsumer implements Consumer {
    public final BRTMSDKContextImpl.TaskItemRoomServer taskItem;
    public final BRTMRoomServer roomServer;

    public RoomLoginConsumer(BRTMSDKContextImpl.TaskItemRoomServer taskItem, BRTMRoomServer roomServer) {
        this.taskItem = taskItem;
        this.roomServer = roomServer;
    }

    @Override
    public final void accept(Object o) {
        BRTMResRoomLoginModel model = (BRTMResRoomLoginModel) o;
        if (model.code == 0) {
            BRTMLogger.d("roomServer 3/3");
            taskItem.sdkContext.mRoomLoginModel = model;
            // Documents are enabled only when rtmAbilities is exactly 1; any other value, such as
            // 2, disables them.
            roomServer.setDocumentEnable(model.rtmAbilities == 1);
            taskItem.setResult(model);
        } else {
            // The reply's code goes into the message, e.g. code 5 gives "code=5, roomserver登录失败".
            BRTMError error = BRTMError.getNewError(1002, "code=" + model.code + ", roomserver登录失败");
            taskItem.setError(error);
            taskItem.sdkContext.roomListener.onError(error);
            BRTMLogger.e("rs login rs " + error.getMessage());
        }
    }
}
