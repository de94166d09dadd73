package org.dalsano.webrtc.sdk.video;

import com.baijiayun.VideoFrame;

/**
 * One step of DefaultVideoProcessor's chain: takes a captured frame and returns the frame to
 * pass on (the same one when it does nothing).
 */
public interface VloudVideoProcessor {
    void onCapturerStarted(boolean isScreencast);

    void onCapturerStopped();

    VideoFrame ProcessorVideoFrame(VideoFrame frame);

    void start();

    void stop();
}
