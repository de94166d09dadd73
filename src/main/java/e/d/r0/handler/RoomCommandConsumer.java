/*
 * Delivers custom room commands to the room listener. A command is forwarded only when the model,
 * its data and a command_type of rtm_custom_command are all present. The key, the value element
 * and the sender's number are then passed on.
 */
package e.d.r0.handler;

import com.baijiayun.brtm.models.response.BRTMResRoomCommandModel;
import com.baijiayun.brtm.viewmodels.BRTMGlobalViewModel;

public final class RoomCommandConsumer implements io.reactivex.functions.Consumer {
    public final BRTMGlobalViewModel globalViewModel;

    public RoomCommandConsumer(BRTMGlobalViewModel globalViewModel) {
        this.globalViewModel = globalViewModel;
    }

    @Override
    public final void accept(Object obj) {
        BRTMResRoomCommandModel commandModel = (BRTMResRoomCommandModel) obj;
        if (commandModel != null) {
            com.google.gson.JsonObject data = commandModel.data;
            if (data != null) {
                com.google.gson.JsonElement commandType = data.get("command_type");
                if (commandType != null && "rtm_custom_command".equals(commandType.getAsString())) {
                    String key = commandModel.data.get("rtm_custom_key").getAsString();
                    // A missing value is replaced by an empty string, so the listener never
                    // receives null here. A missing key, by contrast, throws when it is read.
                    Object value = commandModel.data.get("rtm_custom_value");
                    this.globalViewModel.getLPSDKContext().getRoomListener()
                            .onMessageReceived(key, value == null ? "" : value, commandModel.getSignalSender().number);
                }
            }
        }
    }
}
