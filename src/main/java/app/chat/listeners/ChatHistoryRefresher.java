/*
 * Runnable that rebuilds the chat adapter from the fragment's message models, then scrolls to the
 * newest entry.
 */
package app.chat.listeners;

import com.baijiayun.brtcui.fragment.chat.ChatFragment;

public final class ChatHistoryRefresher implements Runnable {
    public final ChatFragment chatFragment;

    public ChatHistoryRefresher(ChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public final void run() {
        // Clearing first keeps messages from being listed twice when the full set is added back.
        chatFragment.chatMessageAdapter.clearData();
        chatFragment.chatMessageAdapter.addDataSet(chatFragment.messageModels);
        chatFragment.scrollToMessageHistoryEnd();
    }
}
