/*
 * Delivers a broadcast JSON message to the room listener as its string key and its raw value
 * element.
 */
package e.d.r0.handler;

import com.baijiayun.brtm.models.BRTMJsonModel;
import com.baijiayun.brtm.viewmodels.BRTMGlobalViewModel;

public final class BroadcastMessageConsumer implements io.reactivex.functions.Consumer {
    public final BRTMGlobalViewModel globalViewModel;

    public BroadcastMessageConsumer(BRTMGlobalViewModel globalViewModel) {
        this.globalViewModel = globalViewModel;
    }

    @Override
    public final void accept(Object obj) {
        BRTMJsonModel jsonModel = (BRTMJsonModel) obj;
        // A message with no key throws here, because Gson's get returns null for an absent member.
        // The value element is passed on as it is and may be null.
        String key = jsonModel.data.get("key").getAsString();
        this.globalViewModel.getLPSDKContext().getRoomListener().onBroadcastMessageReceived(key, jsonModel.data.get("value"));
    }
}
