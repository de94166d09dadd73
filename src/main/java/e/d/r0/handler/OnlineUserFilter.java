/*
 * Passes only user models whose status is Online, so users in any other state are dropped from the
 * stream.
 */
package e.d.r0.handler;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.models.BRTMUserModel;

public final class OnlineUserFilter implements io.reactivex.functions.Predicate {
    public static final OnlineUserFilter INSTANCE = new OnlineUserFilter();

    @Override
    public final boolean test(Object obj) {
        return ((BRTMUserModel) obj).status == BRTMConstants.BRTMUserState.Online;
    }
}
