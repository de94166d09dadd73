package app.calling.ui.handlers;

import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.baijiayun.brtcui.R;
import com.baijiayun.brtcui.activity.CallingNvMActivity$1;
import com.baijiayun.brtcui.service.user.UserAvStateService;

/**
 * Puts the share and camera controls back into their non-sharing state after screen sharing stops.
 */
public final class StopScreenShareUiTask implements Runnable {
    public final CallingNvMActivity$1 owner;

    public StopScreenShareUiTask(CallingNvMActivity$1 handler) {
        this.owner = handler;
    }

    @Override
    public final void run() {
        Toast.makeText(owner.this$0, "\u505c\u6b62\u5c4f\u5e55\u5171\u4eab", Toast.LENGTH_LONG).show();
        owner.this$0.ivShareScreen.setImageResource(R.drawable.ic_share_screen);
        owner.this$0.tvShareScreen.setText("\u5171\u4eab\u5c4f\u5e55");
        owner.this$0.tvShareScreen.setTextColor(ContextCompat.getColor(owner.this$0, R.color.black));
        owner.this$0.isShareScreen = false;
        owner.this$0.llShowShareScreen.setVisibility(View.GONE);
        // The camera button follows the local user's stored video permission rather than being
        // forced on.
        boolean enable = UserAvStateService.getInstance().getUserAvStateModelByUserId(String.valueOf(owner.this$0.playerConfigModel.localUid)).canPlayVideo();
        owner.this$0.mPublishVideoButton.setSelected(enable);
        owner.this$0.TVPublishVideo.setText(enable ? R.string.calling_camera_mute : R.string.calling_camera_un_mute);
        owner.this$0.TVPublishVideo.setTextColor(enable ? ContextCompat.getColor(owner.this$0, R.color.black) : ContextCompat.getColor(owner.this$0, R.color.tv_stop_share));
        // Makes the camera control clickable again after StartScreenShareUiTask disabled it during
        // sharing.
        owner.this$0.llPublishVideo.setClickable(true);
    }
}
