/*
 * Passes each touch on the view to the fragment's collapseEmojiOnTouch and never consumes the
 * event.
 */
package app.chat.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.baijiayun.brtcui.fragment.chat.ChatFragment;

public final class ChatTouchListener implements View.OnTouchListener {
    public final ChatFragment chatFragment;

    public ChatTouchListener(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        chatFragment.collapseEmojiOnTouch(view, motionEvent);
        // Returning false leaves the event unconsumed, so the view and its own handlers still
        // receive it.
        return false;
    }
}
