// Stand-in for the WebRTC fork's VideoSink.
package com.baijiayun;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
