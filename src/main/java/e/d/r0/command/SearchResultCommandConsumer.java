/*
 * Sends a room command to a user found by a search. When a search result arrives with at least one
 * entry, the stored key, value and target go to the room server along with that entry's user id.
 */
package e.d.r0.command;

import com.baijiayun.brtm.models.BRTMUserSearchResModel;
import com.baijiayun.brtm.network.BRTMRoomServer;
import com.baijiayun.brtm.util.BRTMUtils;

import com.google.gson.JsonPrimitive;

public final class SearchResultCommandConsumer implements io.reactivex.functions.Consumer {
    public final BRTMRoomServer roomServer;
    public final String commandKey;
    public final JsonPrimitive commandValue;
    public final String commandTarget;

    public SearchResultCommandConsumer(BRTMRoomServer roomServer, String commandKey, JsonPrimitive commandValue, String commandTarget) {
        this.roomServer = roomServer;
        this.commandKey = commandKey;
        this.commandValue = commandValue;
        this.commandTarget = commandTarget;
    }

    @Override
    public final void accept(Object obj) {
        BRTMUserSearchResModel searchResult = (BRTMUserSearchResModel) obj;
        // send the command to the first user found
        if (!BRTMUtils.isEmptyList(searchResult.result)) {
            this.roomServer.sendBRTMCommandReq(this.commandKey, this.commandValue, this.commandTarget, searchResult.result.get(0).userId);
        }
    }
}
