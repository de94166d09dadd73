/*
 * Shows the emoji list as rows of four in a RecyclerView. Each item is a horizontal LinearLayout
 * row built in code, and onBindViewHolder hands the holder the slice of models for that row.
 * setData rebuilds the row with one weighted ImageView per model, each with an EmojiClickListener
 * given the holder and the model. The holder exposes its adapter, and onLeaveRoom drops the
 * presenter reference.
 */
package com.baijiayun.brtcui.fragment.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.brtm.util.DisplayUtils;

import app.chat.listeners.EmojiClickListener;

import java.util.List;

public class ChatEmojiAdapter extends RecyclerView.Adapter<ChatEmojiAdapter.ChatEmojiViewHolder> {
    private final int emojiNumPerLine = 4;
    private final List<ChatEmojiMapModel> emojiMapModels;
    public ChatContract.Presenter mPresenter;

    public ChatEmojiAdapter(List<ChatEmojiMapModel> emojiMapModels, ChatContract.Presenter presenter) {
        this.emojiMapModels = emojiMapModels;
        mPresenter = presenter;
    }

    @NonNull
    @Override
    public ChatEmojiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LinearLayout contentView = new LinearLayout(parent.getContext());
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        // A weight sum of four, with weight 1 per icon, keeps each icon at a quarter of the row,
        // so a short last row does not stretch its icons.
        contentView.setWeightSum(emojiNumPerLine);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.setPadding(DisplayUtils.dip2px(parent.getContext(), 12f), 0, DisplayUtils.dip2px(parent.getContext(), 12f), 0);
        return new ChatEmojiViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatEmojiViewHolder holder, int position) {
        // For 10 models, row 2 gets subList(8, 10); the min caps the last row's end at the list
        // size.
        holder.setData(emojiMapModels.subList(position * emojiNumPerLine, Math.min(emojiMapModels.size(), (position + 1) * emojiNumPerLine)));
    }

    @Override
    public int getItemCount() {
        // Float division then ceiling rounds partial rows up: 10 models give 2.5, so 3 rows; an
        // empty list gives 0 rows.
        return (int) Math.ceil(emojiMapModels.size() / (float) emojiNumPerLine);
    }

    public void onLeaveRoom() {
        mPresenter = null;
    }

    public class ChatEmojiViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout contentView;
        public final ChatEmojiAdapter adapter = ChatEmojiAdapter.this;

        public ChatEmojiViewHolder(View itemView) {
            super(itemView);
            contentView = (LinearLayout) itemView;
        }

        private ImageView generateEmojiItem(ChatEmojiMapModel model) {
            ImageView ivEmoji = new ImageView(contentView.getContext());
            // Zero width plus weight 1 lets the icons share the row width equally; the height is
            // fixed at 64dp.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, DisplayUtils.dip2px(contentView.getContext(), 64f));
            layoutParams.weight = 1;
            ivEmoji.setLayoutParams(layoutParams);
            ivEmoji.setPadding(DisplayUtils.dip2px(contentView.getContext(), 12f), DisplayUtils.dip2px(contentView.getContext(), 2f), DisplayUtils.dip2px(contentView.getContext(), 12f), DisplayUtils.dip2px(contentView.getContext(), 2f));
            ivEmoji.setImageDrawable(ContextCompat.getDrawable(contentView.getContext(), model.resId));
            ivEmoji.setOnClickListener(new EmojiClickListener(this, model));
            return ivEmoji;
        }

        public void setData(List<ChatEmojiMapModel> emojiMapModelList) {
            // Holders are reused across rows, so the old icons must be removed before the new ones
            // are added.
            contentView.removeAllViews();
            // the last row may hold fewer than emojiNumPerLine items
            int count = Math.min(emojiNumPerLine, emojiMapModelList.size());
            for (int i = 0; i < count; i++) {
                contentView.addView(generateEmojiItem(emojiMapModelList.get(i)));
            }
        }
    }
}
