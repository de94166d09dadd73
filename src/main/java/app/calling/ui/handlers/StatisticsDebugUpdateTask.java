/*
 * Runnable that writes debug text onto video tiles. The local user's tile gets the prebuilt
 * debugText, while each remote entry in statistics gets text assembled here from the owner's
 * isDebug* flags. Tiles are found in the adapter by user id, and users without a tile are skipped.
 * Each tile also receives owner.isDebug with its text.
 */
package app.calling.ui.handlers;

import android.util.Log;

import com.baijiayun.brtcui.activity.CallingNvMActivity;
import com.baijiayun.brtcui.fragment.video.VideoLayout;

import java.util.ArrayList;

import org.jaltavia.sdk.model.output.BRTCStatistics;

public final class StatisticsDebugUpdateTask implements Runnable {
    public final CallingNvMActivity owner;
    /**
     * Ready-made text for the local user's tile; it is passed through unchanged.
     */
    public final String debugText;
    /**
     * Remote statistics walked in list order; an empty list updates only the local tile.
     */
    public final ArrayList<BRTCStatistics.BRTCRemoteStatistics> statistics;

    public StatisticsDebugUpdateTask(CallingNvMActivity owner, String debugText, ArrayList<BRTCStatistics.BRTCRemoteStatistics> statistics) {
        this.owner = owner;
        this.debugText = debugText;
        this.statistics = statistics;
    }

    @Override
    public final void run() {
        VideoLayout localLayout = owner.videoPageAdapter.getVideoLayoutByUserId(String.valueOf(owner.playerConfigModel.localUid));
        if (localLayout != null) {
            localLayout.setTvDebug(owner.isDebug, debugText);
        }
        // Builds the debug overlay text for each remote user from the enabled debug options.
        for (BRTCStatistics.BRTCRemoteStatistics remoteStatistics : statistics) {
            Log.d("onStatistics", "VideoActivity.onStatistics(): statistics: " + remoteStatistics.userId);
            // Packet loss is always included; each enabled flag below appends one more line, so
            // with only isDebugFPS set, loss 2 and 30 fps give "finalLoss : 2 %\nframeRate :
            // 30\n".
            String text = "finalLoss : " + remoteStatistics.finalLoss + " %\n";
            if (owner.isDebugVideoResolution) {
                text = text + "videoResolution : " + remoteStatistics.width + "*" + remoteStatistics.height + "\n";
            }
            if (owner.isDebugFPS) {
                text = text + "frameRate : " + remoteStatistics.frameRate + "\n";
            }
            if (owner.isDebugVideoBitrate) {
                text = text + "videoBitrate : " + remoteStatistics.videoBitrate + " Kbps\n";
            }
            if (owner.isDebugAudioBitrate) {
                text = text + "audioBitrate : " + remoteStatistics.audioBitrate + " Kbps\n";
            }
            if (owner.isDebugAudioSampleRate) {
                text = text + "audioSampleRate : " + remoteStatistics.audioSampleRate + " Hz\n";
            }
            if (owner.isDebugDelay) {
                text = text + "jitterBufferDelay : " + remoteStatistics.jitterBufferDelay + " ms\n";
            }
            if (owner.isDebugStreamType) {
                // A streamType of 0 prints as big stream; every other value prints as small
                // stream.
                text = text + "streamType : " + (remoteStatistics.streamType == 0 ? "big stream" : "small stream") + "\n";
            }
            Log.d("onStatistics", "VideoActivity.onStatistics(): remoteStatistic:" + text);
            VideoLayout remoteLayout = owner.videoPageAdapter.getVideoLayoutByUserId(remoteStatistics.userId);
            if (remoteLayout != null) {
                remoteLayout.setTvDebug(owner.isDebug, text);
            }
        }
    }
}
