/*
 * Passes only room command responses whose data field is non-null and drops those whose data is
 * null.
 */
package e.d.r0.command;

import com.baijiayun.brtm.models.response.BRTMResRoomCommandModel;

public final class ResponseDataPresenceFilter implements io.reactivex.functions.Predicate {
    public static final ResponseDataPresenceFilter INSTANCE = new ResponseDataPresenceFilter();

    @Override
    public final boolean test(Object obj) {
        return ((BRTMResRoomCommandModel) obj).data != null;
    }
}
