/*
 * Passes only user search responses whose seq is ExternalCall. Responses with any other seq value
 * are dropped from the stream.
 */
package e.d.r0.handler;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.models.BRTMUserSearchResModel;

public final class ExternalCallSearchFilter implements io.reactivex.functions.Predicate {
    public static final ExternalCallSearchFilter INSTANCE = new ExternalCallSearchFilter();

    @Override
    public final boolean test(Object obj) {
        return ((BRTMUserSearchResModel) obj).seq == BRTMConstants.BRTMUserSearchSeq.ExternalCall;
    }
}
