/*
 * Fills missing fields of a user model in place. A null join time becomes the current time, a null
 * role becomes User, and a null end type becomes PC_HTML; fields that are already set are left
 * untouched.
 */
package e.d.r0.handler;

import com.baijiayun.brtm.context.BRTMConstants;
import com.baijiayun.brtm.models.BRTMUserModel;

import java.util.Date;

public final class DefaultUserFieldsConsumer implements io.reactivex.functions.Consumer {
    public static final DefaultUserFieldsConsumer INSTANCE = new DefaultUserFieldsConsumer();

    @Override
    public final void accept(Object obj) {
        BRTMUserModel user = (BRTMUserModel) obj;
        if (user.joinTime == null) {
            user.joinTime = new Date();
        }
        if (user.role == null) {
            user.role = BRTMConstants.BRTMUserRole.User;
        }
        if (user.endType == null) {
            user.endType = BRTMConstants.BRTMClientType.PC_HTML;
        }
    }
}
