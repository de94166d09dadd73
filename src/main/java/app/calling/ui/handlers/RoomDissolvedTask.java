package app.calling.ui.handlers;

import android.widget.Toast;

import com.baijiayun.brtcui.activity.CallingNvMActivity$1;

/**
 * Shows a toast, then leaves through the activity's back-press handling, the same way
 * KickedFromRoomTask does.
 */
public final class RoomDissolvedTask implements Runnable {
    public final CallingNvMActivity$1 owner;

    public RoomDissolvedTask(CallingNvMActivity$1 handler) {
        this.owner = handler;
    }

    @Override
    public final void run() {
        Toast.makeText(owner.this$0, "\u623f\u95f4\u5df2\u89e3\u6563", Toast.LENGTH_LONG).show();
        owner.this$0.onBackPressed();
    }
}
