package app.chat.listeners;

import com.baijiayun.brtcui.fragment.chat.ChatFragment$1;

public final class ChatHistoryRefresher implements Runnable {
    public final ChatFragment$1 chatFragment;

    public ChatHistoryRefresher(ChatFragment$1 chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public final void run() {
        // Clear before adding so the adapter holds exactly messageModels with no duplicates, then
        // scroll to the end.
        chatFragment.fragment.chatMessageAdapter.clearData();
        chatFragment.fragment.chatMessageAdapter.addDataSet(chatFragment.fragment.messageModels);
        chatFragment.fragment.scrollToMessageHistoryEnd();
    }
}
