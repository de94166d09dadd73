package app.calling.ui.handlers;

import android.widget.Toast;

import com.baijiayun.brtcui.activity.CallingNvMActivity$1;

/**
 * Shows a toast and sets isSharePause; sharing stays active and the controls do not change.
 */
public final class PauseScreenShareTask implements Runnable {
    public final CallingNvMActivity$1 owner;

    public PauseScreenShareTask(CallingNvMActivity$1 handler) {
        this.owner = handler;
    }

    @Override
    public final void run() {
        Toast.makeText(owner.this$0, "\u6682\u505c\u5c4f\u5e55\u5171\u4eab", Toast.LENGTH_LONG).show();
        owner.this$0.isSharePause = true;
    }
}
