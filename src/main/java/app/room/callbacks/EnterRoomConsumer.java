package app.room.callbacks;

import com.baijiayun.brtm.BRTMLogger;
import com.baijiayun.brtm.BRTMSDKContextImpl;
import com.baijiayun.brtm.models.room.LPEnterRoomNative;
import com.baijiayun.brtm.util.BRTMJsonUtils;

import e.f.b.t;

import f.a.p.c_2;

public final class EnterRoomConsumer implements c_2 {
    public final BRTMSDKContextImpl.TaskItemEnterRoom taskItem;

    public EnterRoomConsumer(BRTMSDKContextImpl.TaskItemEnterRoom taskItem) {
        this.taskItem = taskItem;
    }

    @Override
    public final void a(Object o) {
        t jsonObject = (t) o;
        BRTMLogger.d("getRoomInfo 1/3");
        // Parsing and config merging use only the "data" member; setResult gets the whole
        // response.
        t dataObject = jsonObject.o("data");
        taskItem.sdkContext.mEnterRoomResult = BRTMJsonUtils.parseJsonObject(dataObject, LPEnterRoomNative.class);
        // Config is merged before handleEnterRoomConfigParams runs and before the result is set.
        taskItem.sdkContext.mergeConfigJson(dataObject);
        taskItem.sdkContext.handleEnterRoomConfigParams();
        taskItem.setResult(jsonObject);
    }
}
