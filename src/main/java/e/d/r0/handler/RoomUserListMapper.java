/*
 * Expands a batch of room users into a stream that emits each entry of userList in list order. An
 * empty list emits nothing.
 */
package e.d.r0.handler;

import com.baijiayun.brtm.models.response.BRTMResRoomUserMoreModel;

import io.reactivex.Observable;

public final class RoomUserListMapper implements io.reactivex.functions.Function {
    public static final RoomUserListMapper INSTANCE = new RoomUserListMapper();

    @Override
    public final Object apply(Object obj) {
        return Observable.fromIterable(((BRTMResRoomUserMoreModel) obj).userList);
    }
}
