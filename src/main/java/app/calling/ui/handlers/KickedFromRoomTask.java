/*
 * Runnable that shows a long toast with a fixed message and then runs the calling activity's
 * back-press handling; Toast.makeText needs a Looper thread, so it belongs on the main thread.
 */
package app.calling.ui.handlers;

import android.widget.Toast;

import com.baijiayun.brtcui.activity.CallingNvMActivity;

public final class KickedFromRoomTask implements Runnable {
    public final CallingNvMActivity owner;

    public KickedFromRoomTask(CallingNvMActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Toast.makeText(owner, "\u60a8\u5df2\u88ab\u8e22\u51fa\u623f\u95f4", Toast.LENGTH_LONG).show();
        owner.onBackPressed();
    }
}
