/*
 * RxJava error consumer for the room server step that fails the task with the received error and
 * passes that same error to the room listener.
 */
package app.room.callbacks;

import com.baijiayun.brtm.BRTMSDKContextImpl;
import com.baijiayun.brtm.context.BRTMError;

import io.reactivex.functions.Consumer;

public final class RoomServerErrorConsumer implements Consumer {
    public final BRTMSDKContextImpl.TaskItemRoomServer taskItem;

    public RoomServerErrorConsumer(BRTMSDKContextImpl.TaskItemRoomServer taskItem) {
        this.taskItem = taskItem;
    }

    @Override
    public final void accept(Object o) {
        // The stream must emit BRTMError here; any other Throwable fails this cast with a
        // ClassCastException.
        BRTMError error = (BRTMError) o;
        taskItem.setError(error);
        taskItem.sdkContext.roomListener.onError(error);
    }
}
