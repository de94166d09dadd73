/*
 * Pages video tiles into VideoFragment pages of at most four for a ViewPager, and drives which
 * remote streams BRTC renders. bindDataModelMap ties each uid to its page index, BRTC canvas and
 * tile. addStreamVideo adds a tile to the last page. removeStreamVideo removes one and pulls the
 * first tile of each later page back one page, so pages fill in order and only the last one runs
 * short. updateCurrentFragmentIndex starts remote views on the current page and stops them on the
 * others. Stream and state updates run through runOnUiThread, which needs the Context to be an
 * Activity.
 */
package com.baijiayun.brtcui.fragment.video;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.baijiayun.brtcui.activity.CallingNvMActivity;
import com.baijiayun.brtcui.service.user.UserAVStateModel;
import com.baijiayun.brtcui.service.user.UserAvStateService;
import com.baijiayun.log.BJFileLog;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jaltavia.sdk.BRTC;
import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.Constant;

public class VideoPageAdapter extends FragmentStatePagerAdapter implements VideoFragment.IDataProvider {

    /**
     * Receives the new tile count after each add or remove.
     */
    public interface IViewChangeListener {
        void onVideoCountChange(int bindDataModelSize);
    }

    private static final String TAG = "VideoPageAdapter";

    /**
     * fragmentIndex is the page the tile sits on, and it is rewritten when removeStreamVideo moves
     * the tile to another page.
     */
    public static class BindDataModel {
        public int fragmentIndex;
        public BRTCCanvas canvas;
        public VideoLayout videoLayout;

        public BindDataModel(int fragmentIndex, BRTCCanvas canvas, VideoLayout videoLayout) {
            this.fragmentIndex = fragmentIndex;
            this.canvas = canvas;
            this.videoLayout = videoLayout;
        }
    }

    /**
     * Read when tiles and pages are built; pages created earlier or recycled keep the value they
     * were built with.
     */
    private int localUserId;
    private final Context mContext;
    private final IViewChangeListener mListener;
    private final List<VideoFragment> mFragmentList = new ArrayList<>();
    /**
     * Pages emptied by removeStreamVideo, which addStreamInCanvas reuses before creating a new
     * one. They hold no tiles, since only empty pages are moved here.
     */
    private final List<VideoFragment> mRecycledFragments = new ArrayList<>();
    private final Map<Integer, BindDataModel> bindDataModelMap = new HashMap<>();
    /**
     * The page whose remote views are running; only updateCurrentFragmentIndex sets it, and only
     * with an in-range index.
     */
    private int currentIndex = 0;

    public VideoPageAdapter(Context context, FragmentManager fm, IViewChangeListener listener) {
        // With this behavior only the current page reaches the resumed lifecycle state.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mContext = context;
        this.mListener = listener;
    }

    /**
     * Builds a tile with video and audio off, names it, appends it to the last page and records
     * its binding.
     */
    private void addStreamInCanvas(int uid, BRTCCanvas videoCanvas) {
        VideoLayout videoLayout = new VideoLayout(mContext);
        View videoView = videoCanvas.getView();
        videoLayout.setVideoView(videoView);
        videoLayout.setUid(uid);
        videoLayout.setVideoEnable(false);
        videoLayout.setAudioEnable(false);
        if(uid == localUserId){
            // The local tile gets a fixed label. A remote tile is named from UserAvStateService
            // and stays unnamed when no record is found.
            videoLayout.setUserName("自己");
        }else {
            UserAVStateModel userAVStateModel = UserAvStateService.getInstance().getUserAvStateModelByUserId(String.valueOf(uid));
            if(userAVStateModel!=null){
                videoLayout.setUserName(userAVStateModel.userModel.getName());
            }
        }
        // A new page opens when the tile count before this add is a multiple of four. With 0 tiles
        // this creates the first page; with 4 tiles it creates a second page that takes the fifth
        // tile.
        if (bindDataModelMap.size() % 4 == 0) {
            VideoFragment videoFragment;
            if (mRecycledFragments.size() > 0) {
                videoFragment = mRecycledFragments.remove(0);
            } else {
                videoFragment = new VideoFragment(this, localUserId);
            }
            mFragmentList.add(videoFragment);
            // notifyDataSetChanged lets the pager pick up the new page count.
            notifyDataSetChanged();
            Log.d(TAG, "add fragment, now size = " + mFragmentList.size());
            BJFileLog.d(CallingNvMActivity.class, "add fragment, videoFragmentList.size()=" + mFragmentList.size());
        }
        mFragmentList.get(mFragmentList.size() - 1).pushVideoLayout(videoLayout);
        // The stored index is the last page, matching where the tile was just pushed.
        bindDataModelMap.put(uid, new BindDataModel(mFragmentList.size() - 1, videoCanvas,  videoLayout));

        Log.d(TAG, "setStreamInCanvas uid=" + uid + ", videoLayoutMap.size()=" + bindDataModelMap.size());
        BJFileLog.d(CallingNvMActivity.class, "setStreamInCanvas uid=" + uid + ", videoLayoutMap.size()=" + bindDataModelMap.size());
        mListener.onVideoCountChange(bindDataModelMap.size());
    }

