/*
 * Runnable that shows a long toast with a fixed message and then triggers the calling activity's
 * back-press handling, in that order, like KickedFromRoomTask.
 */
package app.calling.ui.handlers;

import android.widget.Toast;

import com.baijiayun.brtcui.activity.CallingNvMActivity;

public final class RoomDissolvedTask implements Runnable {
    public final CallingNvMActivity owner;

    public RoomDissolvedTask(CallingNvMActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Toast.makeText(owner, "\u623f\u95f4\u5df2\u89e3\u6563", Toast.LENGTH_LONG).show();
        owner.onBackPressed();
    }
}
