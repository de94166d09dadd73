/*
 * RxJava error consumer for entering the room: it fails the task with code -1 and the throwable's
 * message, then reports error 3000 to the room listener.
 */
package app.room.callbacks;

import com.baijiayun.brtm.BRTMSDKContextImpl;
import com.baijiayun.brtm.context.BRTMError;

import io.reactivex.functions.Consumer;

public final class EnterRoomErrorConsumer implements Consumer {
    public final BRTMSDKContextImpl.TaskItemEnterRoom taskItem;

    public EnterRoomErrorConsumer(BRTMSDKContextImpl.TaskItemEnterRoom taskItem) {
        this.taskItem = taskItem;
    }

    @Override
    public final void accept(Object o) {
        Throwable throwable = (Throwable) o;
        taskItem.setError(new BRTMError(-1, throwable.getMessage()));
        // The listener gets a separate error built from code 3000, not the task's -1 error.
        taskItem.sdkContext.roomListener.onError(BRTMError.getNewError(3000));
    }
}
