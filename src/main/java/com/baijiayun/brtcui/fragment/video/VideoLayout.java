/*
 * Builds one video tile by inflating control_video_item, and keeps the uid and the audio and video
 * flags that decide what it shows. The inflated view is not added to this FrameLayout; callers
 * place getView() in their own layouts. setVideoEnable switches between the video area and the
 * placeholder and moves the audio indicator, while setAudioEnable and setMicAudioVolume pick the
 * mic icon. setUid has to come before setAudioEnable, because the screen-icon choice reads
 * isRemoteScreen.
 */
package com.baijiayun.brtcui.fragment.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.baijiayun.brtcui.R;

public class VideoLayout extends FrameLayout {

    private View mView;//视频子布局视图
    private TextView tvUserName, tvDebug;
    private ImageView ivAudio;//音频显示
    private LinearLayout lyVideo, lyNoVideo, llAudioShow;//视频显示 ,无该视频时展示
    /**
     * The view currently inside lyVideo, or null after clearLyVideoView.
     */
    private View canvas; //视频显示
    private boolean isAudioEnable = false;
    private boolean isVideoEnable = false;
    private int uid = 0;
    private boolean isRemoteScreen;

    public VideoLayout(@NonNull Context context) {
        super(context);
        // A null parent leaves the inflated view detached, so it can be added to a row elsewhere.
        mView = LayoutInflater.from(context).inflate(R.layout.control_video_item, null);
        tvUserName = mView.findViewById(R.id.tv_user_name);
        tvDebug = mView.findViewById(R.id.tv_debug);
        ivAudio = mView.findViewById(R.id.iv_audio);
        lyVideo = mView.findViewById(R.id.ly_video);
        lyNoVideo = mView.findViewById(R.id.ly_no_video);
        llAudioShow = mView.findViewById(R.id.ll_audio_show);
    }

    public void clearLyVideoView() {
        lyVideo.removeAllViews();
        canvas = null;
    }

    public View getCanvas() {
        return canvas;
    }

    public int getUid() {
        return uid;
    }

    public View getView() {
        return mView;
    }

    public boolean isAudioEnable() {
        return isAudioEnable;
    }

    public boolean isVideoEnable() {
        return isVideoEnable;
    }

    public void setAudioEnable(boolean audioEnable) {
        isAudioEnable = audioEnable;
        // Screen tiles show the screen icon whatever the audio flag is.
        if (isRemoteScreen) {
            ivAudio.setImageResource(R.mipmap.ic_screen);
        } else {
            ivAudio.setImageResource(isAudioEnable ? R.mipmap.ic_mic_normal : R.mipmap.ic_mic_close);
        }
    }

    public void setMicAudioVolume(int audioVolume) {
        // Volume updates are ignored while audio is off, so the closed-mic icon stays.
        if (!isAudioEnable) {
            return;
        }
        // Buckets: 0 shows the plain mic; 1 to 25, 26 to 50 and 51 to 75 show the matching levels;
        // anything above 75 shows the full level. For example, 40 picks the 50 icon. Negative
        // values fall into the 25 bucket.
        if (audioVolume == 0) {
            ivAudio.setImageResource(R.mipmap.ic_mic_normal);
        } else if (audioVolume <= 25) {
            ivAudio.setImageResource(R.mipmap.ic_mic_volume_percent_25);
        } else if (audioVolume <= 50) {
            ivAudio.setImageResource(R.mipmap.ic_mic_volume_percent_50);
        } else if (audioVolume <= 75) {
            ivAudio.setImageResource(R.mipmap.ic_mic_volume_percent_75);
        } else {
            ivAudio.setImageResource(R.mipmap.ic_mic_volume_percent_100);
        }
    }

    public void setTvDebug(Boolean isShow, String debug) {
        // INVISIBLE keeps the label's space, and while hidden the old text is left in place.
        tvDebug.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        if (isShow) {
            tvDebug.setText(debug);
        }
    }

    public void setUid(int uid) {
        this.uid = uid;
        // A uid whose last digit is 1, such as 31, marks the tile as a remote screen for
        // setAudioEnable.
        this.isRemoteScreen = uid % 10 == 1;
    }

    public void setUserName(String userName) {
        tvUserName.setText(userName);
    }

    public void setVideoEnable(boolean videoEnable) {
        isVideoEnable = videoEnable;
        //设置视频可见性
        lyVideo.setVisibility(isVideoEnable ? VISIBLE : GONE);
        lyNoVideo.setVisibility(isVideoEnable ? GONE : VISIBLE);
        //设置音频展示位置
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (isVideoEnable) {
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.ly_video);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.ly_video);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        llAudioShow.setLayoutParams(layoutParams);
    }

    //设置视频子布局视图
    public void setVideoView(View view) {
        // Clearing first keeps at most one canvas view in lyVideo.
        lyVideo.removeAllViews();
        canvas = view;
        lyVideo.addView(canvas);
    }
}
