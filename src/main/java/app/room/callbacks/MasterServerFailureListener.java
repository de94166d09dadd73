package app.room.callbacks;

import com.baijiayun.brtm.BRTMSDKContextImpl;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.context.IBRTMWSStatusListener;

public final class MasterServerFailureListener implements IBRTMWSStatusListener {
    public final BRTMSDKContextImpl.TaskItemMasterServer taskItem;

    public MasterServerFailureListener(BRTMSDKContextImpl.TaskItemMasterServer taskItem) {
        this.taskItem = taskItem;
    }

    @Override
    public final void onFailure() {
        // A connection failure fails the master server task with error 1003, asking the user to
        // check the network, and reports it to the room listener.
        taskItem.setError(BRTMError.getNewError(1003, "ms 服务已断开，请确认网络连接，并尝试重连"));
        taskItem.sdkContext.roomListener.onError(taskItem.getError());
    }
}
