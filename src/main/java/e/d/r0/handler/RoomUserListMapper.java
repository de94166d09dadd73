package e.d.r0.handler;

import com.baijiayun.brtm.models.response.BRTMResRoomUserMoreModel;

import f.a.q.e.b.g_2;

import java.util.List;

public final class RoomUserListMapper implements f.a.p.d_2 {
    public static final RoomUserListMapper INSTANCE = new RoomUserListMapper();

    @Override
    public final Object a(Object obj) {
        List userList = ((BRTMResRoomUserMoreModel) obj).userList;
        // A null userList throws NullPointerException with "source is null" rather than giving an
        // empty result.
        if (userList == null) {
            throw new NullPointerException("source is null");
        }
        return f.a.r.a.h(new g_2<>(userList));
    }
}
