/*
 * Handles a login conflict by disconnecting the room server, then the chat server, and only then
 * reporting error 3004 with the message "login conflict" to the room listener.
 */
package e.d.r0.handler;

import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.viewmodels.BRTMGlobalViewModel;

public final class LoginConflictConsumer implements io.reactivex.functions.Consumer {
    public final BRTMGlobalViewModel globalViewModel;

    public LoginConflictConsumer(BRTMGlobalViewModel globalViewModel) {
        this.globalViewModel = globalViewModel;
    }

    @Override
    public final void accept(Object obj) {
        this.globalViewModel.getLPSDKContext().getRoomServer().disconnect();
        this.globalViewModel.getLPSDKContext().getChatServer().disconnect();
        this.globalViewModel.getLPSDKContext().getRoomListener().onError(new BRTMError(3004, "login conflict"));
    }
}
