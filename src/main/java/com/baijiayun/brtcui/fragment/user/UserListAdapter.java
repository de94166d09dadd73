/*
 * Binds member rows for the RecyclerView and puts the current user first when present.
 * setUserModels builds the reordered list and redraws everything. Each holder asks the presenter
 * for the current user to decide whether its row is the user's own, which enables the audio and
 * video toggles and hides the kick button. Toggle clicks pass the inverse of the shown selected
 * state to the presenter.
 */
package com.baijiayun.brtcui.fragment.user;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.brtcui.R;
import com.baijiayun.brtcui.service.user.UserAVStateModel;
import com.baijiayun.brtcui.widget.EllipsizeTextView;
import com.baijiayun.brtm.models.imodels.IUserModel;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserControlViewHolder> {
    private static final String MY_SELF_TAG = "（自己）";
    private List<UserAVStateModel> avStateModels;
    private final UserContract.Presenter mPresenter;

    public UserListAdapter(UserContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public UserControlViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_control, parent, false);
        return new UserControlViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserControlViewHolder holder, int position) {
        holder.initState(avStateModels.get(position));
    }

    @Override
    public int getItemCount() {
        return avStateModels.size();
    }

    /**
     * Null becomes an empty list. The current user's entry moves to the front and the rest keep
     * their order, so [A, B, Me, C] becomes [Me, A, B, C]. That entry is removed from the passed
     * list itself, not from a copy; a list without the current user is copied unchanged.
     */
    public void setUserModels(List<UserAVStateModel> userModels) {
        if (userModels == null) {
            userModels = new ArrayList<>();
        }
        List<UserAVStateModel> result = new ArrayList<>();
        int position = -1;
        for (int i = 0; i < userModels.size(); i++) {
            if (userModels.get(i).userModel.getUserId().equals(mPresenter.getCurrentUser().getUserId())) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            result.add(userModels.remove(position));
        }
        result.addAll(userModels);
        avStateModels = result;
        // Redraws the whole list, since no per-item difference is computed.
        notifyDataSetChanged();
    }

    public class UserControlViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatImageView mVideo;
        private final AppCompatImageView mAudio;
        private final AppCompatImageView mBlock;
        private final EllipsizeTextView mName;
        private UserAVStateModel avStateModel;
        /**
         * Set on each binding in initState; only the own row may toggle audio or video.
         */
        private boolean isMyself = false;

        public UserControlViewHolder(View itemView) {
            super(itemView);
            mBlock = itemView.findViewById(R.id.item_user_control_block);
            mVideo = itemView.findViewById(R.id.item_user_control_video);
            mAudio = itemView.findViewById(R.id.item_user_control_audio);
            mName = itemView.findViewById(R.id.item_user_control_name);
            // Selected mirrors the current play state, so a click asks for the opposite; on other
            // users' rows it only shows a toast.
            mVideo.setOnClickListener(v -> {
                if (isMyself) {
                    mPresenter.changeUserVideoState(avStateModel.userModel, !mVideo.isSelected());
                } else {
                    Toast.makeText(itemView.getContext(), "无此操作权限", Toast.LENGTH_LONG).show();
                }
            });
            mAudio.setOnClickListener(v -> {
                if (isMyself) {
                    mPresenter.changeUserAudioState(avStateModel.userModel, !mAudio.isSelected());
                } else {
                    Toast.makeText(itemView.getContext(), "无此操作权限", Toast.LENGTH_LONG).show();
                }
            });

            // Visible only on other users' rows; the presenter asks for confirmation before
            // kicking.
            mBlock.setOnClickListener(v -> {
                mPresenter.kickOutUser(avStateModel.userModel);
            });
        }

        /**
         * If the presenter has no current user, the name, kick button and isMyself keep whatever
         * this recycled holder showed last; the play states are refreshed on every binding.
         */
        public void initState(UserAVStateModel avStateModel) {
            this.avStateModel = avStateModel;
            IUserModel userModel = mPresenter.getCurrentUser();
            if (userModel != null) {
                isMyself = userModel.getUserId().equals(avStateModel.userModel.getUserId());
                if (isMyself) {
                    mBlock.setVisibility(View.GONE);
                    // The length of the appended tag goes to setSaveLength; other rows pass 0.
                    mName.setText(avStateModel.userModel.getName().concat(MY_SELF_TAG));
                    mName.setSaveLength(MY_SELF_TAG.length());
                } else {
                    mName.setText(avStateModel.userModel.getName());
                    mBlock.setVisibility(View.VISIBLE);
                    mName.setSaveLength(0);
                }
            }
            mVideo.setSelected(avStateModel.videoPlayState);
            mAudio.setSelected(avStateModel.audioPlayState);
        }

    }
}
