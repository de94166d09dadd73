package e.d.r0.handler;

import com.baijiayun.brtm.models.response.BRTMResRoomUserMoreModel;

import io.reactivex.Observable;

import java.util.List;

public final class RoomUserListMapper implements io.reactivex.functions.Function {
    public static final RoomUserListMapper INSTANCE = new RoomUserListMapper();

    @Override
    public final Object apply(Object obj) {
        List userList = ((BRTMResRoomUserMoreModel) obj).userList;
        // A null userList throws NullPointerException with "source is null" rather than giving an
        // empty result.
        if (userList == null) {
            throw new NullPointerException("source is null");
        }
        return Observable.fromIterable(userList);
    }
}
