/*
 * Chat screen fragment: it keeps room messages in a shared list fed by the chat listener and
 * builds the message adapter from that list when the view is created. After that, new messages go
 * straight to the adapter and the list scrolls to its end. Before the view exists, incoming
 * messages only raise the router's red point. Text from the input box and emoji picks go out
 * through the presenter. The emoji panel opens and closes by stepping its height in posted
 * callbacks, and onLeaveRoom drops the adapters and presenter.
 */
package com.baijiayun.brtcui.fragment.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.brtcui.R;
import com.baijiayun.brtcui.activity.router.IRouterBridge;
import com.baijiayun.brtcui.fragment.BaseRouterFragment;
import com.baijiayun.brtm.models.chatresponse.IBRTMMessageModel;
import com.baijiayun.brtm.util.DisplayUtils;
import com.baijiayun.brtm.viewmodels.interfaces.IBRTMChatEventListener;

import app.chat.listeners.ChatHistoryRefresher;
import app.chat.listeners.ChatTouchListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChatFragment extends BaseRouterFragment implements ChatContract.View {

    private RecyclerView mMessageContainer, mEmojiContainer;
    private AppCompatEditText mInput;
    private AppCompatImageView mSend;
    private ChatContract.Presenter mPresenter;
    public ChatMessageAdapter chatMessageAdapter;
    private ChatEmojiAdapter chatEmojiAdapter;

    /**
     * Copy-on-write, so iterating it while the listener adds or replaces messages does not throw
     * ConcurrentModificationException.
     */
    public final List<IBRTMMessageModel> messageModels = new CopyOnWriteArrayList<>();

    /**
     * True when the distance left below the viewport (range minus offset minus extent) is under 20
     * px; e.g. range 2000, offset 1485, extent 500 leaves 15, so the list counts as at the bottom.
     */
    private boolean isScrollToBottom() {
        int extent = mMessageContainer.computeVerticalScrollExtent();
        int offset = mMessageContainer.computeVerticalScrollOffset();
        int range = mMessageContainer.computeVerticalScrollRange();
        return Math.abs(range - offset - extent) < 20;
    }

    /**
     * Jumps without animation to the last adapter row, which may be a time header; skipped when
     * the adapter is empty, where the last position would be -1.
     */
    public final void scrollToMessageHistoryEnd() {
        if (chatMessageAdapter.getItemCount() > 0) {
            mMessageContainer.scrollToPosition(chatMessageAdapter.getItemCount() - 1);
        }
    }

    /**
     * Target state of the emoji panel, true meaning open; the height animation reads it on each
     * step, so flipping it mid-animation reverses direction.
     */
    private final AtomicBoolean emojiContainerShowFlag = new AtomicBoolean(false);
    /**
     * Static, so the first initView computes it once as 270dp in pixels and later instances share
     * it; -1 means not yet computed.
     */
    private static int EMOJI_CONTAINER_MAX_HEIGHT = -1;
    /**
     * The closed panel keeps a height of 1 px, which is also the floor for each animation step.
     */
    private static final int EMOJI_CONTAINER_MIN_HEIGHT = 1;

    /**
     * Moves the panel toward its target height one posted step at a time: each step covers a
     * quarter of the remaining gap (at least 2 px), clamps to the min/max range, then reposts
     * itself until the target is reached. Opening from 1 px to 810 px goes 1, 203, 354 and so on,
     * and the clamp lands exactly on 810, which ends the loop. Only then is the list scrolled to
     * its end, if requested.
     */
    private void updateEmojiContainerHeight(boolean scrollAfterChanged) {
        mEmojiContainer.post(() -> {
            int toHeight = emojiContainerShowFlag.get() ? EMOJI_CONTAINER_MAX_HEIGHT : EMOJI_CONTAINER_MIN_HEIGHT;
            int height = mEmojiContainer.getHeight();
            final float delta = (toHeight - height) / 4.0f;
            // The cast truncates toward zero, so the 2 px floor keeps small gaps from stalling at
            // a zero step.
            height += (int) (delta >= 0 ? Math.max(delta, 2) : Math.min(delta, -2));
            height = Math.max(height, EMOJI_CONTAINER_MIN_HEIGHT);
            height = Math.min(height, EMOJI_CONTAINER_MAX_HEIGHT);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mEmojiContainer.getLayoutParams();
            lp.height = height;
            mEmojiContainer.setLayoutParams(lp);
            if (height != toHeight) {
                updateEmojiContainerHeight(scrollAfterChanged);
            } else {
                if (scrollAfterChanged) scrollToMessageHistoryEnd();
            }
        });
    }

    /**
     * Touch handler for the message list: it collapses an open emoji panel, keeping the list
     * pinned to its end if it was there before, and hides the keyboard. Returning false leaves the
     * event unconsumed, so the list still gets it.
     */
    public boolean collapseEmojiOnTouch(View view, MotionEvent motionEvent) {
        if (emojiContainerShowFlag.get()) {
            emojiContainerShowFlag.set(false);
            updateEmojiContainerHeight(isScrollToBottom());
        }
        DisplayUtils.hideKeyboard(mInput);
        return false;
    }

    @Override
    public int getContentViewId() {
        return R.layout.fragment_chat;
    }

    @Override
    public String titleText() {
        return "聊天室";
    }

    @Override
    public boolean showWithLandScape() {
        return false;
    }

    @Override
    public void initPresenter() {
        mPresenter = new ChatPresenter(brtmRoom);
    }

    @Override
    public void initRoomListener(IRouterBridge routerBridge) {
        // Registered through the router bridge rather than the view, so messages are collected
        // even before initView has run.
        routerBridge.getBRTMRoom().getChatManager().registerChatEventListener(new IBRTMChatEventListener() {
            @Override
            public void onReceiveMessage(IBRTMMessageModel model) {
                // Appended to the shared list first, so a later initView includes this message.
                messageModels.add(model);
                // Without a view there is no adapter to update, so only the red point is raised.
                if (!hasInitView) {
                    routerBridge.showChatRedPoint();
                } else {
                    // addData may insert a time header before the message; the list then scrolls
                    // to the end whatever its current position.
                    chatMessageAdapter.addData(model);
                    scrollToMessageHistoryEnd();
                }
            }

            @Override
            public void onGetMessageAll(List<IBRTMMessageModel> messages) {
                // Replaces the whole history; when the view is not built yet, initView picks it up
                // from this list.
                messageModels.clear();
                messageModels.addAll(messages);
                if (!hasInitView) return;
                ((Activity)ChatFragment.this.context).runOnUiThread(new ChatHistoryRefresher(ChatFragment.this));
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView(LayoutInflater inflater, View mainView) {
        super.initView(inflater, mainView);
        if (EMOJI_CONTAINER_MAX_HEIGHT == -1) {
            EMOJI_CONTAINER_MAX_HEIGHT = DisplayUtils.dip2px(context, 270);
        }
        mMessageContainer = contentView.findViewById(R.id.fragment_chat_message_container);
        mMessageContainer.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is seeded from messageModels at this point; later arrivals reach it through
        // onReceiveMessage.
        chatMessageAdapter = new ChatMessageAdapter(messageModels, brtmRoom.getCurrentUser().getNumber());
        mMessageContainer.setAdapter(chatMessageAdapter);
        scrollToMessageHistoryEnd();
        mMessageContainer.setOnTouchListener(new ChatTouchListener(this));
        // 底部输入框
        mSend = contentView.findViewById(R.id.fragment_chat_send);
        // mInput is read at click time, after it is assigned below. Empty input is not sent, and
        // after a send the box is cleared, which disables the button again through the text
        // watcher.
        mSend.setOnClickListener(view -> {
            if (!TextUtils.isEmpty(mInput.getText().toString())) {
                mPresenter.sendMessage(mInput.getText().toString());
                mInput.setText("");
            }
        });
        // Starts disabled because the input starts empty; afterTextChanged enables it once text
        // appears.
        mSend.setEnabled(false);
        AppCompatImageView emojiEnter = contentView.findViewById(R.id.fragment_chat_emoji_enter);
        // Whether the list was at the bottom is sampled before the height starts changing, so it
        // can be kept there once the animation finishes.
        emojiEnter.setOnClickListener(view -> {
            emojiContainerShowFlag.set(!emojiContainerShowFlag.get());
            updateEmojiContainerHeight(isScrollToBottom());
            DisplayUtils.hideKeyboard(mInput);
        });
        mEmojiContainer = contentView.findViewById(R.id.fragment_chat_emoji_container);
        mEmojiContainer.setLayoutManager(new LinearLayoutManager(context));
        chatEmojiAdapter = new ChatEmojiAdapter(ChatEmojiUtil.getEmojiMapModels(), mPresenter);
        mEmojiContainer.setAdapter(chatEmojiAdapter);
        mInput = contentView.findViewById(R.id.fragment_chat_input);
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                mSend.setEnabled(!TextUtils.isEmpty(editable.toString()));
                // Input over 140 characters only shows a toast; the text is neither trimmed nor
                // blocked from sending here.
                if (editable.toString().length() > 140) {
                    showToast("最多140个字~");
                }
            }
        });
    }

    @Override
    public void onLeaveRoom() {
        super.onLeaveRoom();
        if (chatMessageAdapter != null) {
            chatMessageAdapter.clearData();
            chatMessageAdapter = null;
        }
        if (chatEmojiAdapter != null) {
            chatEmojiAdapter.onLeaveRoom();
            chatEmojiAdapter = null;
        }
        if (mPresenter != null) {
            mPresenter.onDestroy();
            mPresenter = null;
        }
    }
}
