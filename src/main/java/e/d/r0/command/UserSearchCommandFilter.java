/*
 * Passes only user search responses whose seq is BRTMCommand, so responses to searches made with
 * any other seq value are ignored here.
 */
package e.d.r0.command;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.models.BRTMUserSearchResModel;

public final class UserSearchCommandFilter implements io.reactivex.functions.Predicate {
    public static final UserSearchCommandFilter INSTANCE = new UserSearchCommandFilter();

    @Override
    public final boolean test(Object obj) {
        return ((BRTMUserSearchResModel) obj).seq == BRTMConstants.BRTMUserSearchSeq.BRTMCommand;
    }
}
