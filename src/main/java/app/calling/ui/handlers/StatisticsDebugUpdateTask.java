package app.calling.ui.handlers;

import android.util.Log;

import com.baijiayun.brtcui.activity.CallingNvMActivity;
import com.baijiayun.brtcui.fragment.video.VideoLayout;

import java.util.ArrayList;

import org.jaltavia.sdk.model.output.BRTCStatistics;

/**
 * Applies one statistics snapshot to the debug overlays: debugText goes on the local tile and a
 * composed text goes on each remote tile.
 */
public final class StatisticsDebugUpdateTask implements Runnable {
    public final CallingNvMActivity owner;
    public final String debugText;
    /**
     * This is a raw list, but run() casts every element to BRTCRemoteStatistics, so any other
     * element type throws ClassCastException.
     */
    public final ArrayList statistics;

    public StatisticsDebugUpdateTask(CallingNvMActivity handler, String debugText, ArrayList arrayList) {
        this.owner = handler;
        this.debugText = debugText;
        this.statistics = arrayList;
    }

    @Override
    public final void run() {
        CallingNvMActivity handler = owner;
        String debugText = this.debugText;
        VideoLayout videoLayoutByUserId = handler.videoPageAdapter.getVideoLayoutByUserId(String.valueOf(handler.playerConfigModel.localUid));
        // A user with no tile is skipped, and no overlay is set for them.
        if (videoLayoutByUserId != null) {
            videoLayoutByUserId.setTvDebug(handler.isDebug, debugText);
        }
        // Builds the debug overlay text for each remote user from the enabled debug options.
        for (BRTCStatistics.BRTCRemoteStatistics remoteStatistics : (ArrayList<BRTCStatistics.BRTCRemoteStatistics>) statistics) {
            Log.d("onStatistics", "VideoActivity.onStatistics(): statistics: " + remoteStatistics.userId);
            // Packet loss is always listed, and the isDebug flags only add lines. For example, a
            // loss of 3 with only FPS on gives "finalLoss : 3 %\nframeRate : 15\n".
            String text = "finalLoss : " + remoteStatistics.finalLoss + " %\n";
            if (handler.isDebugVideoResolution) {
                text = text + "videoResolution : " + remoteStatistics.width + "*" + remoteStatistics.height + "\n";
            }
            if (handler.isDebugFPS) {
                text = text + "frameRate : " + remoteStatistics.frameRate + "\n";
            }
            if (handler.isDebugVideoBitrate) {
                text = text + "videoBitrate : " + remoteStatistics.videoBitrate + " Kbps\n";
            }
            if (handler.isDebugAudioBitrate) {
                text = text + "audioBitrate : " + remoteStatistics.audioBitrate + " Kbps\n";
            }
            if (handler.isDebugAudioSampleRate) {
                text = text + "audioSampleRate : " + remoteStatistics.audioSampleRate + " Hz\n";
            }
            if (handler.isDebugDelay) {
                text = text + "jitterBufferDelay : " + remoteStatistics.jitterBufferDelay + " ms\n";
            }
            if (handler.isDebugStreamType) {
                // Any streamType other than 0 is labelled as the small stream.
                text = text + "streamType : " + (remoteStatistics.streamType == 0 ? "big stream" : "small stream") + "\n";
            }
            Log.d("onStatistics", "VideoActivity.onStatistics(): remoteStatistic:" + text);
            VideoLayout videoLayoutByUserId2 = handler.videoPageAdapter.getVideoLayoutByUserId(remoteStatistics.userId);
            if (videoLayoutByUserId2 != null) {
                videoLayoutByUserId2.setTvDebug(handler.isDebug, text);
            }
        }
    }
}
