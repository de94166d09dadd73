/*
 * Runnable that pushes the publish-video button's selected state to the adapter as the
 * video-enabled flag of the local user's tile, keyed by localUid as a string.
 */
package app.calling.ui.handlers;

import com.baijiayun.brtcui.activity.CallingNvMActivity;

public final class RefreshLocalVideoViewTask implements Runnable {
    public final CallingNvMActivity owner;

    public RefreshLocalVideoViewTask(CallingNvMActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.videoPageAdapter.updateVideoEnableView(String.valueOf(owner.playerConfigModel.localUid), owner.mPublishVideoButton.isSelected());
    }
}
