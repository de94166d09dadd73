/*
 * Runnable that shows a long toast with a fixed message and sets the calling activity's
 * isSharePause flag to true; ResumeScreenShareTask clears that same flag.
 */
package app.calling.ui.handlers;

import android.widget.Toast;

import com.baijiayun.brtcui.activity.CallingNvMActivity;

public final class PauseScreenShareTask implements Runnable {
    public final CallingNvMActivity owner;

    public PauseScreenShareTask(CallingNvMActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Toast.makeText(owner, "\u6682\u505c\u5c4f\u5e55\u5171\u4eab", Toast.LENGTH_LONG).show();
        owner.isSharePause = true;
    }
}
