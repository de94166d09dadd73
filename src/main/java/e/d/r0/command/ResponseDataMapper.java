package e.d.r0.command;

import com.baijiayun.brtm.models.response.BRTMResRoomCommandModel;

public final class ResponseDataMapper implements f.a.p.d_2 {
    public static final ResponseDataMapper INSTANCE = new ResponseDataMapper();

    @Override
    public final Object a(Object obj) {
        // Returns data unchanged, possibly null; ResponseDataPresenceFilter drops models whose
        // data is null.
        return ((BRTMResRoomCommandModel) obj).data;
    }
}
