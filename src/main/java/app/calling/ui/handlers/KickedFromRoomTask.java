package app.calling.ui.handlers;

import android.widget.Toast;

import com.baijiayun.brtcui.activity.CallingNvMActivity$1;

/**
 * Shows a toast, then leaves the screen through the activity's own back-press handling.
 */
public final class KickedFromRoomTask implements Runnable {
    public final CallingNvMActivity$1 owner;

    public KickedFromRoomTask(CallingNvMActivity$1 handler) {
        this.owner = handler;
    }

    @Override
    public final void run() {
        Toast.makeText(owner.this$0, "\u60a8\u5df2\u88ab\u8e22\u51fa\u623f\u95f4", Toast.LENGTH_LONG).show();
        owner.this$0.onBackPressed();
    }
}
