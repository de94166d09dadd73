/*
 * Maps a room command response to its data JSON object, the same field that
 * ResponseDataPresenceFilter tests for null.
 */
package e.d.r0.command;

import com.baijiayun.brtm.models.response.BRTMResRoomCommandModel;

public final class ResponseDataMapper implements io.reactivex.functions.Function {
    public static final ResponseDataMapper INSTANCE = new ResponseDataMapper();

    @Override
    public final Object apply(Object obj) {
        return ((BRTMResRoomCommandModel) obj).data;
    }
}
