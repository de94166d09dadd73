/*
 * Click listener bound to one emoji cell that sends that cell's emoji key through the adapter's
 * presenter.
 */
package app.chat.listeners;

import android.view.View;

import com.baijiayun.brtcui.fragment.chat.ChatEmojiAdapter;
import com.baijiayun.brtcui.fragment.chat.ChatEmojiMapModel;

public final class EmojiClickListener implements View.OnClickListener {
    public final ChatEmojiAdapter.ChatEmojiViewHolder viewHolder;
    public final ChatEmojiMapModel model;

    public EmojiClickListener(ChatEmojiAdapter.ChatEmojiViewHolder viewHolder, ChatEmojiMapModel model) {
        this.viewHolder = viewHolder;
        this.model = model;
    }

    @Override
    public final void onClick(View view) {
        // The presenter can be null; the click then does nothing instead of throwing.
        if (viewHolder.adapter.mPresenter != null) {
            viewHolder.adapter.mPresenter.sendEmoji(model.key);
        }
    }
}