    public void addStreamVideo(int uid, BRTC mBRTC) {
        ((Activity) mContext).runOnUiThread(() -> {
            // For the local user, a new canvas and tile are made on every call and no remote view
            // is started. A remote uid gets a tile only if it is unknown, and a null canvas makes
            // nothing.
            if (localUserId == uid) {
                BRTCCanvas videoCanvas = mBRTC.createCanvas(mContext);
                videoCanvas.setRenderMode(Constant.BRTCVideoRenderMode.BRTCVideoRenderModeFill);
                addStreamInCanvas(uid, videoCanvas);
            } else {
                BindDataModel bindDataModel = bindDataModelMap.get(uid);
                if (bindDataModel == null) {
                    BRTCCanvas videoCanvas = mBRTC.createCanvas(mContext);
                    if (videoCanvas != null) {
                        videoCanvas.setRenderMode(Constant.BRTCVideoRenderMode.BRTCVideoRenderModeFill);
                        addStreamInCanvas(uid, videoCanvas);
                    }
                }
                // Looked up again because addStreamInCanvas may have just added the entry. The
                // remote view then starts whether or not its page is visible, and a repeat call
                // starts it again on the existing canvas.
                bindDataModel = bindDataModelMap.get(uid);
                if (bindDataModel != null) {
                    mBRTC.setRemoteRenderMode(uid, Constant.BRTCVideoRenderMode.BRTCVideoRenderModeFill);
                    mBRTC.startRemoteView(uid, bindDataModel.canvas);
                }
            }
        });
    }

