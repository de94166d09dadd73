/*
 * Shows an ordered list of video tiles as a grid of at most two rows, and starts or stops remote
 * video for them. The owner adds and removes tiles with pushVideoLayout, popVideoLayout and
 * removeVideoLayoutByUId. Each change rebuilds the rows through updateChildren. The tile list
 * outlives the view: changes made while contentView is null are only stored, and onCreateView lays
 * out whatever has built up. startVideo and stopVideo skip the local user and take each remote
 * canvas from the IDataProvider.
 */
package com.baijiayun.brtcui.fragment.video;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.baijiayun.brtcui.R;
import com.baijiayun.brtm.util.BRTMUtils;
import com.baijiayun.log.BJFileLog;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.jaltavia.sdk.BRTC;
import org.jaltavia.sdk.BRTCCanvas;
import org.jaltavia.sdk.Constant;

public class VideoFragment extends Fragment {

    /**
     * Supplies the render canvas for a user id; startVideo hands it straight to
     * BRTC.startRemoteView.
     */
    public interface IDataProvider {
        BRTCCanvas getCanvasByUserId(int uid);
    }

    private static final String TAG = "BRTCDemo-VideoFragment";
    /**
     * Tile order decides grid position. getLayouts exposes this same list, and the pager adapter
     * reads its size to find an empty page.
     */
    private final List<VideoLayout> layouts = new ArrayList<>();
    private final IDataProvider dataProvider;
    private final int localUserId;
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private LinearLayout contentView;

    public VideoFragment(IDataProvider dataProvider, int localUserId) {
        this.dataProvider = dataProvider;
        this.localUserId = localUserId;
    }

    /**
     * For the fragment manager when the activity is recreated; the pager drops a page made so,
     * since the adapter does not list it.
     */
    public VideoFragment() {
        this(null, 0);
    }

    /**
     * Rebuilds the grid from scratch. rows = min(2, n), the first row takes n/rows + n%rows tiles,
     * and the rest go in the second row. For n = 3 that gives 2 then 1; n = 4 gives 2 and 2; n = 5
     * gives 3 and 2; n = 1 gives a single row.
     */
    private void updateChildren() {
        if (contentView == null) {
            return;
        }
        contentView.removeAllViews();
        int rows = Math.min(2, layouts.size());
        if (rows == 0) {
            return;
        }
        int equalColumnCount = layouts.size() / rows;
        int lastRowColumnCount = equalColumnCount + layouts.size() % rows;
        LinearLayout rowLayout = null;
        for (int i = 0; i < layouts.size(); i++) {
            // A new row starts every lastRowColumnCount tiles, so the first row is the one that
            // receives the remainder.
            if (i % lastRowColumnCount == 0) {
                rowLayout = new LinearLayout(contentView.getContext());
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Height 0 with weight 1 splits the container height evenly between the rows.
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                rowParams.weight = 1;
                rowLayout.setLayoutParams(rowParams);
                // The weight sum equals the widest row's tile count, so a shorter row keeps tiles
                // at the same width and gravity centres them. With 3 tiles, the lone tile in row
                // two is half wide and centred.
                rowLayout.setWeightSum(lastRowColumnCount);
                rowLayout.setGravity(Gravity.CENTER);
                contentView.addView(rowLayout);
            }
            View videoLayout = layouts.get(i).getView();
            // Old rows were only removed from contentView, so the tile view can still be a child
            // of one of them. It has to be detached before it is added to a new row.
            BRTMUtils.removeSelfFromParent(videoLayout);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            videoLayout.setLayoutParams(params);
            rowLayout.addView(videoLayout);
        }
    }


    public List<VideoLayout> getLayouts() {
        return layouts;
    }

    @SuppressLint("ResourceType")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = new LinearLayout(getContext());
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.default_background_video));
        // Lays out any tiles pushed before the view existed.
        updateChildren();
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets updateChildren skip while the fragment has no view; the tile views are attached
        // again on the next onCreateView.
        contentView = null;
    }

    public VideoLayout popVideoLayout() {
        // Takes the first tile; on an empty list ArrayList.remove(0) throws
        // IndexOutOfBoundsException.
        VideoLayout videoLayout = layouts.remove(0);
        updateChildren();
        return videoLayout;
    }

    public void pushVideoLayout(VideoLayout videoLayout) {
        layouts.add(videoLayout);
        updateChildren();
    }

    public void removeVideoLayoutByUId(int uId) {
        for (VideoLayout videoLayout : layouts) {
            if (videoLayout.getUid() == uId) {
                // Returning right after this removal stops the for-each loop from going on over a
                // modified list. It also means only the first tile with that uid is removed.
                layouts.remove(videoLayout);
                updateChildren();
                return;
            }
        }
    }

    public void startVideo(BRTC brtc) {
        for (VideoLayout videoLayout : layouts) {
            int uid = videoLayout.getUid();
            // The local user's tile is skipped, so only remote uids get remote views.
            if (uid == localUserId) continue;
            if (brtc != null) {
                Log.e(TAG, "startVideo uid=" + uid + ", " + this + ", videoLayout=" + videoLayout);
                BJFileLog.d(VideoFragment.class, "startVideo uid=" + uid + ", " + this + ", videoLayout=" + videoLayout);
                brtc.setRemoteRenderMode(uid, Constant.BRTCVideoRenderMode.BRTCVideoRenderModeFill);
                // The render mode is set before the remote view starts on the canvas from the data
                // provider.
                brtc.startRemoteView(uid, dataProvider.getCanvasByUserId(uid));
            }
        }
    }

    public void stopVideo(BRTC brtc) {
        for (VideoLayout videoLayout : layouts) {
            int uid = videoLayout.getUid();
            if (uid == localUserId) continue;
            if (brtc != null) {
                Log.d(TAG, "stopVideo uid=" + uid + ", " + this);
                BJFileLog.d(VideoFragment.class, "stopVideo uid=" + uid + ", " + this);
                brtc.stopRemoteView(uid);
            }
        }
    }
}
