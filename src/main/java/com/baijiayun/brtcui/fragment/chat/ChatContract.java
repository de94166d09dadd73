/*
 * Groups the chat screen's view and presenter contracts; the presenter sends an emoji by key or a
 * text message and is torn down by onDestroy.
 */
package com.baijiayun.brtcui.fragment.chat;

import com.baijiayun.brtcui.fragment.IBaseFragmentView;

public interface ChatContract {
    interface View extends IBaseFragmentView {

    }

    interface Presenter {

        void sendEmoji(String key);

        void sendMessage(String text);


        void onDestroy();

    }
}
