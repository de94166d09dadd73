package e.d.r0.handler;

import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.viewmodels.BRTMBaseViewModel;
import com.baijiayun.brtm.viewmodels.BRTMGlobalViewModel;

/**
 * Handles a login conflict by disconnecting room and chat servers, then reporting error 3004.
 */
public final class LoginConflictConsumer implements io.reactivex.functions.Consumer {
    public final BRTMGlobalViewModel globalViewModel;

    public LoginConflictConsumer(BRTMGlobalViewModel globalViewModel) {
        this.globalViewModel = globalViewModel;
    }

    @Override
    public final void accept(Object obj) {
        BRTMBaseViewModel viewModel = this.globalViewModel;
        // Both disconnect calls run before onError, so the listener is told only after
        // disconnecting was requested.
        viewModel.getLPSDKContext().getRoomServer().disconnect();
        viewModel.getLPSDKContext().getChatServer().disconnect();
        viewModel.getLPSDKContext().getRoomListener().onError(new BRTMError(3004, "login conflict"));
    }
}
