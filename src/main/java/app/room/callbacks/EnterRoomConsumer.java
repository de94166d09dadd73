/*
 * RxJava consumer for the enter-room response, the first of three logged steps: it parses the data
 * object into the enter-room result, merges it into the config, applies the config parameters and
 * completes the task.
 */
package app.room.callbacks;

import com.baijiayun.brtm.BRTMLogger;
import com.baijiayun.brtm.BRTMSDKContextImpl;
import com.baijiayun.brtm.models.room.LPEnterRoomNative;
import com.baijiayun.brtm.util.BRTMJsonUtils;

import com.google.gson.JsonObject;

import io.reactivex.functions.Consumer;

public final class EnterRoomConsumer implements Consumer {
    public final BRTMSDKContextImpl.TaskItemEnterRoom taskItem;

    public EnterRoomConsumer(BRTMSDKContextImpl.TaskItemEnterRoom taskItem) {
        this.taskItem = taskItem;
    }

    @Override
    public final void accept(Object o) {
        JsonObject jsonObject = (JsonObject) o;
        BRTMLogger.d("getRoomInfo 1/3");
        JsonObject dataObject = jsonObject.getAsJsonObject("data");
        taskItem.sdkContext.mEnterRoomResult = BRTMJsonUtils.parseJsonObject(dataObject, LPEnterRoomNative.class);
        taskItem.sdkContext.mergeConfigJson(dataObject);
        taskItem.sdkContext.handleEnterRoomConfigParams();
        // The task is completed with the whole response, not just its data object.
        taskItem.setResult(jsonObject);
    }
}
