/*
 * RxJava consumer for the master server login, the second of three logged steps: it stores the
 * login model, copies its user id and WebRTC info onto the current user and completes the task.
 */
package app.room.callbacks;

import com.baijiayun.brtm.BRTMLogger;
import com.baijiayun.brtm.BRTMSDKContextImpl;
import com.baijiayun.brtm.models.room.BRTMLoginModel;

import io.reactivex.functions.Consumer;

public final class MasterLoginConsumer implements Consumer {
    public final BRTMSDKContextImpl.TaskItemMasterServer taskItem;

    public MasterLoginConsumer(BRTMSDKContextImpl.TaskItemMasterServer taskItem) {
        this.taskItem = taskItem;
    }

    @Override
    public final void accept(Object o) {
        BRTMLoginModel model = (BRTMLoginModel) o;
        BRTMLogger.d("masterServer 2/3");
        taskItem.sdkContext.masterLoginModel = model;
        // The user id is stored on the current user as text through String.valueOf.
        taskItem.sdkContext.mCurrentUser.userId = String.valueOf(model.userId);
        taskItem.sdkContext.mCurrentUser.webRTCInfo = model.webRTCInfo;
        taskItem.setResult(model);
    }
}
