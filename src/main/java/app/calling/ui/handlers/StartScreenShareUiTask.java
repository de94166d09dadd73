package app.calling.ui.handlers;

import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.baijiayun.brtcui.R;
import com.baijiayun.brtcui.activity.CallingNvMActivity$1;

/**
 * Switches the share controls to their stop state and shows the share indicator.
 */
public final class StartScreenShareUiTask implements Runnable {
    public final CallingNvMActivity$1 owner;

    public StartScreenShareUiTask(CallingNvMActivity$1 handler) {
        this.owner = handler;
    }

    @Override
    public final void run() {
        Toast.makeText(owner.this$0, "\u5f00\u59cb\u5c4f\u5e55\u5171\u4eab", Toast.LENGTH_LONG).show();
        owner.this$0.isShareScreen = true;
        owner.this$0.ivShareScreen.setImageResource(R.drawable.ic_stop_share);
        owner.this$0.tvShareScreen.setText("\u505c\u6b62\u5171\u4eab");
        owner.this$0.tvShareScreen.setTextColor(ContextCompat.getColor(owner.this$0, R.color.tv_stop_share));
        owner.this$0.llShowShareScreen.setVisibility(View.VISIBLE);
        // While sharing, the camera control appears off and cannot be clicked;
        // StopScreenShareUiTask restores it.
        owner.this$0.mPublishVideoButton.setSelected(false);
        owner.this$0.TVPublishVideo.setText(R.string.calling_camera_un_mute);
        owner.this$0.TVPublishVideo.setTextColor(ContextCompat.getColor(owner.this$0, R.color.tv_stop_share));
        owner.this$0.llPublishVideo.setClickable(false);
    }
}
