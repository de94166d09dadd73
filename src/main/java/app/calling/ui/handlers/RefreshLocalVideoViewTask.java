package app.calling.ui.handlers;

import com.baijiayun.brtcui.activity.CallingNvMActivity$1;

/**
 * Syncs the local user's tile with the camera button, where a selected button means video is
 * enabled.
 */
public final class RefreshLocalVideoViewTask implements Runnable {
    public final CallingNvMActivity$1 owner;

    public RefreshLocalVideoViewTask(CallingNvMActivity$1 handler) {
        this.owner = handler;
    }

    @Override
    public final void run() {
        owner.this$0.videoPageAdapter.updateVideoEnableView(String.valueOf(owner.this$0.playerConfigModel.localUid), owner.this$0.mPublishVideoButton.isSelected());
    }
}
