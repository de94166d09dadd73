/*
 * Runnable that puts the calling activity's controls into screen-sharing mode: it shows a toast,
 * sets isShareScreen, swaps the share button to its stop icon, text and colour, and shows the
 * share indicator.
 */
package app.calling.ui.handlers;

import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.baijiayun.brtcui.R;
import com.baijiayun.brtcui.activity.CallingNvMActivity;

public final class StartScreenShareUiTask implements Runnable {
    public final CallingNvMActivity owner;

    public StartScreenShareUiTask(CallingNvMActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Toast.makeText(owner, "\u5f00\u59cb\u5c4f\u5e55\u5171\u4eab", Toast.LENGTH_LONG).show();
        owner.isShareScreen = true;
        owner.ivShareScreen.setImageResource(R.drawable.ic_stop_share);
        owner.tvShareScreen.setText("\u505c\u6b62\u5171\u4eab");
        owner.tvShareScreen.setTextColor(ContextCompat.getColor(owner, R.color.tv_stop_share));
        owner.llShowShareScreen.setVisibility(View.VISIBLE);
        // The camera publish control is deselected, given the un-mute label in the stop-share
        // colour and made unclickable; StopScreenShareUiTask makes it clickable again.
        owner.mPublishVideoButton.setSelected(false);
        owner.TVPublishVideo.setText(R.string.calling_camera_un_mute);
        owner.TVPublishVideo.setTextColor(ContextCompat.getColor(owner, R.color.tv_stop_share));
        owner.llPublishVideo.setClickable(false);
    }
}
