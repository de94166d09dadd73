package e.d.r0.handler;

import com.baijiayun.brtm.models.BRTMUserModel;
import com.baijiayun.brtm.models.response.BRTMResUserUpdateModel;
import com.baijiayun.brtm.util.BRTMUserAuthUtil;
import com.baijiayun.brtm.viewmodels.BRTMOnlineUserViewModel;

import java.util.Map;

public final class UserAuthUpdateConsumer implements io.reactivex.functions.Consumer {
    public final BRTMOnlineUserViewModel viewModel;

    public UserAuthUpdateConsumer(BRTMOnlineUserViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public final void accept(Object obj) {
        BRTMResUserUpdateModel updateModel = (BRTMResUserUpdateModel) obj;
        // Compares the updated user's cached auth (none if not held) against the update; the
        // listener hears of it only when some entry changed and a listener is set.
        BRTMUserModel user = this.viewModel.searchUserByUserId(updateModel.userId, true);
        Map<Integer, Boolean> modifiedAuth = BRTMUserAuthUtil.checkModified(user == null ? null : user.authOrigin,
                updateModel.user.authOrigin);
        if (!modifiedAuth.isEmpty() && this.viewModel.getLPSDKContext().getUserListener() != null) {
            this.viewModel.getLPSDKContext().getUserListener().onResponseUserUpdateWithAuth(updateModel.user, modifiedAuth);
        }
        // The cached online-user entry is updated after the listener call.
        if (user != null) {
            user.authOrigin = updateModel.user.authOrigin;
        }
    }
}
