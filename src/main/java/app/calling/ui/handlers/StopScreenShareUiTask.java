/*
 * Runnable that takes the calling activity's controls out of screen-sharing mode, reversing
 * StartScreenShareUiTask: it shows a toast, restores the share button's icon, text and black
 * colour, clears isShareScreen and hides the share indicator.
 */
package app.calling.ui.handlers;

import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.baijiayun.brtcui.R;
import com.baijiayun.brtcui.activity.CallingNvMActivity;
import com.baijiayun.brtcui.service.user.UserAvStateService;

public final class StopScreenShareUiTask implements Runnable {
    public final CallingNvMActivity owner;

    public StopScreenShareUiTask(CallingNvMActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Toast.makeText(owner, "\u505c\u6b62\u5c4f\u5e55\u5171\u4eab", Toast.LENGTH_LONG).show();
        owner.ivShareScreen.setImageResource(R.drawable.ic_share_screen);
        owner.tvShareScreen.setText("\u5171\u4eab\u5c4f\u5e55");
        owner.tvShareScreen.setTextColor(ContextCompat.getColor(owner, R.color.black));
        owner.isShareScreen = false;
        owner.llShowShareScreen.setVisibility(View.GONE);
        // The camera control is restored from the local user's stored AV state rather than forced
        // on: if canPlayVideo() is true the button is selected with the mute label in black,
        // otherwise deselected with the un-mute label in the stop-share colour.
        boolean enable = UserAvStateService.getInstance().getUserAvStateModelByUserId(String.valueOf(owner.playerConfigModel.localUid)).canPlayVideo();
        owner.mPublishVideoButton.setSelected(enable);
        owner.TVPublishVideo.setText(enable ? R.string.calling_camera_mute : R.string.calling_camera_un_mute);
        owner.TVPublishVideo.setTextColor(enable ? ContextCompat.getColor(owner, R.color.black) : ContextCompat.getColor(owner, R.color.tv_stop_share));
        // Re-enabled here because StartScreenShareUiTask made it unclickable while sharing.
        owner.llPublishVideo.setClickable(true);
    }
}
