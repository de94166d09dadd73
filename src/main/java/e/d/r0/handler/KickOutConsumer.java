/*
 * Reacts to a kick-out signal by reporting error 5004 to the user listener, with the message read
 * from the app's string resources. The signal object itself is ignored.
 */
package e.d.r0.handler;

import com.baijiayun.brtm.R;
import com.baijiayun.brtm.context.BRTMError;
import com.baijiayun.brtm.viewmodels.BRTMOnlineUserViewModel;

public final class KickOutConsumer implements io.reactivex.functions.Consumer {
    public final BRTMOnlineUserViewModel onlineUserViewModel;

    public KickOutConsumer(BRTMOnlineUserViewModel onlineUserViewModel) {
        this.onlineUserViewModel = onlineUserViewModel;
    }

    @Override
    public final void accept(Object obj) {
        String message = this.onlineUserViewModel.getLPSDKContext().getContext().getString(R.string.brtm_logout_kick_out);
        this.onlineUserViewModel.getLPSDKContext().getUserListener().onKickOut(BRTMError.getNewError(5004, message));
    }
}
