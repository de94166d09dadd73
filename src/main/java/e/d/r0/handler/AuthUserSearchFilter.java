/*
 * Passes only user search responses whose seq is SearchAuthUser. Responses carrying any other seq
 * value are dropped from the stream.
 */
package e.d.r0.handler;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.models.BRTMUserSearchResModel;

public final class AuthUserSearchFilter implements io.reactivex.functions.Predicate {
    public static final AuthUserSearchFilter INSTANCE = new AuthUserSearchFilter();

    @Override
    public final boolean test(Object obj) {
        return ((BRTMUserSearchResModel) obj).seq == BRTMConstants.BRTMUserSearchSeq.SearchAuthUser;
    }
}
