/*
 * RecyclerView adapter that shows chat messages with time headers in one flat list of mixed
 * objects: HH:mm strings and message models. addDataSet and addData insert a header when a message
 * comes more than five minutes after the reference time, and onBindViewHolder picks the holder's
 * bind method by each element's type. Messages from the current user are anchored to the parent's
 * end and hide the name label, while others are anchored to the start. A message whose content
 * matches an emoji key shows a Lottie animation instead of text.
 */
package com.baijiayun.brtcui.fragment.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.baijiayun.brtcui.R;
import com.baijiayun.brtm.models.chatresponse.IBRTMMessageModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.ChatMessageViewHolder> {

    public class ChatMessageViewHolder extends RecyclerView.ViewHolder {
        private TextView mContent;
        private LottieAnimationView mEmoji;

        private TextView mName;

        private TextView mTime;

        public ChatMessageViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(View parent) {
            mEmoji = parent.findViewById(R.id.item_chat_message_emoji);
            mTime = parent.findViewById(R.id.item_chat_message_time);
            mName = parent.findViewById(R.id.item_chat_message_name);
            mContent = parent.findViewById(R.id.item_chat_message_content);
        }

        /**
         * Own messages keep only endToEnd on the parent and others only startToStart; the opposite
         * side is cleared so a recycled view never keeps both.
         */
        private void showAsRole(View view, boolean asCurrentUser) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
            lp.startToStart = asCurrentUser ? ConstraintLayout.LayoutParams.UNSET : ConstraintLayout.LayoutParams.PARENT_ID;
            lp.endToEnd = asCurrentUser ? ConstraintLayout.LayoutParams.PARENT_ID : ConstraintLayout.LayoutParams.UNSET;
            view.setLayoutParams(lp);
        }

        /**
         * Holders are recycled between header and message rows, so the visibility of every view is
         * set again here. The sender check needs a non-null currentUserNumber.
         */
        public void setData(IBRTMMessageModel data) {
            mTime.setVisibility(View.GONE);
            mContent.setVisibility(View.VISIBLE);
            mName.setText(data.getFrom().getName());
            ChatEmojiMapModel emoji = ChatEmojiUtil.getEmojiModelByKey(data.getContent());
            boolean isCurrentUser = currentUserNumber.equals(data.getFrom().getNumber());
            mName.setVisibility(isCurrentUser ? View.GONE : View.VISIBLE);
            mEmoji.setVisibility(null == emoji ? View.GONE : View.VISIBLE);
            mContent.setVisibility(null == emoji ? View.VISIBLE : View.GONE);
            if (null != emoji) {
                // The emoji's own icon stands in while its animation can't be loaded.
                mEmoji.setFallbackResource(emoji.resId);
                // Lottie loads the animation from the URL and caches it under the emoji key.
                mEmoji.setAnimationFromUrl(emoji.url, emoji.key);
                showAsRole(mEmoji, isCurrentUser);
            } else {
                mContent.setText(data.getContent());
                // The selected state carries the own-message flag to the text view.
                mContent.setSelected(isCurrentUser);
                showAsRole(mContent, isCurrentUser);
            }
        }

        /**
         * Binds a time header row and hides the message views.
         */
        public void setData(String dateTime) {
            mTime.setVisibility(View.VISIBLE);
            mName.setVisibility(View.GONE);
            mEmoji.setVisibility(View.GONE);
            mContent.setVisibility(View.GONE);
            mTime.setText(dateTime);
        }
    }

    /**
     * Five minutes in milliseconds: 300 × 1000.
     */
    private static final long MAX_DELAY_NEED_SHOW_TIME = 300L * 1000L;
    /**
     * Holds String headers and IBRTMMessageModel entries side by side. addData casts the last
     * entry to a model, which holds because both add methods end with a message whenever they add
     * anything.
     */
    private final List<Object> showData = new CopyOnWriteArrayList<>();
    private final String currentUserNumber;

    /**
     * Builds the initial rows from the given list into the adapter's own list, so later changes to
     * that list appear only if added through addData.
     */
    public ChatMessageAdapter(List<IBRTMMessageModel> dataSet, String currentUserNumber) {
        showData.clear();
        addDataSet(dataSet);
        this.currentUserNumber = currentUserNumber;
    }

    /**
     * A new formatter per call, formatting in the default time zone.
     */
    private String getTimeString(Date date) {
        return new SimpleDateFormat("HH:mm").format(date);
    }

    /**
     * Measures the gap from the previous message rather than from the last header; an empty list
     * uses -1, so a message with a real timestamp gets a header. With messages every 4 minutes,
     * only the first one gets a header.
     */
    public void addData(IBRTMMessageModel messageModel) {
        long lastShowTime = showData.size() > 0 ? (((IBRTMMessageModel)showData.get(showData.size() - 1)).getTimestamp().getTime()) : -1L;
        if (messageModel.getTimestamp().getTime() - lastShowTime > MAX_DELAY_NEED_SHOW_TIME) {
            showData.add(getTimeString(messageModel.getTimestamp()));
        }
        showData.add(messageModel);
        notifyDataSetChanged();
    }

    /**
     * Builds headers in a local list before a single addAll. lastShowTime moves only when a header
     * is written, so the gap is measured from the message that got the last header. Messages at
     * 10:00, 10:03 and 10:06 get headers before 10:00 and 10:06, since 6 minutes exceeds 5 but 3
     * does not.
     */
    public void addDataSet(List<IBRTMMessageModel> dataSet) {
        List<Object> data = new ArrayList<>();
        long lastShowTime = -1L;
        for (IBRTMMessageModel each : dataSet) {
            if (each.getTimestamp().getTime() - lastShowTime > MAX_DELAY_NEED_SHOW_TIME) {
                lastShowTime = each.getTimestamp().getTime();
                data.add(getTimeString(each.getTimestamp()));
            }
            data.add(each);
        }
        showData.addAll(data);
        notifyItemChanged(showData.size() - 1);
    }

    public void clearData() {
        showData.clear();
    }

    @Override
    public int getItemCount() {
        return showData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ChatMessageViewHolder chatContentViewHolder, int position) {
        // Rows are dispatched by runtime type; an element of any other type leaves the holder as
        // it was.
        Object data = showData.get(position);
        if (data instanceof IBRTMMessageModel)
            chatContentViewHolder.setData((IBRTMMessageModel) data);
        else if (data instanceof String)
            chatContentViewHolder.setData((String) data);
    }

    @NonNull
    @Override
    public ChatMessageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chat_message_layout, viewGroup, false);
        return new ChatMessageViewHolder(root);
    }
}