    @Override
    public BRTCCanvas getCanvasByUserId(int uid) {
        BindDataModel bindDataModel = bindDataModelMap.get(uid);
        // Null for an unknown uid.
        return bindDataModel == null ? null : bindDataModel.canvas;
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    public VideoFragment getCurrentFragment() {
        // Returns null and logs an error when the index is outside the page list, such as before
        // any page exists.
        if (currentIndex < mFragmentList.size() && currentIndex >= 0) {
            return mFragmentList.get(currentIndex);
        } else {
            Log.e(TAG, "getCurrentFragment index error, req index ("
                    + currentIndex + "), but list size = " + mFragmentList.size());
        }
        return null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages no longer in the list are dropped by the pager (POSITION_NONE) after
        // notifyDataSetChanged, and kept pages report their current index.
        if (object instanceof VideoFragment) {
            if (mFragmentList.contains(object)) {
                Log.e("BRTCDemo", "getItemPosition " + mFragmentList.indexOf(object));
                return mFragmentList.indexOf(object);
            } else {
                Log.e("BRTCDemo", "getItemPosition POSITION_NONE");
                return POSITION_NONE;
            }
        }
        Log.e("BRTCDemo", "getItemPosition unChange");
        // Other objects get the base class's answer, POSITION_UNCHANGED.
        return super.getItemPosition(object);
    }

    public VideoLayout getVideoLayoutByUserId(String userId) {
        // Integer.parseInt throws NumberFormatException for a non-numeric id.
        BindDataModel bindDataModel = bindDataModelMap.get(Integer.parseInt(userId));
        return bindDataModel == null ? null : bindDataModel.videoLayout;
    }

    public void removeStreamVideo(int uid, BRTC mBRTC) {
        ((Activity) mContext).runOnUiThread(() -> {
            if (bindDataModelMap.isEmpty()) {
                return;
            }
            BindDataModel bindDataModel = bindDataModelMap.remove(uid);
            if (bindDataModel != null) {
                int fragmentIndex = bindDataModel.fragmentIndex;
                // The tile leaves its page first, and the loop below fills the gap this leaves.
                mFragmentList.get(fragmentIndex).removeVideoLayoutByUId(uid);
                Log.d(TAG, "removeStreamVideo " + uid + ", bindDataModelMap.size()=" + bindDataModelMap.size());
                BJFileLog.d(CallingNvMActivity.class, "removeStreamVideo " + uid + ", bindDataModelMap.size()=" + bindDataModelMap.size());
                // Each later page hands its first tile to the page before it. Example: with pages
                // [A B C D][E F], removing B makes page 0 [A C D], then E moves up, giving [A C D
                // E][F]. Only the last page can be removed here, so the stored indexes of tiles
                // that do not move stay valid.
                for (int i = fragmentIndex + 1; i < mFragmentList.size(); i++) {
                    VideoLayout videoLayout = mFragmentList.get(i).popVideoLayout();
                    BindDataModel nowBindData = bindDataModelMap.get(videoLayout.getUid());
                    if(nowBindData != null){
                        nowBindData.fragmentIndex = fragmentIndex;
                        mFragmentList.get(fragmentIndex).pushVideoLayout(videoLayout);
                        // A remote layout that lands on the visible page needs its remote view
                        // started.
                        if (fragmentIndex == currentIndex && nowBindData.videoLayout.getUid() != localUserId) {
                            Log.d(TAG, "removeStreamVideo " + uid + ", add to current fragment =" + nowBindData.videoLayout.getUid());
                            BJFileLog.d(CallingNvMActivity.class, "removeStreamVideo " + uid + ", add to current fragment =" + nowBindData.videoLayout.getUid());
                            mBRTC.setRemoteRenderMode(nowBindData.videoLayout.getUid(), Constant.BRTCVideoRenderMode.BRTCVideoRenderModeFill);
                            mBRTC.startRemoteView(nowBindData.videoLayout.getUid(), nowBindData.canvas);
                        }
                    }
                    // Only the last page can empty here, since earlier ones were full. It is moved
                    // to mRecycledFragments and the loop then ends.
                    if (mFragmentList.get(i).getLayouts().size() == 0) {
                        mRecycledFragments.add(mFragmentList.remove(i));
                        notifyDataSetChanged();
                        break;
                    }
                    // The page just shortened becomes the target for the next page's first tile.
                    fragmentIndex = i;
                }
                // Covers the case with no later pages, for example removing E from [A B C D][E],
                // which recycles that page. After the break above, fragmentIndex still names a
                // page that just got a tile back, so nothing more is removed.
                if (mFragmentList.get(fragmentIndex).getLayouts().size() == 0) {
                    mRecycledFragments.add(mFragmentList.remove(fragmentIndex));
                    notifyDataSetChanged();
                }
                mListener.onVideoCountChange(bindDataModelMap.size());
            }
        });
    }

    public void resumeAllVideo(BRTC mBRTC, Constant.BRTCVideoStreamType type) {
        // Applies to every remote uid that has a tile, on all pages, not just the visible one.
        for (int userId : bindDataModelMap.keySet()) {
            if (localUserId != userId) {
                mBRTC.setRemoteVideoStreamType(userId, type);
            }
        }
    }

    /**
     * Has to be set before tiles are added, since new pages and the local check in addStreamVideo
     * read it.
     */
    public void setLocalUserId(int localUserId) {
        this.localUserId = localUserId;
    }

    public void updateAudioEnableView(String userId, boolean audioEnable) {
        ((Activity) mContext).runOnUiThread(() -> {
            BindDataModel bindDataModel = bindDataModelMap.get(Integer.parseInt(userId));
            if(bindDataModel != null){
                bindDataModel.videoLayout.setAudioEnable(audioEnable);
            }
        });
    }

    public void updateCurrentFragmentIndex(int currentIndex, BRTC mBRTC) {
        // An out-of-range index is logged and leaves currentIndex and all views unchanged.
        if (currentIndex < mFragmentList.size() && currentIndex >= 0) {
            this.currentIndex = currentIndex;
            for (int i = 0; i < mFragmentList.size(); i++) {
                if (i == currentIndex) {
                    mFragmentList.get(i).startVideo(mBRTC);
                } else {
                    // Every other page has its remote views stopped, so moving to a new page stops
                    // the previous page's streams.
                    mFragmentList.get(i).stopVideo(mBRTC);
                }
            }
        } else {
            Log.e(TAG, "video page change index error, update (" + currentIndex + "), list size = " + mFragmentList.size());
        }
    }

    public void updateVideoEnableView(String userId, boolean videoEnable) {
        ((Activity) mContext).runOnUiThread(() -> {
            BindDataModel bindDataModel = bindDataModelMap.get(Integer.parseInt(userId));
            if(bindDataModel != null){
                bindDataModel.videoLayout.setVideoEnable(videoEnable);
            }
        });
    }
}
