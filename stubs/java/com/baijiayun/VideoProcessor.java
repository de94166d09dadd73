// Stand-in for the WebRTC fork's VideoProcessor.
package com.baijiayun;

public interface VideoProcessor {
    class FrameAdaptationParameters {
        public final long timestampNs;
        public final boolean drop;

        public FrameAdaptationParameters(long timestampNs, boolean drop) {
            this.timestampNs = timestampNs;
            this.drop = drop;
        }
    }

    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);

    void onFrameCaptured(VideoFrame frame, FrameAdaptationParameters parameters);

    void setSink(VideoSink sink);

    /** Null for a dropped frame; no cropping or scaling in this stand-in. */
    static VideoFrame applyFrameAdaptationParameters(VideoFrame frame, FrameAdaptationParameters parameters) {
        return parameters.drop ? null : new VideoFrame(frame.getBuffer(), frame.getRotation(), parameters.timestampNs);
    }
}
