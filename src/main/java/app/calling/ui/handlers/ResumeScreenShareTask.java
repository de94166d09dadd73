/*
 * Runnable that shows a long toast with a fixed message and sets the calling activity's
 * isSharePause flag back to false, undoing PauseScreenShareTask.
 */
package app.calling.ui.handlers;

import android.widget.Toast;

import com.baijiayun.brtcui.activity.CallingNvMActivity;

public final class ResumeScreenShareTask implements Runnable {
    public final CallingNvMActivity owner;

    public ResumeScreenShareTask(CallingNvMActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Toast.makeText(owner, "\u6062\u590d\u5c4f\u5e55\u5171\u4eab", Toast.LENGTH_LONG).show();
        owner.isSharePause = false;
    }
}
